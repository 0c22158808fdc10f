/*
 * Lets the user search for subjects and check them. The launching Intent supplies the
 * already-checked items in "list" and a form in "IntentData". Pressing the keyboard's search
 * action sends the typed keyword to the server over TCP and shows the results in a RecyclerView
 * with checkboxes. Tapping a row edits checked_list, allowing one or many choices depending on
 * oaForm.muti_chose. The confirm/cancel button either finishes without a result or returns
 * checked_list under "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.ListForAddAndClear;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 搜索科目
 */

public class SchoolOASearchSubjectActivity extends BaseTitleActivity {
    private EditText edt_search;
    private ImageView iv_search;
    /**
     * Current search results, read directly by SearchAdapter; every change to it must be followed
     * by notifyDataSetChanged for the rows to update.
     */
    private ArrayList<SDEnum> list = new ArrayList<>();
    private TextView tv_cancle;
    /**
     * Replaced in onCreate by the caller's "list" extra, so items chosen earlier show as checked,
     * and edits are made in place on that list.
     */
    private ArrayList<SDEnum> checked_list = new ArrayList<>();
    private SearchAdapter searchAdapter;
    /**
     * Its muti_chose value decides how a row tap changes checked_list: 1 toggles freely, 0 keeps
     * at most one item, and any other value ignores taps.
     */
    private OAForm oaForm;

    @Override
    public void initTitle() {
        removeLeft();
        removeMid();
        removeRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before initView builds the adapter, because the row binding and
        // click code use checked_list and oaForm.
        checked_list = (ArrayList<SDEnum>) getIntent().getSerializableExtra("list");
        oaForm = (OAForm) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_school_oa_search_subject);
        initView();
    }

    private void initView() {
        tv_cancle = findViewById(R.id.tv_cancle_search);
        tv_cancle.setOnClickListener(mUnDoubleClickListener);
        edt_search = findViewById(R.id.edt_schooloa_search);
        RecyclerView recyclerView = findViewById(R.id.recy_schooloa_subject);
        iv_search = findViewById(R.id.iv_search);
        edt_search.clearFocus();
        iv_search.setOnClickListener(mUnDoubleClickListener);
        // The adapter is kept in a field so the search callback and the clear button can refresh
        // it later.
        recyclerView.setAdapter(searchAdapter = new SearchAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        edt_search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button label set here also decides what a tap on it does: non-empty text
                // gives "confirm", which returns the selection, and empty text gives "cancel",
                // which just closes.
                if (!TextUtils.isEmpty(s)) {
                    iv_search.setImageResource(R.drawable.clear_edit);
                    iv_search.setOnClickListener(mUnDoubleClickListener);
                    tv_cancle.setText(R.string.str_confirm);
                } else {
                    iv_search.setImageResource(R.drawable.find);
                    iv_search.setOnClickListener(null);
                    tv_cancle.setText(R.string.str_cancel);
                }
            }
        });
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A query is sent only on the IME search action, not while typing; returning true
                // consumes that action, and any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData(String.valueOf(edt_search.getText()));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the request from the user's identity plus the keyword under "key", shows the loading
     * view, and sends it through TcpClient with the arguments 4 and 58.
     */
    private void initData(String key) {
        showLoad();
        JSONObject object = new JSONObject();
        UserDateBean.updateAlldate(object, BaseData.getInstance(this).getIdentity());
        try {
            object.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new TcpClient(this, 4, 58, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The loading view is dismissed on every result, whether it succeeded or failed.
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        ListForAddAndClear.clearList(SchoolOASearchSubjectActivity.this.list);
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        JSONArray auditArray = jsonObject.optJSONArray("list");
                        // A response without a "list" array is treated as zero results and shows
                        // the no-data layout.
                        if (auditArray != null) {
                            int length = auditArray.length();
                            SDEnum sdEnum;
                            JSONObject jsonObject1;
                            for (int index = 0; index < length; index++) {
                                jsonObject1 = auditArray.optJSONObject(index);
                                sdEnum = new SDEnum(jsonObject1);
                                list.add(sdEnum);
                            }
                        }
                        // For example, three returned items show the RecyclerView and hide the
                        // no-data layout, while zero items do the opposite.
                        if (ListUtil.isEmpty(list)) {
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.GONE);
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.VISIBLE);
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // On failure the server's content is shown as a message, and the previous
                    // results and views stay as they were.
                    showMessage(result.getContent());
                }
            }
        }).start();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {

                    // Clearing the text runs the watcher, which sets the button back to "cancel";
                    // the results are emptied, but checked_list keeps its items.
                    case R.id.iv_search:
                        edt_search.setText("");
                        list.clear();
                        searchAdapter.notifyDataSetChanged();
                        break;
                    case R.id.tv_cancle_search:
                        // This compares the visible label, so with an empty search box the screen
                        // closes without setting a result even if rows were checked.
                        if (tv_cancle.getText().equals(getString(R.string.str_cancel))) {
                            finish();
                        } else {
                            Intent intent = new Intent();
                            // An empty selection sets no result, so the caller gets the default
                            // canceled result.
                            if (!ListUtil.isEmpty(checked_list)) {
                                intent.putExtra("IntentData", checked_list);
                                setResult(RESULT_OK, intent);
                            }
                            finish();

                        }

                        break;
                }
            }
        };
    }


    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SerachViewHolder> {

        @Override
        public SerachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_subject, parent, false);
            return new SerachViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SerachViewHolder holder, int position) {
            holder.setDate(list.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(list) ? 0 : list.size();
        }

        class SerachViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            SerachViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_select);
                textView = itemView.findViewById(R.id.tv_subject);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current index in list at the moment
                        // of the tap.
                        SDEnum sde = list.get(getAdapterPosition());
                        // Multi mode adds the item when it is absent and removes it when present.
                        if (oaForm.muti_chose == 1) {
                            if (checked_list.contains(sde)) {
                                checked_list.remove(sde);
                            } else {
                                checked_list.add(sde);
                            }
                            // The whole list is refreshed because a tap can change the checkbox of
                            // another visible row as well as this one.
                            SearchAdapter.this.notifyDataSetChanged();
                        } else if (oaForm.muti_chose == 0) {
                            if (!checked_list.contains(sde)) {
                                if (checked_list.size() < 1) {
                                    checked_list.add(sde);
                                } else {
                                    checked_list.remove(0);
                                    checked_list.add(sde);
                                }
                            }
                            SearchAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

            }

            private void setDate(SDEnum sdEnum) {
                // A null item returns early, so the holder keeps whatever it showed before.
                if (sdEnum == null)
                    return;
                // Checked state comes from checked_list.contains, so it follows SDEnum's equality
                // and not the row position.
                if (checked_list.contains(sdEnum)) {
                    imageView.setImageResource(R.drawable.checkbox_rect_60_on);
                    textView.setTextColor(getResources().getColor(R.color.blacktext));
                } else {
                    imageView.setImageResource(R.drawable.checkbox_rect_60_off);
                    textView.setTextColor(getResources().getColor(R.color.gray_content));
                }
                textView.setText(sdEnum.name);

            }
        }
    }

}

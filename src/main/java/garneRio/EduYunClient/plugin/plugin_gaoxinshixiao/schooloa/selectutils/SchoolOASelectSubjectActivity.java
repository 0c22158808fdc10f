/*
 * Shows a list of subjects fetched over TCP and lets the user choose one (muti_chose 0) or several
 * (muti_chose 1), with a select-all row and a separate search screen. onCreate reads the form and
 * any earlier selection from the Intent, initView builds the adapter, and initData then loads the
 * list asynchronously and fills it. checked_list is the shared selection state: item clicks, the
 * select-all row and the search screen's result all change it, and every bind reads it to draw
 * checkboxes. Confirming returns a copy of the selection under "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOASearchSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.ListForAddAndClear;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolOASelectSubjectActivity extends BaseTitleActivity {

    private SubjectAdapter subjectAdapter;
    private ArrayList<SDEnum> list = new ArrayList<>();
    /**
     * Replaced in onCreate by the caller's "list" extra. Membership is tested with contains, so it
     * depends on how SDEnum defines equals.
     */
    private ArrayList<SDEnum> checked_list = new ArrayList<>();//已经选择了的subject
    private ImageView iv_check_all;
    private TextView tv_check_all;
    /**
     * Flipped by the select-all row and recomputed by allCkeck on every bind and on every click in
     * multi-choice mode.
     */
    private boolean isAllCheck = false;
    private OAForm oaForm;//传进来的OAForm

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_subject);
        setTitleRight(getString(R.string.str_confirm));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oaForm = (OAForm) getIntent().getSerializableExtra("IntentData");
        checked_list = (ArrayList<SDEnum>) getIntent().getSerializableExtra("list");
        setContentView(R.layout.activity_select_subject_for_schooloa);
        // Without a form the view and the load are both skipped, so the screen stays empty apart
        // from the message.
        if (oaForm == null) {
            showMessage("data null");
            return;
        }
        // initView must run first because the load callback calls subjectAdapter.updateDate.
        initView();
        initData();
    }

    //    初始化数据
    private void initData() {
        showLoad();
        JSONObject object = new JSONObject();
        UserDateBean.updateAlldate(object, BaseData.getInstance(SchoolOASelectSubjectActivity.this).getIdentity());
        // The two numeric codes are passed as given. The listener runs when the request finishes
        // and replaces the subject list.
        new TcpClient(this, 4, 58, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        // The adapter holds this same list instance, so it is cleared in place
                        // before refilling. This stops a repeated load from appending duplicates.
                        ListForAddAndClear.clearList(list);
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        JSONArray array = jsonObject.optJSONArray("list");
                        // optJSONArray gives null when "list" is missing or is not an array. The
                        // list then stays empty and the no-data layout is shown.
                        if (array != null) {
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                final JSONObject object = array.optJSONObject(i);
                                final SDEnum sde = new SDEnum(object);
                                list.add(sde);
                            }
                        }
                        subjectAdapter.updateDate(list);
                        if (ListUtil.isEmpty(list)) {
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.GONE);
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the response content is shown to the user as the message.
                    showMessage(result.getContent());
                }
            }
        }).start();
    }

    private void initView() {
        iv_check_all = findViewById(R.id.iv_check_all);
        tv_check_all = findViewById(R.id.tv_check_all);
        RecyclerView recyclerView = findViewById(R.id.recy_schooloa_subject);
        TextView edt_schooloa_search = findViewById(R.id.edt_schooloa_search);
        edt_schooloa_search.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.schooloa_allcheck_layout).setOnClickListener(mUnDoubleClickListener);
        subjectAdapter = new SubjectAdapter(list);
        recyclerView.setAdapter(subjectAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Select-all only makes sense when several subjects may be picked, so the row is hidden in
        // any other mode.
        if (oaForm.muti_chose == 1) {
            findViewById(R.id.schooloa_allcheck_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.schooloa_allcheck_layout).setVisibility(View.GONE);
        }

        edt_schooloa_search.clearFocus();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.edt_schooloa_search:
                        // Request code 1 is matched in onActivityResult. The current selection is
                        // passed along so the search screen can start from it.
                        startActivityForResult(new Intent(SchoolOASelectSubjectActivity.this, SchoolOASearchSubjectActivity.class).putExtra("IntentData", oaForm).putExtra("list", checked_list), 1);
                        break;
                    case R.id.schooloa_allcheck_layout:
                        // When everything is checked, the whole selection is cleared, including
                        // picks that are not in the current list. Otherwise missing items are
                        // appended: list [A,B,C] with selection [B] becomes [B,A,C].
                        if (isAllCheck) {
                            checked_list.clear();
                            subjectAdapter.updateDate(list);
                        } else {
                            if (!ListUtil.isEmpty(list)) {
                                for (SDEnum s : list) {
                                    if (!checked_list.contains(s)) {
                                        checked_list.add(s);
                                    }
                                }
                                subjectAdapter.updateDate(list);
                            }
                        }
                        // The flag flips even when the list is empty and nothing was added.
                        isAllCheck = !isAllCheck;
                        MyTextUtils.updateSelectAllState(isAllCheck, tv_check_all, iv_check_all);
                        break;
                }
            }
        };
    }

    //    接收搜索页返回的已选列表，替换checked_list，在onClickRight中确定
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen's result replaces the selection outright. Both branches below end with
        // the selection equal to the returned list.
        if (resultCode == RESULT_OK && requestCode == 1) {
            ArrayList<SDEnum> result = (ArrayList<SDEnum>) data.getSerializableExtra("IntentData");
            if (result != null) {
                if (!ListUtil.isEmpty(checked_list)) {
                    checked_list.clear();
                    checked_list.addAll(result);
                } else {
                    checked_list.addAll(result);
                }
                // Rebinding redraws the checkboxes, and each bind recomputes the select-all state.
                subjectAdapter.updateDate(list);
            }
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        Intent i = new Intent();
        // A copy is returned so that later changes to checked_list cannot alter what the caller
        // received.
        ArrayList<SDEnum> result = new ArrayList<>(checked_list);
        // An empty selection blocks confirmation and the screen stays open.
        if (ListUtil.isEmpty(checked_list)) {
            showMessage(R.string.select_subject_please);
            return;
        }
        i.putExtra("IntentData", result);
        setResult(RESULT_OK, i);
        finish();
    }

    //    全选的状态判断
    private void allCkeck(List<SDEnum> list) {
        // containsAll on an empty list is true, so an empty subject list reads as all checked.
        // With list [A,B] and selection [A], the result is false.
        if (checked_list.containsAll(list)) {
            isAllCheck = true;
        } else {
            isAllCheck = false;
        }
        MyTextUtils.updateSelectAllState(isAllCheck, tv_check_all, iv_check_all);
    }

    /**
     * The adapter shares the activity's list instance and reads the outer checked_list and oaForm
     * directly.
     */
    class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SerachViewHolder> {

        private List<SDEnum> data;

        SubjectAdapter(List<SDEnum> data) {
            this.data = data;
        }

        void updateDate(List<SDEnum> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public SerachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SerachViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_subject, parent, false));
        }

        @Override
        public void onBindViewHolder(SerachViewHolder holder, int position) {
            holder.setDate(data.get(position));
        }

        @Override
        public int getItemCount() {
            // Reports zero rows whenever ListUtil treats the data as empty.
            return ListUtil.isEmpty(data) ? 0 : data.size();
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
                        // The position is looked up at click time, so the item is whichever one
                        // the row currently shows.
                        final SDEnum sd = data.get(getAdapterPosition());
                        // Multi-choice toggles the clicked item. For example, selection [A]
                        // becomes [A,B] on clicking B and [B] on clicking A.
                        if (oaForm.muti_chose == 1) {
                            if (checked_list.contains(sd)) {
                                checked_list.remove(sd);
                            } else {
                                checked_list.add(sd);
                            }
                            allCkeck(data);
                        } else if (oaForm.muti_chose == 0) {
                            if (!checked_list.contains(sd)) {
                                if (checked_list.size() < 1) {
                                    checked_list.add(sd);
                                } else {
                                    checked_list.remove(0);
                                    checked_list.add(sd);
                                }
                            }
                        }
                        // A full refresh is needed so the row that was previously selected in
                        // single-choice mode redraws as unchecked.
                        notifyDataSetChanged();
                    }
                });
            }

            private void setDate(SDEnum sdEnum) {
                // A null item returns early, leaving the holder's earlier image and colour
                // unchanged.
                if (sdEnum == null) {
                    return;
                }
                if (checked_list.contains(sdEnum)) {
                    imageView.setImageResource(R.drawable.checkbox_rect_60_on);
                    textView.setTextColor(getResources().getColor(R.color.blacktext));
                } else {
                    imageView.setImageResource(R.drawable.checkbox_rect_60_off);
                    textView.setTextColor(getResources().getColor(R.color.gray_content));
                }
                // The select-all state is recomputed on every bind. It reads as "all checked" only
                // when every item of the list is in the selection.
                allCkeck(data);
                // The name is set after the state checks.
                textView.setText(sdEnum.name);
            }
        }

    }
}

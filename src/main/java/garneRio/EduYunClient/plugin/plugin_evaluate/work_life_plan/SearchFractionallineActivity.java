/*
 * Lets the user search schools by name, page through the results, reopen any of the ten most
 * recent search terms, and open FractionallineActivity for a tapped school. A search from the
 * keyboard or a tap on a history row sets key_code, resets last_order_id to 0, stores the term
 * through updateRecord on DB_THREAD, then calls getData. getData's callback either replaces
 * entityList (first page) or appends to it (later pages). Pull-to-refresh and load-more in
 * initRefreshView reuse getData and differ only in the cursor they set. History lives in
 * fractionallineBeans and in a per-uid FractionallineDao table.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineSearchSchool;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db.FractionallineBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db.FractionallineDao;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchFractionallineActivity extends BaseActivity {
    /**
     * Backing list for RecordAdapter; it is only changed on the UI thread, either inside
     * runOnUiThread or in clearRecord.
     */
    private final List<FractionallineBean> fractionallineBeans = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private View recordLayout;

    /**
     * Upper bound on stored history; updateRecord keeps this many entries and deletes every older
     * row from the database.
     */
    public static final int RECORD_SIZE = 10;

    private SearchFractionallineAdapter mAdapter;

    /**
     * Current search text, sent as "txt" in getData and used by getSpannableStringBuilder to
     * highlight matches.
     */
    private String key_code = "";
    private EditText search_school_name;
    private XRefreshView xrv_search;
    /**
     * A returned page with fewer items than this tells the refresh view that nothing more can be
     * loaded.
     */
    private static int PAGE_SIZE = 20;
    /**
     * Paging cursor: 0 means the first page, so results replace the list and the refresh is
     * stopped. Any other value is the order_id of the last loaded item, and results are appended.
     */
    private long last_order_id = 0;
    /**
     * Backing list for mAdapter, holding the search results in server order.
     */
    private List<PointLineSearchSchool.SearchSchool> entityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fractionalline);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        initView();
        initRefreshView();
        // A null term skips the insert, so this only loads and trims the stored history.
        updateRecord(null);
    }

    private void initView() {
        search_school_name = findViewById(R.id.search_school_name);
        search_school_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled; it returns true even for blank input, so a blank
                // query is consumed without searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        // Resetting the cursor here makes getData treat the answer as a fresh
                        // first page.
                        key_code = name;
                        last_order_id = 0;
                        Utility.RetractKeyBoard(SearchFractionallineActivity.this);
                        updateRecord(name);
                        getData();
                    }
                    return true;
                }
                return false;
            }
        });

        search_school_name.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box hides the clear icon and drops the results, which shows the
                // history area again through clearData.
                if (TextUtils.isEmpty(s)) {
                    search_school_name.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();

                } else {
                    // Keeps the caret at the end, including after setText from a history tap.
                    search_school_name.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });

        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView recyclerView = findViewById(R.id.record_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(recordAdapter = new RecordAdapter());
        findViewById(R.id.tv_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Runs on DB_THREAD: a non-empty term is stored with replace, then all rows are read, sorted
     * on mtime, cut to RECORD_SIZE, and the rest are deleted. The kept list is then handed to the
     * UI thread.
     */
    private void updateRecord(final String rename) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final FractionallineDao dao = new FractionallineDao(SearchFractionallineActivity.this, BaseData.getInstance(SearchFractionallineActivity.this).uid);
                if (!TextUtils.isEmpty(rename)) {
                    FractionallineBean recordBean = new FractionallineBean(rename);
                    dao.replace(recordBean);
                }
                List<FractionallineBean> list = dao.find();
                Collections.sort(list, new Comparator<FractionallineBean>() {
                    @Override
                    public int compare(FractionallineBean o1, FractionallineBean o2) {
                        if (o1.mtime > o2.mtime) {
                            return -1;
                        }
                        return 0;
                    }
                });
                final List<FractionallineBean> flist = new ArrayList<>();
                // Moves entries from the head of the sorted list into flist until RECORD_SIZE are
                // taken or the list runs out. For example, 13 rows leave 10 in flist and 3 in
                // list.
                for (int i = 0; i < RECORD_SIZE; i++) {
                    if (list.size() > 0) {
                        FractionallineBean fractionallineBean = list.get(0);
                        list.remove(0);
                        flist.add(fractionallineBean);
                    } else {
                        break;
                    }
                }
                // Whatever is left past RECORD_SIZE is removed, so the table never grows beyond
                // ten kept rows after this call.
                dao.delete(list);
                // The adapter and views may only be touched on the main thread, so the swap is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fractionallineBeans.size() != 0) fractionallineBeans.clear();
                        fractionallineBeans.addAll(flist);
                        recordAdapter.notifyDataSetChanged();
                        // The whole history block is shown only when at least one entry exists;
                        // otherwise layout_record is hidden.
                        if (fractionallineBeans.size() != 0) {
                            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
                            recordLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_history).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_clear_record).setVisibility(View.VISIBLE);
                        } else findViewById(R.id.layout_record).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Clears the on-screen history at once, then truncates the table on DB_THREAD. layout_record
     * itself stays as it is; only its inner views are hidden.
     */
    private void clearRecord() {
        fractionallineBeans.clear();
        recordAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_history).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_record).setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                FractionallineDao dao = new FractionallineDao(SearchFractionallineActivity.this, BaseData.getInstance(SearchFractionallineActivity.this).uid);
                dao.truncate();
            }
        });
    }

    /**
     * Needs mAdapter, which initRefreshView creates. Shows the history area and hides the
     * empty-result view.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (entityList.size() != 0) entityList.clear();
        mAdapter.notifyDataSetChanged();
    }

    // 历史记录
    class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordEduHolder> {

        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SearchFractionallineActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new RecordEduHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(fractionallineBeans.get(position));
        }

        @Override
        public int getItemCount() {
            return fractionallineBeans == null ? 0 : fractionallineBeans.size();
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {
            private FractionallineBean recordBean;
            private TextView item_chose_class;

            public RecordEduHolder(View itemView) {
                super(itemView);
                item_chose_class = (TextView) itemView.findViewById(R.id.item_chose_class);
                // A history tap runs the same steps as a keyboard search and also refreshes that
                // term's place in the history.
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        key_code = recordBean.name;
                        last_order_id = 0;
                        // setText fires afterTextChanged, which moves the caret and shows the
                        // clear icon.
                        search_school_name.setText(recordBean.name);
                        //添加到历史记录
                        updateRecord(recordBean.name);
                        getData();
                    }
                });
            }

            public void setContent(Object data) {
                recordBean = (FractionallineBean) data;
                item_chose_class.setText(recordBean.name);
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches clicks by view id for the three views registered with mUnDoubleClickListener
        // in initView.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_search_empty:
                        // Emptying the text also fires the watcher, which runs clearData as well.
                        search_school_name.setText("");
                        clearData();
                        break;
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                    case R.id.exit:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Both pull-to-refresh and load-more are enabled, and the results list is nested in the
     * refresh view so their scrolling works together.
     */
    private void initRefreshView() {
        xrv_search = findViewById(R.id.xrv_search_fraction);
        xrv_search.setPullRefreshEnable(true);
        xrv_search.setPullLoadEnable(true);
        xrv_search.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xrv_search.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xrv_search.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from the first page with the current key_code.
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The cursor becomes the order_id of the last shown item; with no items it keeps
                // its previous value.
                if (entityList.size() > 0) {
                    last_order_id = entityList.get(entityList.size() - 1).order_id;
                }
                getData();

            }
        });
        //条目列表
        final RecyclerView recyclerView = findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        xrv_search.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new SearchFractionallineAdapter());
    }

    /**
     * Builds the request from the signed-in identity, key_code and the paging cursor, then handles
     * the answer in a callback. The callback hides the loader and the history, shows the server
     * message, and then fills or extends the results.
     */
    private void getData() {
        showLoad();
        BaseData baseData = BaseData.getInstance(this);
        IdentityBean identityBean = baseData.getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", baseData.uid);
            json.put("school_id", identityBean.school_id);
            json.put("user_type", identityBean.user_type);
            json.put("class_id", identityBean.class_id);
            json.put("txt", key_code);
            json.put("last_order_id", last_order_id);
            json.put("page_size", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //查询条目
        PointLineSearchSchool.getSearchSchool(this, json, new PointLineSearchSchool.onSearchSchoolListener() {
            @Override
            public void onSearchSchool(PointLineSearchSchool entity, long status, String message) {
                dismissLoad();
                // Only a first-page request came from a pull-refresh or new search, so only then
                // is the refresh stopped here.
                if (last_order_id == 0) {
                    xrv_search.stopRefresh();
                }
                showMessage(message);
                findViewById(R.id.layout_record).setVisibility(View.GONE);

                // With no list or status 0, the empty view is shown and entityList keeps whatever
                // it held before.
                if (entity.list == null || status == 0) {
                    findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                    xrv_search.stopLoadMore();
                } else {
                    int size = entity.list.size();
                    // A short page closes load-more: for example, 13 items against a PAGE_SIZE of
                    // 20 passes true.
                    xrv_search.loadCompleted(size < PAGE_SIZE);
                    if (last_order_id == 0) {
                        // The first page replaces the old results, and RecyclerUtil is also given
                        // no_info for the empty case.
                        RecyclerUtil.updateRecycler(mAdapter, entityList, entity.list, findViewById(R.id.no_info));
                    } else {
                        if (size > 0) {
                            // Appends after the current items: 20 shown plus 20 new inserts
                            // positions 20 to 39.
                            int start = entityList.size();
                            entityList.addAll(entity.list);
                            mAdapter.notifyItemRangeInserted(start, size);
                        }
                        xrv_search.stopRefresh();
                        xrv_search.stopLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 条目适配器
     */
    class SearchFractionallineAdapter extends RecyclerView.Adapter<SearchFractionallineHolder> {
        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(SearchFractionallineHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchFractionallineHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public SearchFractionallineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchFractionallineActivity.this).inflate(R.layout.activity_select_fractionalline_list_item, parent, false);
            return new SearchFractionallineHolder(view);
        }
    }

    /**
     * 条目控件
     */
    class SearchFractionallineHolder extends RecyclerView.ViewHolder {
        /**
         * Set by setContent and read by the click handler, so each click opens the school bound
         * last.
         */
        PointLineSearchSchool.SearchSchool entity;
        ImageView iv_school_icon;
        TextView tv_school_name;


        SearchFractionallineHolder(View itemView) {
            super(itemView);
            iv_school_icon = itemView.findViewById(R.id.iv_school_icon);
            tv_school_name = itemView.findViewById(R.id.tv_school_name);
            // Opens the detail screen with the school's id and name as "school_id" and
            // "school_name".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchFractionallineActivity.this, FractionallineActivity.class);
                    intent.putExtra("school_id", entity.id);
                    intent.putExtra("school_name", entity.name);
                    startActivity(intent);
                }
            });
        }

        /**
         * Highlights key_code in the name, then loads the icon. The ImageView tag holds the last
         * requested URL, so a recycled row does not download the same image again.
         */
        private void setContent(PointLineSearchSchool.SearchSchool entity) {
            this.entity = entity;
            tv_school_name.setText(getSpannableStringBuilder(entity.name, key_code));
            String tag = (String) iv_school_icon.getTag();
            // A missing or different tag stores the new URL and starts a download with defaulthead
            // passed to the listener.
            if (TextUtils.isEmpty(tag) || !tag.equals(this.entity.img)) {
                iv_school_icon.setTag(this.entity.img);
                Drawable drawable = getResources().getDrawable(R.drawable.defaulthead);
                FileCacheForImage.DownloadImage(this.entity.img, iv_school_icon, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
            }
            String img = this.entity.img;
            // An empty URL shows the default_head resource directly.
            if (TextUtils.isEmpty(img)) {
                iv_school_icon.setImageResource(R.drawable.default_head);
            } else if (!img.equals(iv_school_icon.getTag())) {
                iv_school_icon.setTag(img);
                FileCacheForImage.DownloadImage(img, iv_school_icon, new FileCacheForImage.SimpleDownCaCheListener(getResources().getDrawable(R.drawable.default_head)));
            }
        }

        /**
         * Colors only the first match of key_code. For example, "Central High" with "High" gives
         * index 8 and a span from 8 to 12. An empty key_code gives index 0 and a zero-length span,
         * so nothing is colored.
         */
        SpannableStringBuilder getSpannableStringBuilder(String name, String key_code) {
            SpannableStringBuilder style = new SpannableStringBuilder(name);
            int i = name.indexOf(key_code);
            if (i != -1) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), i, i + key_code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return style;
        }
    }
}

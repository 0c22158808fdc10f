/*
 * Searches timetables by keyword and keeps a per-user search history. Keyword entry, a history tap
 * or a pull gesture sets key_code and last_order_id; getData then sends one page request, and the
 * reply either replaces the result list (last_order_id 0) or appends to it. updateRecord runs on
 * DB_THREAD to store the keyword and trim the history to RECORD_SIZE, then publishes it to
 * searchCourseBeans on the UI thread. A reply hides the history panel, while emptying the box
 * clears the results and shows it again. Tapping a result opens StudentTimeTableActivity for that
 * row.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.plugin.plugin_timetable.db.SearchCourseBean;
import garneRio.EduYunClient.plugin.plugin_timetable.db.SearchCourseDao;
import garneRio.EduYunClient.plugin.plugin_timetable.student.QueryStudentTimeTableActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchCourseActivity extends BaseActivity {
    /**
     * identity and baseData are fetched in initView and supply uid, school_id, user_type and
     * class_id to every request.
     */
    private IdentityBean identity;
    private BaseData baseData;
    /**
     * type and the four enum fields are never reassigned in this class, so every request sends 0
     * for each.
     */
    private int type = 0;

    private int enum_one = 0;
    private int enum_two = 0;
    private int enum_three = 0;
    private int enum_four = 0;
    /**
     * Keyword of the current search; it stays null until a search is made, and org.json drops a
     * key put with a null value, so a pull-to-refresh before any search sends no txt field.
     */
    private String key_code;
    /**
     * Paging cursor: 0 asks for the first page and makes the reply replace the list; otherwise it
     * holds the order_id of the last loaded item.
     */
    private int last_order_id = 0;
    private EditText et_search;
    private XRefreshView xrv_search;
    private SearchTimetableAdapter mAdapter;
    private SearchRecordAdapter mRecordAdapter;
    /**
     * Results shared by SearchTimetableAdapter and the paging logic; load-more reads the order_id
     * of its last item.
     */
    private List<QueryTimetableResult.QueryItem> entityList = new ArrayList<>();
    /**
     * History shown by SearchRecordAdapter; it is only changed on the UI thread, while DB_THREAD
     * builds a separate list and hands it over.
     */
    private final List<SearchCourseBean> searchCourseBeans = new ArrayList<>();
    private TextView tv_clear_record;
    private View recordLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_course_list);
        // Status-bar fitting uses layout_search and is skipped when getWindow returns null.
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        initView();
        initRefreshView();
        // Passing null only loads and shows the stored history; no keyword is added.
        updateRecord(null);
    }

    private void initView() {
        baseData = BaseData.getInstance(this);
        identity = baseData.getIdentity();
        et_search = findViewById(R.id.et_search);
        MyTextUtils.wipe_Emoji(et_search);//去除emoji
        MyTextUtils.wipe_Space(et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled. It returns true even for blank text
                // so the action is consumed, but a blank box starts no search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击键盘搜索
                    String s = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        key_code = s;
                        // A new keyword restarts paging from the first page, and the keyword is
                        // stored in history before the request goes out.
                        last_order_id = 0;
                        Utility.RetractKeyBoard(SearchCourseActivity.this);
                        updateRecord(key_code);
                        getData();
                    }
                    return true;
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // When the box becomes empty by any means, iv_search_empty is hidden and clearData
                // drops the results and shows the history again; otherwise the cursor is moved to
                // the end of the text.
                if (TextUtils.isEmpty(s)) {
                    et_search.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    et_search.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        tv_clear_record = findViewById(R.id.tv_clear_record);
        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView rlv_record = findViewById(R.id.rlv_record);
        rlv_record.setLayoutManager(new LinearLayoutManager(this));
        rlv_record.setHasFixedSize(true);
        rlv_record.setItemAnimator(new MDefaultItemAnimator());
        rlv_record.setAdapter(mRecordAdapter = new SearchRecordAdapter());
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
        tv_clear_record.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
    }

    private void initRefreshView() {
        xrv_search = findViewById(R.id.xrv_search);
        xrv_search.setPullRefreshEnable(true);
        xrv_search.setPullLoadEnable(true);
        xrv_search.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xrv_search.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xrv_search.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the cursor so the reply replaces the list rather than appending
                // to it.
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The cursor becomes the last loaded item's order_id. With an empty list it keeps
                // its current value, which after a refresh is 0, so the reply replaces the list
                // instead of appending.
                if (entityList.size() > 0) {
                    last_order_id = entityList.get(entityList.size() - 1).order_id;
                }
                getData();
            }
        });
        RecyclerView rlv_search = findViewById(R.id.rlv_search);
        rlv_search.setHasFixedSize(true);
        xrv_search.setNestedScrollView(rlv_search);
        rlv_search.setLayoutManager(new LinearLayoutManager(this));
        rlv_search.setItemAnimator(new MDefaultItemAnimator());
        rlv_search.setAdapter(mAdapter = new SearchTimetableAdapter());
    }

    /**
     * Runs on DB_THREAD. It optionally stores key, then reads the uid's whole history, sorts it,
     * keeps the first RECORD_SIZE and deletes the rest. Finally it publishes the kept entries on
     * the UI thread. Example: 12 stored entries leave 10 shown and 2 deleted.
     */
    private void updateRecord(final String key) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // A DAO is built on each run for the current uid, so reads and writes target that
                // user's history.
                SearchCourseDao searchCourseDao = new SearchCourseDao(SearchCourseActivity.this, BaseData.getInstance(SearchCourseActivity.this).uid);
                if (!TextUtils.isEmpty(key)) {
                    //添加到该用户的搜索历史
                    searchCourseDao.replace(new SearchCourseBean(key));
                }
                //查询该用户的所有历史
                List<SearchCourseBean> list = searchCourseDao.find();
                //根据插入顺序排序
                Collections.sort(list, new Comparator<SearchCourseBean>() {
                    @Override
                    public int compare(SearchCourseBean o1, SearchCourseBean o2) {
                        if (o1.mtime > o2.mtime) {
                            return -1;
                        }
                        return 0;
                    }
                });
                final List<SearchCourseBean> flist = new ArrayList<>();
                //取十条刷新页面
                for (int i = 0; i < RECORD_SIZE && list.size() > 0; i++) {
                    SearchCourseBean searchCourseBean = list.get(0);
                    list.remove(0);
                    flist.add(searchCourseBean);
                }
                //剩下的删除
                searchCourseDao.delete(list);
                // The history list and its adapter are only touched on the UI thread. An empty
                // result hides the whole history panel; a non-empty one shows again the views that
                // clearRecord hides.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchCourseBeans.size() != 0) {
                            searchCourseBeans.clear();
                        }
                        searchCourseBeans.addAll(flist);
                        mRecordAdapter.notifyDataSetChanged();
                        if (searchCourseBeans.size() != 0) {
                            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
                            recordLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_history).setVisibility(View.VISIBLE);
                            tv_clear_record.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_record).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the shown history at once and truncates the table later on DB_THREAD; layout_record
     * itself stays visible, with only its inner views hidden.
     */
    private void clearRecord() {
        searchCourseBeans.clear();
        mRecordAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_history).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_record).setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                SearchCourseDao searchCourseDao = new SearchCourseDao(SearchCourseActivity.this, BaseData.getInstance(SearchCourseActivity.this).uid);
                searchCourseDao.truncate();
            }
        });
    }

    /**
     * Empties the results and shows the history panel in place of the no-info view; it runs
     * whenever the search box becomes empty.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (entityList.size() != 0) {
            entityList.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the three views registered with mUnDoubleClickListener in initView. Emptying the box
     * through iv_search_empty also fires the text watcher.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                    case R.id.iv_search_empty:
                        et_search.setText("");
                        clearData();
                        break;
                }
            }
        };
    }

    /**
     * Builds one page request from the user's identity, the fixed filters, key_code and the paging
     * cursor. showLoad comes after every put, so a JSONException only prints the trace and leaves
     * no loading indicator open.
     */
    private void getData() {
        try {
            JSONObject o = new JSONObject();
            o.put("uid", baseData.uid);
            o.put("school_id", identity.school_id);
            o.put("user_type", identity.user_type);
            o.put("class_id", identity.class_id);
            o.put("type", type);
            o.put("enum_one", enum_one);
            o.put("enum_two", enum_two);
            o.put("enum_three", enum_three);
            o.put("enum_four", enum_four);
            o.put("txt", key_code);
            o.put("last_order_id", last_order_id);
            o.put("page_size", QueryStudentTimeTableActivity.PAGE_SIZE);

            showLoad();
            QueryTimetableResult.getTimeTableData(this, o, new QueryTimetableResult.onTimeTableDataListener() {
                @Override
                public void onTimeTableData(QueryTimetableResult entity, long code, String message) {
                    // The loading indicator is dismissed first on every reply.
                    dismissLoad();
                    // Any reply hides the history panel, since the screen now shows either results
                    // or the no-info view.
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                    // A missing list or code 0 counts as failure: the no-info view appears, both
                    // pull states stop and the message is shown, whichever page was asked for.
                    if (entity.list == null || code == 0) {
                        findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        xrv_search.stopRefresh();
                        xrv_search.stopLoadMore();
                        showMessage(message);
                        return;
                    }
                    if (last_order_id == 0) {
                        xrv_search.stopRefresh();
                    }
                    if (entity != null) {
                        int size = entity.list.size();
                        // A page shorter than PAGE_SIZE tells the refresh view that no more pages
                        // exist; a full page keeps load-more enabled.
                        xrv_search.loadCompleted(size < QueryStudentTimeTableActivity.PAGE_SIZE);
                        if (last_order_id == 0) {
                            // First page: RecyclerUtil.updateRecycler receives the adapter, the
                            // shared list, the new items and the no-info view.
                            RecyclerUtil.updateRecycler(mAdapter, entityList, entity.list, findViewById(R.id.no_info));
                        } else {
                            if (size > 0) {
                                // Later page: the items are appended and only the new range is
                                // announced. For example, 20 shown and 8 received inserts
                                // positions 20 to 27.
                                int oldSize = entityList.size();
                                entityList.addAll(entity.list);
                                mAdapter.notifyItemRangeInserted(oldSize, size);
                            }
                            xrv_search.stopRefresh();
                            xrv_search.stopLoadMore();
                        }
                    } else {
                        showMessage(message);
                        xrv_search.stopRefresh();
                        xrv_search.stopLoadMore();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索历史记录
     */
    class SearchRecordAdapter extends RecyclerView.Adapter<SearchRecordAdapter.SearchRecordHolder> {
        /**
         * Rows come straight from searchCourseBeans, so any change to that list must be followed
         * by a notify on this adapter.
         */
        @Override
        public int getItemCount() {
            return searchCourseBeans == null ? 0 : searchCourseBeans.size();
        }

        @Override
        public void onBindViewHolder(SearchRecordHolder holder, int position) {
            holder.setContent(searchCourseBeans.get(position));
        }

        @Override
        public SearchRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchCourseActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new SearchRecordHolder(view);
        }

        /**
         * recordBean is set on every bind, so the click listener created once per view always uses
         * the row currently shown.
         */
        class SearchRecordHolder extends RecyclerView.ViewHolder {
            private SearchCourseBean recordBean;
            private TextView item_chose_class;

            public SearchRecordHolder(View itemView) {
                super(itemView);
                item_chose_class = itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Tapping a history entry fills the box, stores the keyword again and
                        // starts a first-page search.
                        key_code = recordBean.name;
                        last_order_id = 0;
                        et_search.setText(key_code);
                        updateRecord(key_code);
                        getData();
                    }
                });
            }

            /**
             * Takes Object and casts it, so only SearchCourseBean values may be passed.
             */
            public void setContent(Object o) {
                recordBean = (SearchCourseBean) o;
                item_chose_class.setText(recordBean.name);
            }
        }
    }

    /**
     * 搜索结果内容
     */
    class SearchTimetableAdapter extends RecyclerView.Adapter<SearchTimetableHolder> {

        /**
         * Payloads are ignored, so a partial update rebinds the whole row.
         */
        @Override
        public void onBindViewHolder(SearchTimetableHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchTimetableHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public SearchTimetableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(SearchCourseActivity.this).inflate(R.layout.activity_student_timetable_list_item, parent, false);
            return new SearchTimetableHolder(mView);
        }

        @Override
        public int getItemCount() {
            // Reads entityList directly, so every change to that list must be followed by a notify
            // call.
            return entityList.size();
        }
    }

    /**
     * entity is replaced on each bind, so a tap opens the timetable of the row currently shown.
     * The row's identity fields, name, time_id and term_id travel in StudentTimeTableIntentData
     * under the key IntentData.
     */
    class SearchTimetableHolder extends RecyclerView.ViewHolder {
        TextView textView;
        QueryTimetableResult.QueryItem entity;

        SearchTimetableHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv__timetable_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudentTimeTableIntentData intentData = new StudentTimeTableIntentData();
                    intentData.uid = entity.uid;
                    intentData.class_id = entity.class_id;
                    intentData.school_id = entity.school_id;
                    intentData.user_type = entity.user_type;
                    intentData.name = entity.name;
                    intentData.time_id = entity.time_id;
                    intentData.term_id = entity.term_id;

                    Intent intent = new Intent(SearchCourseActivity.this, StudentTimeTableActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                }
            });
        }

        private void setContent(QueryTimetableResult.QueryItem entity) {
            this.entity = entity;
            textView.setText(entity.show);
        }
    }
        /**
         * Upper bound on the history entries kept, used by updateRecord when trimming.
         */
        public static final int RECORD_SIZE=10;
}

/*
 * Runs a paged keyword search for courses over the host's TCP channel and shows the results in a
 * pull-to-refresh list. The keyboard's search action stores the key in seek_key, resets to page 1
 * and calls getRecordCourseSearchResult, which parses the reply into entityList. getListData then
 * merges that page into list, moves page_index on after a full page, and sets the end-of-data flag
 * and the empty hint. Pull-to-refresh restarts from page 1, and load-more asks for whatever
 * page_index the last merge left. Both do so only while seek_key is non-empty. Tapping a row opens
 * one of two course screens, chosen by live_type.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.RecordCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.RecordCourseEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ListUtil;

public class RecordCourseSearchActivity extends BaseActivity {
    private XRefreshView xRefreshView;
    private RecordCourseAdapter recordAdapter;
    /**
     * Rows shown by recordAdapter; the same list is kept for the activity's life, so each page is
     * appended to it and a first page clears it.
     */
    private List<RecordCourseEntity> list;
    /**
     * Set true by the first onRefresh or onLoadMore and never cleared here; once true, getListData
     * stops both XRefreshView indicators after every reply.
     */
    private boolean isRefreshAndLoad;
    /**
     * Holds only the page parsed from the latest reply; it is null after a failed request or
     * unparsable body, which getListData treats differently from an empty page.
     */
    private List<RecordCourseEntity> entityList;
    /**
     * True once no further page is expected; first set from the raw reply body, then overridden in
     * getListData from the parsed page size.
     */
    private boolean loadingMoreOverFlag;
    /**
     * One-based index of the next page to request; it only grows in getListData when a page comes
     * back with exactly page_size rows.
     */
    private int page_index = 1;
    private int page_size = 10;
    private EditText record_Search;
    private TextView tv_record;
    private ListView search_List;
    /**
     * Key of the last submitted search; the refresh callbacks check this, not the current text in
     * record_Search.
     */
    private String seek_key = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_course_search);
        initUI();
        initEvent();
    }

    public void initUI() {
        record_Search = findViewById(R.id.record_Search);
        tv_record = findViewById(R.id.tv_record);
        findViewById(R.id.iv_search_empty).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.tv_search_exit).setOnClickListener(unDoubleClickListenerEx);
        search_List = findViewById(R.id.search_List);
        // Creates the shared row list before any search result arrives.
        if (ListUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }
        // The adapter gets its rows later through setInfoList, called with list after each reply
        // and when the field is cleared.
        recordAdapter = new RecordCourseAdapter(this);
        search_List.setAdapter(recordAdapter);
        xRefreshView = findViewById(R.id.search_XRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        //下拉刷新回调接口
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshAndLoad = true;
                // Refresh restarts at the first page, so getListData clears list before merging
                // the reply.
                page_index = 1;
                // With no submitted key there is nothing to query, so both indicators are stopped
                // at once.
                if(TextUtils.isEmpty(seek_key)){
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                }else {
                    getRecordCourseSearchResult();
                }
            }

            //上拉加载更多
            @Override
            public void onLoadMore() {
                isRefreshAndLoad = true;
                if(TextUtils.isEmpty(seek_key)){
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                }else {
                    // Load-more leaves page_index alone because getListData already advanced it;
                    // after one page of 10 rows this requests page 2.
                    getRecordCourseSearchResult();
                }
            }
        });
        //搜索结果点击
        search_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to list.size() has no course behind it, and list.get would
                // throw.
                if (position == list.size()) {
                    return; //footerview
                }
                Intent intent;
                // live_type 1 opens CourseHomeActivity with the course type; any other value opens
                // CourseDetailsActivity.
                if (list.get(position).live_type == 1) {
                    intent = new Intent(RecordCourseSearchActivity.this, CourseHomeActivity.class);
                    intent.putExtra("courseId", list.get(position).course_id);
                    intent.putExtra("class_course_type", list.get(position).coursetype);
                    intent.putExtra("course_summary_id", list.get(position).course_summary_id);
                } else {
                    intent = new Intent(RecordCourseSearchActivity.this, CourseDetailsActivity.class);
                    if (list.get(position).live_type == 1) {
                        intent.putExtra("is_class_course", true);
                    } else {
                        intent.putExtra("is_class_course", false);
                    }
                    intent.putExtra("courseId", list.get(position).course_id);
                    intent.putExtra("course_summary_id", list.get(position).course_summary_id);
                }
                startActivity(intent);
            }
        });
    }

    private void initEvent() {
        record_Search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the empty hint and the results as soon as the field is touched; INVISIBLE
                // keeps the list's space in the layout.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.not_recordsearchList).setVisibility(View.GONE);
                    search_List.setVisibility(View.INVISIBLE);
                }
                // Returning false lets the EditText handle the touch itself, so focus and cursor
                // placement still work.
                return false;
            }
        });
        //搜索显示数据在listview中
        record_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    seek_key = v.getText().toString();
                    page_index = 1;
                    // Old rows are dropped before the request; with an empty key no request
                    // follows, but the keyboard is still put away.
                    if(list!=null){
                        list.clear();
                    }
                    if (!TextUtils.isEmpty(seek_key)) {
                        getRecordCourseSearchResult();
                    }
                    RetractKeyBoard();
                    // Returning true consumes the search action.
                    return true;
                }
                return false;
            }
        });
    }

    //收起键盘
    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state; it is called right after typing, while the
        // keyboard is up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //点击事件
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search_empty:
                    // The field and the list are emptied and pushed to the adapter, but seek_key
                    // keeps the last key, so a later refresh still searches it.
                    record_Search.setText("");
                    list.clear();
                    recordAdapter.setInfoList(list);
                    break;
                case R.id.tv_search_exit:
                    finish();
                    break;
            }
        }
    };

    //录播课程搜索
    public void getRecordCourseSearchResult() {
        try {
            JSONObject object = new JSONObject();
            // page_index is read at send time, so callers set it before calling; uid comes from
            // the shared account data.
            object.put("seek_key", seek_key);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("page_size", page_size);
            object.put("page_index", page_index);
            // The reply arrives in onResult; both success and failure replies end in getListData.
            HostImpl.getHostInterface(this).startTcp(this, 25, 39, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // An empty or [] body marks the end up front; getListData may override
                        // this from the parsed page. An empty body also makes the JSONArray
                        // constructor throw, leaving entityList null, so the flag set here stands.
                        if (TextUtils.isEmpty(result.getContent()) || result.getContent().equals("[]")) {
                            loadingMoreOverFlag = true;
                        } else {
                            loadingMoreOverFlag = false;
                        }
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            // entityList is reused across replies and cleared, so it holds only
                            // this reply's page.
                            if (entityList == null) {
                                entityList = new ArrayList<>();
                            } else {
                                entityList.clear();
                            }
                            JSONObject object;
                            for (int i = 0; i < array.length(); i++) {
                                object = (JSONObject) array.opt(i);
                                RecordCourseEntity entity = new RecordCourseEntity();
                                // The opt getters return 0, an empty string or NaN (optDouble) for
                                // missing keys, so an absent field doesn't stop parsing.
                                entity.uid = object.optLong("uid");
                                entity.subject_name = object.optString("subject_name");
                                entity.member_count = object.optInt("member_count");
                                entity.grade_name = object.optString("grade_name");
                                entity.phase_list_id = object.optInt("phase_list_id");
                                entity.teacher_img = object.optString("teacher_img");
                                entity.course_name = object.optString("course_name");
                                entity.teacher_img_thumbnail = object.optString("teacher_img_thumbnail");
                                entity.live_type = object.optInt("live_type");
                                entity.change_status = object.optInt("change_status");
                                entity.undo_course = object.optInt("undo_course");
                                entity.subject_list_id = object.optInt("subject_list_id");
                                entity.price = object.optDouble("price");
                                entity.rate = object.optDouble("rate");
                                entity.end_time = object.optString("end_time");
                                entity.teacher_name = object.optString("teacher_name");
                                entity.live_status = object.optInt("live_status");
                                entity.start_time = object.optString("start_time");
                                entity.time_span = object.optInt("time_span");
                                entity.course_id = object.optInt("course_id");
                                entity.grade_list_id = object.optInt("grade_list_id");
                                entity.bought = object.optInt("bought");
                                entity.course_summary_id = object.optInt("course_summary_id");
                                entity.is_score_course = object.optInt("is_score_course");
                                entityList.add(entity);
                            }
                        } catch (JSONException e) {
                            // A malformed body nulls entityList, so getListData adds nothing and
                            // keeps the flag set above.
                            entityList = null;
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server content is shown as the message. entityList is
                        // dropped so no earlier page is merged again, and load-more stays open
                        // for a retry.
                        entityList = null;
                        xRefreshView.stopRefresh();
                        showMessage(result.getContent());
                        xRefreshView.stopLoadMore();
                    }
                    getListData();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //更新Listview中的列表
    private void getListData() {
        //说明是第一页
        if (page_index == 1) {
            // On page 1 the old rows go first, so a refresh or a new search replaces the results
            // instead of appending to them.
            if (!ListUtil.isEmpty(list)) {
                list.clear();
            }

        }
        if (!ListUtil.isEmpty(entityList)) {
            // A full page means more may follow. With page_size 10, a 10-row reply moves
            // page_index from 1 to 2, while a 7-row reply leaves page_index as it is and marks the
            // end.
            if (entityList.size() == page_size) {
                loadingMoreOverFlag = false;
                page_index++;
            } else {
                loadingMoreOverFlag = true;
            }
            RecordCourseEntity entity;
            for (int i = 0; i < entityList.size(); i++) {
                entity = entityList.get(i);
                // Rows already in list, by equals, are skipped, so a page fetched twice isn't
                // shown twice.
                if (!list.contains(entity)) {
                    list.add(entity);
                }
            }

        } else if (entityList != null) {
            // A parsed but empty page ends paging; a null entityList (failed or unparsable reply)
            // leaves the flag as it was.
            loadingMoreOverFlag = true;
        }
        recordAdapter.setInfoList(list);
        // Before the user first pulls, a plain keyboard search leaves the indicators untouched
        // here.
        if (isRefreshAndLoad) {
            xRefreshView.stopLoadMore();
            xRefreshView.stopRefresh();
        }
        // Hands the end-of-data state to XRefreshView's footer.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
        // With no rows the hint is shown and load-more is disabled, so an empty screen can't be
        // pulled for more; any rows turn it back on.
        if (list.size() <= 0) {
            findViewById(R.id.not_recordsearchList).setVisibility(View.VISIBLE);
            tv_record.setText(R.string.hint_course_search_no);
            search_List.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        } else {
            findViewById(R.id.not_recordsearchList).setVisibility(View.GONE);
            search_List.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }
    }
}

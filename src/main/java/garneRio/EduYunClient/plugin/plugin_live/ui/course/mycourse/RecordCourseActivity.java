/*
 * Lists the current user's recorded courses a page at a time, with a search entry in the title
 * bar; tapping a row opens that course. initUI wires the adapter, pull-to-refresh and row clicks.
 * getRecordCourseResult sends the user id and paging values over the host's TCP channel, and its
 * listener parses the reply array into entityList. getListData then merges that page into list,
 * advances page_index after a full page and switches between the list and the empty view. The
 * refresh callbacks, getListData and the click handler share list, page_index and
 * loadingMoreOverFlag.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class RecordCourseActivity extends BaseTitleActivity {
    private RecordCourseAdapter recordAdapter;
    private ListView listRecord;
    /**
     * list backs both the adapter and the click handler, so a tapped position indexes into it;
     * entityList holds only the rows of the last reply.
     */
    private List<RecordCourseEntity> list, entityList;
    private XRefreshView xRefreshView;
    private boolean loadingMoreOverFlag;
    /**
     * page_index is the next page to ask for and only advances in getListData, after a reply with
     * exactly page_size rows.
     */
    private int page_index = 1, page_size = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_course);
        // initUI runs before the first request because the reply handler uses xRefreshView and
        // recordAdapter.
        initUI();
        getRecordCourseResult();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.str_record_course));
        setDefaultBack();
        // The right-hand image acts as the search button, handled by onClickRight.
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        // Search happens in a separate screen; this list is not filtered in place.
        startActivity(new Intent(this, RecordCourseSearchActivity.class));
    }

    private void initUI() {
        listRecord = findViewById(R.id.record_list);
        if (ListUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }
        recordAdapter = new RecordCourseAdapter(this);
        listRecord.setAdapter(recordAdapter);

        // 下拉刷新
        xRefreshView = findViewById(R.id.record_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        //刷新时间设置
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes getListData clear list before merging, so pull-down
                // replaces the rows instead of appending.
                page_index = 1;
                getRecordCourseResult();
            }

            @Override
            public void onLoadMore() {
                // Load more sends the current page_index, which was already advanced after the
                // previous full page.
                getRecordCourseResult();
            }
        });

        listRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Position list.size() has no entry in list, so the tap is ignored instead of
                // reading past its end.
                if (position == list.size()) {
                    return;
                }
                // live_type 1 opens CourseHomeActivity and also passes the course type; any other
                // value opens CourseDetailsActivity. Both screens receive the course id and
                // summary id.
                if (list.get(position).live_type == 1) {
                    intent = new Intent(RecordCourseActivity.this, CourseHomeActivity.class);
                    intent.putExtra("courseId", list.get(position).course_id);
                    intent.putExtra("class_course_type", list.get(position).coursetype);
                    intent.putExtra("course_summary_id", list.get(position).course_summary_id);
                } else {
                    intent = new Intent(RecordCourseActivity.this, CourseDetailsActivity.class);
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

    public void getRecordCourseResult() {
        try {
            JSONObject json = new JSONObject();
            // The uid comes from the shared BaseData instance, so the server returns courses for
            // the logged-in account.
            json.put("uid", BaseData.getInstance(RecordCourseActivity.this).uid);
            json.put("page_size", page_size);
            json.put("page_index", page_index);
            // The call is asynchronous: the anonymous listener below handles the reply, and the
            // two numbers are passed through as given.
            HostImpl.getHostInterface(this).startTcp(RecordCourseActivity.this,
                    25, 38,
                    json.toString(), new onTcpListener() {

                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    // The reply body must be a top-level JSON array; any other
                                    // shape throws JSONException, which is handled below.
                                    JSONArray jsonArray = new JSONArray(result.getContent());
                                    // One list is reused for every reply and cleared, so it always
                                    // holds only the latest page.
                                    if (entityList == null) {
                                        entityList = new ArrayList<>();
                                    } else {
                                        entityList.clear();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                        RecordCourseEntity recordCourseEntity = new RecordCourseEntity();
                                        // Absent fields fall back to the opt defaults: 0 for
                                        // numbers and an empty string for text.
                                        recordCourseEntity.uid = jsonObject.optLong("uid");
                                        recordCourseEntity.subject_name = jsonObject.optString("subject_name");
                                        recordCourseEntity.member_count = jsonObject.optInt("member_count");
                                        recordCourseEntity.grade_name = jsonObject.optString("grade_name");
                                        recordCourseEntity.phase_list_id = jsonObject.optInt("phase_list_id");
                                        recordCourseEntity.teacher_img = jsonObject.optString("teacher_img");
                                        recordCourseEntity.course_name = jsonObject.optString("course_name");
                                        recordCourseEntity.teacher_img_thumbnail = jsonObject.optString("teacher_img_thumbnail");
                                        recordCourseEntity.live_type = jsonObject.optInt("live_type");
                                        recordCourseEntity.change_status = jsonObject.optInt("change_status");
                                        recordCourseEntity.undo_course = jsonObject.optInt("undo_course");
                                        recordCourseEntity.subject_list_id = jsonObject.optInt("subject_list_id");
                                        // optDouble yields NaN, not 0, when price or rate is
                                        // missing.
                                        recordCourseEntity.price = jsonObject.optDouble("price");
                                        recordCourseEntity.rate = jsonObject.optDouble("rate");
                                        recordCourseEntity.end_time = jsonObject.optString("end_time");
                                        recordCourseEntity.teacher_name = jsonObject.optString("teacher_name");
                                        recordCourseEntity.live_status = jsonObject.optInt("live_status");
                                        recordCourseEntity.start_time = jsonObject.optString("start_time");
                                        recordCourseEntity.time_span = jsonObject.optInt("time_span");
                                        recordCourseEntity.course_id = jsonObject.optInt("course_id");
                                        recordCourseEntity.grade_list_id = jsonObject.optInt("grade_list_id");
                                        recordCourseEntity.bought = jsonObject.optInt("bought");
                                        recordCourseEntity.course_summary_id = jsonObject.optInt("course_summary_id");
                                        recordCourseEntity.coursetype = jsonObject.optInt("coursetype");
                                        recordCourseEntity.is_score_course = jsonObject.optInt("is_score_course");
                                        entityList.add(recordCourseEntity);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure stops both indicators and leaves list and
                                    // page_index unchanged, so the next pull repeats the same
                                    // page.
                                    e.printStackTrace();
                                    xRefreshView.stopRefresh();
                                    xRefreshView.stopLoadMore();
                                    return;
                                }
                            } else {
                                // On failure the server message is shown and the rows already
                                // in list are kept as they are.
                                xRefreshView.stopRefresh();
                                // On failure, the reply content is shown as the message text.
                                RecordCourseActivity.this.showMessage(result.getContent());
                                xRefreshView.stopLoadMore();
                                return;
                            }
                            // Reached only after a successful parse, because both failure paths
                            // return early.
                            getListData();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getListData() {
        // On page 1 the previous rows are dropped before the new page is merged.
        if (page_index == 1 && !ListUtil.isEmpty(list))
            list.clear();
        if (!ListUtil.isEmpty(entityList)) {
            // With page_size 10, a reply of 10 rows moves page_index from 1 to 2 and keeps load
            // more open. A reply of 3 rows sets loadingMoreOverFlag and leaves page_index at its
            // value.
            if (entityList.size() == page_size) {
                loadingMoreOverFlag = false;
                ++page_index;
            } else {
                loadingMoreOverFlag = true;
            }
            for (int i = 0; i < entityList.size(); i++) {
                RecordCourseEntity recordCourseEntity = entityList.get(i);
                // Rows that list.contains already reports are skipped; this relies on how
                // RecordCourseEntity defines equals.
                if (!list.contains(recordCourseEntity))
                    list.add(recordCourseEntity);
            }
        } else {
            loadingMoreOverFlag = true;
        }
        // The adapter is handed the same list instance after every reply.
        recordAdapter.setInfoList(list);
        xRefreshView.stopLoadMore();
        xRefreshView.stopRefresh();
        // The footer is told whether paging has reached its end, using the flag just computed.
        if (loadingMoreOverFlag)
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        else
            xRefreshView.loadCompleted(false, false);
        // An empty list shows the no-courses view, hides the ListView and disables load more. Any
        // rows turn load more back on.
        if (list.size() <= 0) {
            findViewById(R.id.not_recordList).setVisibility(View.VISIBLE);
            listRecord.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        } else {
            findViewById(R.id.not_recordList).setVisibility(View.GONE);
            listRecord.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }
    }
}

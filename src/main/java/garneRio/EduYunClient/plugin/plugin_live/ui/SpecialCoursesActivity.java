/*
 * Lists the child courses of one parent course and opens a course's detail page when one is
 * tapped. onCreate reads course_id, builds the views and adapter in initView, then calls
 * getChildCourses. That order matters because the network callback uses mXr_fv and mAdapter.
 * Pull-down refresh repeats the same request, and each successful reply replaces the contents of
 * courseEntities, the list given to the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.SpecialCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SpecialCoursesActivity extends BaseTitleActivity {

    private XRefreshView mXr_fv;
    private ListView mCourse_lv;
    private SpecialCourseAdapter mAdapter;
    /**
     * Parent course id from the intent, -1 when the extra is missing; it is sent unchanged as
     * par_course_id.
     */
    private int course_id;
    private String course_name;
    /**
     * Shared by the adapter and the item click handler; it is only created when null and otherwise
     * refilled, never reassigned.
     */
    private List<CourseEntity> courseEntities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_course);
        course_id = getIntent().getIntExtra("course_id",-1);
        initView();
        getChildCourses();
    }

    private void getChildCourses() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("par_course_id", course_id);
            // The request carries the user's uid and the parent id; the reply arrives in onResult.
            mHostInterface.startTcp(this, 25, 31, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Stopped before the success check so the refresh header closes even when the
                    // request fails, which leaves the old list on screen.
                    mXr_fv.stopRefresh();
                    if (result.isSuccessed()) {
                        // Creates the list if it is still null; initView normally creates it
                        // first.
                        if (courseEntities == null)
                            courseEntities = new ArrayList<>();
                        List<CourseEntity> list = CourseEntity.parseJson(result.getContent());
                        // Cleared and refilled in place instead of reassigned, so it stays the
                        // same object that was passed to SpecialCourseAdapter. An empty or null
                        // parse result leaves the list empty.
                        if (!ListUtil.isEmpty(courseEntities))
                            courseEntities.clear();
                        if (!ListUtil.isEmpty(list))
                            courseEntities.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mXr_fv = findViewById(R.id.xr_fv);
        mCourse_lv = findViewById(R.id.course_rv);

        // Pulling the course list triggers the refresh; the header view and pinned time come from
        // the host interface.
        mXr_fv.setNestedScrollView(R.id.course_rv);
        mXr_fv.setPullRefreshEnable(true);
        mXr_fv.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mXr_fv.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mXr_fv.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getChildCourses();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mCourse_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SpecialCoursesActivity.this, CourseDetailActivity.class);
                // The tapped position indexes straight into courseEntities, so the list must match
                // what the adapter shows.
                intent.putExtra("course_id",courseEntities.get(position).course_id);
                startActivity(intent);
            }
        });
        // Created here if absent, so the adapter receives a non-null list before any data arrives.
        if (courseEntities == null)
            courseEntities = new ArrayList<>();
        mAdapter = new SpecialCourseAdapter(this,courseEntities);
        mCourse_lv.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        // The title comes from the course_name extra, which is read here rather than in onCreate.
        course_name = getIntent().getStringExtra("course_name");
        setTitleMiddle(course_name);
        setDefaultBack();
    }
}

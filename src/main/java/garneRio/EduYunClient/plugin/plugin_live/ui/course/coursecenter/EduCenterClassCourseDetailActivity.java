/*
 * Shows one class course's detail page. It reads the course id and course type from the launching
 * Intent and sends one TCP request for the course. The reply is split into live, upcoming and
 * replay lesson lists, and the header is filled in; each section is shown only when its list has
 * entries. Tapping a lesson opens EduCenterCourseDetailActivity with that lesson's course and
 * summary ids, and tapping the header opens a page chosen by the course type. A scroll listener
 * fades the title bar in over the banner and swaps a white back arrow for a grey one. onCreate
 * must run getData, then initUI, then the request, because the response callback writes into the
 * lists and views that those steps create.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 三个状态：正在直播、待直播、回放
 * 正在直播只显示第一条，待直播有多条  回放有多条
 */

public class EduCenterClassCourseDetailActivity extends BaseActivity {
    private LinearLayout CourseHomeAct_TopCourseLayout;//top层

    private TextView CourseHomeAct_CourseName;//课程名字
    private TextView CourseHomeAct_DurationTime;//授课时间

    private ImageView CourseHomeAct_Top_Arrow;

    private CircleImageView CourseHomeAct_teacherHead;//老师头像

    private LinearLayout CourseHomeAct_LiveLayout;//直播layout，如果内部由正在直播的数据,才显示
    private TextView CourseHomeAct_LiveLayout_CourseName;//课程名字
    private TextView CourseHomeAct_LiveLayout_DurationTime;//授课时间
    private TextView CourseHomeAct_LiveLayout_GoLiveTv;//直播底部文案

    private LinearLayout MyCourseHome_willLive_Layout;//待直播课程layout
    private LinearLayout MyCourseHome_recordLive_Layout;//回放课程课程layout
    /**
     * Read from the Intent extra "class_course_type", which defaults to 0 when absent. With 0 or
     * any value other than 1 or 2, tapping the header opens nothing.
     */
    private int class_course_type;//班级课程类型 1：班级课 2：专项课程


    TextView textView;
    TextView view_item;
    RelativeLayout title_left;
    RelativeLayout layout_title;
    LinearLayout ivBanner;

    ImageView mIv_back_white;
    ImageView mIv_back_grey;

    /**
     * Intent extra "courseId", default 0. It is sent as course_id in the request and is copied
     * into every parsed lesson bean.
     */
    private int courseId;
    /**
     * These stay empty strings until the server reply overwrites them. titleName is also passed on
     * as course_name when a special course's header is tapped.
     */
    private String teacherImgUrl = "";
    private String titleName = "";
    private String teacherName = "";
    private String courseTime = "";
    /**
     * subject_name has no initial value, so it is null until the reply is parsed. It is copied
     * into each lesson bean from the course-level field, not from the lesson entry.
     */
    private String subject_name;

    /**
     * 正在直播只显示第一条，待直播有多条  回放有多条
     */
    ArrayList<EduCenterDataBean> liveList;//正在直播的数据
    ArrayList<EduCenterDataBean> willLiveList;//待直播的数据
    ArrayList<EduCenterDataBean> recordLiveList;//回放的数据

    /**
     * It gets a click handler only when liveList is non-empty.
     */
    LinearLayout CourseHomeAct_LiveLayout_GoLiveBtn;//继续收看的按钮

    private NoScrollListView CourseHomeAct_willLiveList;
    private NoScrollListView CourseHomeAct__recordList;

    NotifyingScrollView scrollView;
    int height;
    RelativeLayout CourseHomeAct_teacher_Layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because every findViewById there reads from it.
        setContentView(R.layout.activity_course_home);
        getData();
        initUI();
        GetMyCourseDetailRequest(courseId);
    }


    private void initUI() {
        scrollView = (NotifyingScrollView) findViewById(R.id.scrollview);
        ivBanner = (LinearLayout) findViewById(R.id.ivBanner);
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        textView = (TextView) findViewById(R.id.text_title_middle);
        title_left = (RelativeLayout) findViewById(R.id.title_left);
        CourseHomeAct_teacher_Layout = (RelativeLayout) findViewById(R.id.CourseHomeAct_teacher_Layout);

        // One debounced listener serves the back area, the header and the title bar, and it tells
        // them apart by view id.
        title_left.setOnClickListener(unDoubleClickListenerEx);

        CourseHomeAct_Top_Arrow = (ImageView) findViewById(R.id.CourseHomeAct_Top_Arrow);
        CourseHomeAct_CourseName = (TextView) findViewById(R.id.CourseHomeAct_CourseName);
        CourseHomeAct_DurationTime = (TextView) findViewById(R.id.CourseHomeAct_DurationTime);
        CourseHomeAct_LiveLayout_CourseName = (TextView) findViewById(R.id.CourseHomeAct_LiveLayout_CourseName);
        CourseHomeAct_LiveLayout_DurationTime = (TextView) findViewById(R.id.CourseHomeAct_LiveLayout_DurationTime);
        CourseHomeAct_willLiveList = (NoScrollListView) findViewById(R.id.CourseHomeAct_willLiveList);
        CourseHomeAct__recordList = (NoScrollListView) findViewById(R.id.CourseHomeAct__recordList);
        CourseHomeAct_teacherHead = (CircleImageView) findViewById(R.id.CourseHomeAct_teacherHead);
        CourseHomeAct_LiveLayout = (LinearLayout) findViewById(R.id.CourseHomeAct_LiveLayout);
        MyCourseHome_willLive_Layout = (LinearLayout) findViewById(R.id.MyCourseHome_willLive_Layout);
        MyCourseHome_recordLive_Layout = (LinearLayout) findViewById(R.id.MyCourseHome_recordLive_Layout);
        CourseHomeAct_LiveLayout_GoLiveBtn = (LinearLayout) findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveBtn);
        CourseHomeAct_TopCourseLayout = (LinearLayout) findViewById(R.id.CourseHomeAct_TopCourseLayout);
        CourseHomeAct_LiveLayout_GoLiveTv = (TextView) findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveTv);


        CourseHomeAct_TopCourseLayout.setOnClickListener(unDoubleClickListenerEx);
        // The teacher block and the go-live caption are hidden on this page. The header arrow is
        // shown because the header is clickable; see unDoubleClickListenerEx.
        CourseHomeAct_teacher_Layout.setVisibility(View.GONE);
        CourseHomeAct_LiveLayout_GoLiveTv.setVisibility(View.GONE);
        CourseHomeAct_Top_Arrow.setVisibility(View.VISIBLE);

        mIv_back_white = (ImageView) findViewById(R.id.lv_back_white);
        mIv_back_grey = (ImageView) findViewById(R.id.iv_back_grey);
        view_item = (TextView) findViewById(R.id.view_item);

        // The start state matches the top of the scroll: white arrow visible, grey arrow gone, and
        // title text and view_item hidden.
        mIv_back_white.setVisibility(View.VISIBLE);
        mIv_back_grey.setVisibility(View.GONE);

        textView.setVisibility(View.GONE);
        view_item.setVisibility(View.GONE);

        // A ColorDrawable is installed so that getBackground() returns a drawable whose alpha can
        // be changed. viewSetAlpha and the scroll listener depend on this, so it must come before
        // both.
        layout_title.setBackgroundDrawable( new ColorDrawable(getResources().getColor(android.R.color.white)));
        viewSetAlpha();

        scrollView = (NotifyingScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Negative offsets are ignored because they would give a negative alpha.
                if (layout_title == null) {
                    return;
                }
                if (t < 0) {
                    return;
                }
                // show is the scroll distance over which the bar fades in: banner height minus bar
                // height minus 100 px. Example: a 600 px banner and a 150 px bar give show = 350.
                // At t = 175, alpha = (175/350)*255 = 127, so the bar is about half opaque and the
                // white arrow's view alpha is about 0.5. The grey arrow's alpha is set to about
                // 0.5 too, though it stays GONE in this branch.
                int show = ivBanner.getHeight() - layout_title.getHeight() - 100;
                int alpha = (int) ((Float.valueOf(t) / Float.valueOf(show)) * 255);
                if(t <= show) {
                    layout_title.getBackground().setAlpha(alpha);

                    mIv_back_white.setAlpha((255f - alpha) / 255f);
                    mIv_back_grey.setAlpha(alpha / 255f);

                    textView.setVisibility(View.INVISIBLE);

                    mIv_back_white.setVisibility(View.VISIBLE);
                    mIv_back_grey.setVisibility(View.GONE);

                    textView.setVisibility(View.GONE);
                    view_item.setVisibility(View.GONE);

                } else {
                    //超过banner高度改变颜色
                    layout_title.setBackgroundColor(Color.WHITE);

                    // Once t passes show, the bar background becomes opaque white, and only the
                    // grey arrow, the title text and view_item are visible. Scrolling back below
                    // show re-enters the fading branch, which sets the alpha of this background
                    // again.
                    textView.setVisibility(View.VISIBLE);
                    mIv_back_white.setVisibility(View.GONE);
                    mIv_back_grey.setVisibility(View.VISIBLE);

                    textView.setVisibility(View.VISIBLE);
                    view_item.setVisibility(View.VISIBLE);
                }
            }
        });

        // A tap on the bar itself matches no case in the listener's switch, so it does nothing.
        layout_title.setOnClickListener(unDoubleClickListenerEx);
    }


    /**
     * Resets the fade to the top-of-scroll state. The int call on the white arrow uses ImageView's
     * image-alpha overload on a 0–255 scale, while the float call on the grey arrow sets view
     * alpha on a 0–1 scale.
     */
    private void viewSetAlpha() {
        layout_title.getBackground().setAlpha(0);
        mIv_back_white.setAlpha(255);
        mIv_back_grey.setAlpha(0f);
    }
    /**
     * getIntExtra gives 0 for a missing extra, so a missing courseId is requested as course 0.
     */
    private void getData() {
        Intent intent = getIntent();
        courseId = intent.getIntExtra("courseId", 0);
        class_course_type = intent.getIntExtra("class_course_type", 0);
        // Each list is created only if it is still null, so any data already in it is kept.
        if (liveList == null) {
            liveList = new ArrayList<>();
        }
        if (willLiveList == null) {
            willLiveList = new ArrayList<>();
        }
        if (recordLiveList == null) {
            recordLiveList = new ArrayList<>();
        }
    }


    /**
     * Sends uid and course_id as a JSON body over startTcp, and the reply is handled in the
     * listener below. Nothing is shown from the cached fields until InitMyCourseDetail runs at the
     * end of a successful parse.
     */
    private void GetMyCourseDetailRequest(int course_id) {
        // This showLoad is matched by the dismissLoad that opens the callback. That call runs
        // before the success check, so it covers both outcomes.
        showLoad();
        JSONObject body = new JSONObject();
        try {
            body.put("uid", BaseData.getInstance(this).uid);
            body.put("course_id", course_id);
            HostImpl.getHostInterface(this).startTcp(this, 25, 62, body.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            // On failure the result content is shown as a message. The sections
                            // then keep whatever visibility the layout gives them, because
                            // InitMyCourseDetail is not called.
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                            try {
                                // Any JSONException in this block skips InitMyCourseDetail, so
                                // none of the parsed data reaches the views. It can come from
                                // unparsable reply text or from a non-object array entry in
                                // getJSONObject.
                                JSONObject object = new JSONObject(result.getContent());
                                teacherImgUrl = object.optString("thumbnial_img");
                                titleName = object.optString("name");
                                teacherName = object.optString("teacher_name");
                                String begintime = object.optString("begintime");
                                String endtime = object.optString("endtime");
                                // Both time strings go to LiveDateUtils to build one display
                                // range. The same call formats the live lesson's range in
                                // InitMyCourseDetail.
                                courseTime = LiveDateUtils.getCourseDetailTimeString(EduCenterClassCourseDetailActivity.this, begintime, endtime);
                                subject_name = object.optString("subject_name");

                                // optJSONArray returns null when the key is absent, so that
                                // section stays empty and the page is still built.
                                // The same holds for "living" and "lived".
                                JSONArray havent_liveArray = object.optJSONArray("havent_live");
                                // havent_live fills willLiveList, living fills liveList and lived
                                // fills recordLiveList. Each entry is mapped field by field, and
                                // optInt gives 0 for a missing number.
                                if (havent_liveArray != null && havent_liveArray.length() != 0) {
                                    for (int i = 0; i < havent_liveArray.length(); i++) {
                                        JSONObject arrayObj = havent_liveArray.getJSONObject(i);
                                        EduCenterDataBean model = new EduCenterDataBean();
                                        model.setLive_id(arrayObj.optInt("live_id"));
                                        model.setName(arrayObj.optString("name"));
                                        model.setBegintime(arrayObj.optString("begintime"));
                                        model.setEndtime(arrayObj.optString("endtime"));
                                        model.setGrade_name(arrayObj.optString("grade_name"));
                                        model.setTime_span(arrayObj.optInt("time_span"));
                                        model.setLive_status(arrayObj.optInt("live_status"));
                                        model.setSubject_name(subject_name);
                                        // This is the Intent's courseId, so every lesson bean
                                        // carries the page's course id rather than a value from
                                        // the lesson entry.
                                        model.setCourse_id(courseId);
                                        model.setCourse_summary_id(arrayObj.optInt("course_summary_id"));
                                        willLiveList.add(model);
                                    }
                                }
                                JSONArray liveingArray = object.optJSONArray("living");
                                if (liveingArray != null && liveingArray.length() != 0) {
                                    for (int i = 0; i < liveingArray.length(); i++) {
                                        JSONObject arrayObj = liveingArray.getJSONObject(i);
                                        EduCenterDataBean model = new EduCenterDataBean();
                                        model.setLive_id(arrayObj.optInt("live_id"));
                                        model.setName(arrayObj.optString("name"));
                                        model.setBegintime(arrayObj.optString("begintime"));
                                        model.setEndtime(arrayObj.optString("endtime"));
                                        model.setGrade_name(arrayObj.optString("grade_name"));
                                        model.setTime_span(arrayObj.optInt("time_span"));
                                        model.setLive_status(arrayObj.optInt("live_status"));
                                        model.setSubject_name(subject_name);
                                        model.setCourse_id(courseId);
                                        model.setCourse_summary_id(arrayObj.optInt("course_summary_id"));
                                        liveList.add(model);
                                    }
                                }


                                JSONArray livedArray = object.optJSONArray("lived");
                                if (livedArray != null && livedArray.length() != 0) {
                                    for (int i = 0; i < livedArray.length(); i++) {
                                        JSONObject arrayObj = livedArray.getJSONObject(i);
                                        EduCenterDataBean model = new EduCenterDataBean();
                                        model.setLive_id(arrayObj.optInt("live_id"));
                                        model.setName(arrayObj.optString("name"));
                                        model.setBegintime(arrayObj.optString("begintime"));
                                        model.setEndtime(arrayObj.optString("endtime"));
                                        model.setGrade_name(arrayObj.optString("grade_name"));
                                        model.setTime_span(arrayObj.optInt("time_span"));
                                        model.setLive_status(arrayObj.optInt("live_status"));
                                        model.setSubject_name(subject_name);
                                        model.setCourse_id(courseId);
                                        model.setCourse_summary_id(arrayObj.optInt("course_summary_id"));
                                        recordLiveList.add(model);
                                    }
                                }
                                // Called only after all three arrays are parsed, so each section
                                // is built from its complete list.
                                InitMyCourseDetail();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reached if putting a value into the request body fails, in which case startTcp is
            // never called.
            e.printStackTrace();
        }
    }


    /**
     * Fills the header from the cached reply fields, then shows, fills or hides the live, upcoming
     * and replay sections according to their list sizes.
     */
    private void InitMyCourseDetail() {
        CourseHomeAct_CourseName.setText(titleName);
        CourseHomeAct_DurationTime.setText(courseTime);
        // The bitmap is set only in onCompleted; start and failure leave the image view unchanged.
        FileCacheForImage.DownloadImage(teacherImgUrl, CourseHomeAct_teacherHead, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View view, String url) {

            }

            @Override
            public void onFailed(View view, String url) {

            }

            @Override
            public void onCompleted(View view, Bitmap bitmap, String viewUrl, String fileUrl) {
                CourseHomeAct_teacherHead.setImageBitmap(bitmap);

            }
        });

        // Only the first live lesson is shown, even when the reply lists several.
        if (liveList.size() != 0) {
            CourseHomeAct_LiveLayout.setVisibility(View.VISIBLE);
            CourseHomeAct_LiveLayout_CourseName.setText(liveList.get(0).getName());
            String begintime = liveList.get(0).getBegintime();
            String endtime = liveList.get(0).getEndtime();
            String durationTime = LiveDateUtils.getCourseDetailTimeString(this, begintime, endtime);
            // The formatted range is substituted into a string resource rather than shown as it
            // is.
            CourseHomeAct_LiveLayout_DurationTime.setText(getString(R.string.some_please_launch_course_in_computer,durationTime));

            CourseHomeAct_LiveLayout_GoLiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, EduCenterCourseDetailActivity.class);
                    // The list is read at tap time, and index 0 exists because this listener is
                    // only set when liveList is non-empty.
                    intent.putExtra("courseId", liveList.get(0).getCourse_id());
                    intent.putExtra("course_summary_id", liveList.get(0).getCourse_summary_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });

        } else {
            CourseHomeAct_LiveLayout.setVisibility(View.GONE);
        }

        // Each of the other two sections gets an adapter over its own list. A tapped row's
        // position therefore indexes the matching bean in that list.
        if (willLiveList.size() != 0) {
            MyCourseHome_willLive_Layout.setVisibility(View.VISIBLE);
            EduCenterCourseListAdapter adapter = new EduCenterCourseListAdapter(this, willLiveList, true);
            CourseHomeAct_willLiveList.setAdapter(adapter);
            CourseHomeAct_willLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, EduCenterCourseDetailActivity.class);
                    intent.putExtra("course_summary_id", willLiveList.get(position).getCourse_summary_id());
                    intent.putExtra("courseId", willLiveList.get(position).getCourse_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });

        } else {
            // An empty upcoming list hides its whole section, header included, rather than showing
            // an empty list.
            MyCourseHome_willLive_Layout.setVisibility(View.GONE);
        }
        if (recordLiveList.size() != 0) {
            MyCourseHome_recordLive_Layout.setVisibility(View.VISIBLE);
            EduCenterCourseListAdapter adapter = new EduCenterCourseListAdapter(this, recordLiveList, true);
            CourseHomeAct__recordList.setAdapter(adapter);
            CourseHomeAct__recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, EduCenterCourseDetailActivity.class);
                    intent.putExtra("course_summary_id", recordLiveList.get(position).getCourse_summary_id());
                    intent.putExtra("courseId", recordLiveList.get(position).getCourse_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });
        } else {
            // Likewise, an empty replay list hides its whole section.
            MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks pass through the UnDoubleClickListenerEx base before reaching onUnDoubleClick. The
     * view id picks the action: the back area finishes the activity and the header opens a course
     * page.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.CourseHomeAct_TopCourseLayout:
                    // Type 1 opens CourseDetailActivity with course_id only. Type 2 opens
                    // SpecialCoursesActivity and also passes titleName, which is still empty if
                    // tapped before the reply arrives.
                    if (class_course_type == 1) {
                        Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, CourseDetailActivity.class);
                        intent.putExtra("course_id", courseId);
                        startActivity(intent);
                    } else if (class_course_type == 2) {
                        Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, SpecialCoursesActivity.class);
                        intent.putExtra("course_id", courseId);
                        intent.putExtra("course_name", titleName);
                        startActivity(intent);
                    }

                    break;
            }
        }
    };
}

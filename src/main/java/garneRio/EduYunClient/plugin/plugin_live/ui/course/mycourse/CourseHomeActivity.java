/*
 * Shows one enrolled course: a header with its name, time span, teacher and avatar, a card for the
 * first session that is live now, and lists of upcoming and past sessions. onCreate reads the
 * course id and course type from the launching intent and binds the views, then each onResume
 * sends a TCP request with the user id and course id. The reply callback rebuilds the three
 * session lists and calls InitMyCourseDetail to fill the screen. A scroll listener fades the title
 * bar from transparent to white across the banner. Taps open detail screens, and a 274 result from
 * an upcoming-session detail closes this screen and passes 274 on to its own caller.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.NoScrollListView;

public class CourseHomeActivity extends BaseActivity {
    RelativeLayout title_left, layout_title;
    TextView textView,view_item;
    LinearLayout ivBanner;
    ImageView mIv_back_white, mIv_back_grey;
    private CircleImageView CourseHomeAct_teacherHead;
    private TextView CourseHomeAct_CourseName, CourseHomeAct_DurationTime, CourseHomeAct_teacherName, CourseHomeAct_LiveLayout_CourseName, CourseHomeAct_LiveLayout_DurationTime;
    NotifyingScrollView scrollView;
    private NoScrollListView CourseHomeAct_willLiveList, CourseHomeAct__recordList;
    private LinearLayout CourseHomeAct_LiveLayout, MyCourseHome_willLive_Layout, MyCourseHome_recordLive_Layout, CourseHomeAct_LiveLayout_GoLiveBtn, CourseHomeAct_TopCourseLayout;
    /**
     * courseId falls back to 0 when the intent has no "courseId" extra, and that 0 is then sent as
     * course_id in every request.
     */
    private int courseId,course_summary_id;
    private String teacherImgUrl = "";
    /**
     * Decides where a tap on the top course header goes: 1 and 2 each open a screen, and any other
     * value, including the default 0, does nothing.
     */
    private int class_course_type;
    private String subject_name,teacher_name;
    private String titleName = "";
    private String teacherName = "";
    /**
     * These three lists are filled by the request callback and read by InitMyCourseDetail and by
     * the click listeners. The listeners look up entries at tap time, so they always see the
     * latest reload.
     */
    final ArrayList<MyCourseBean> liveList = new ArrayList<>();
    final ArrayList<MyCourseBean> willLiveList = new ArrayList<>();
    final ArrayList<MyCourseBean> recordLiveList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getData must run before onResume, because onResume sends the request with courseId.
        // initUI must bind the views before the reply callback writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_home);
        getData();
        initUI();
    }

    /**
     * The request is sent on every resume, so coming back from a detail screen reloads the data.
     * The response handler appends to the three lists, so it clears them first when the reply
     * arrives; otherwise the rows would be duplicated on every return.
     */
    @Override
    public void onResume() {
        super.onResume();

        GetMyCourseDetailRequest(courseId);

    }

    private void initUI() {
        CourseHomeAct_CourseName = findViewById(R.id.CourseHomeAct_CourseName);
        CourseHomeAct_DurationTime = findViewById(R.id.CourseHomeAct_DurationTime);
        CourseHomeAct_LiveLayout_CourseName = findViewById(R.id.CourseHomeAct_LiveLayout_CourseName);
        CourseHomeAct_LiveLayout_DurationTime = findViewById(R.id.CourseHomeAct_LiveLayout_DurationTime);
        CourseHomeAct_willLiveList = findViewById(R.id.CourseHomeAct_willLiveList);
        CourseHomeAct__recordList = findViewById(R.id.CourseHomeAct__recordList);
        CourseHomeAct_teacherHead = findViewById(R.id.CourseHomeAct_teacherHead);
        CourseHomeAct_LiveLayout = findViewById(R.id.CourseHomeAct_LiveLayout);
        MyCourseHome_willLive_Layout = findViewById(R.id.MyCourseHome_willLive_Layout);
        MyCourseHome_recordLive_Layout = findViewById(R.id.MyCourseHome_recordLive_Layout);
        CourseHomeAct_LiveLayout_GoLiveBtn = findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveBtn);
        CourseHomeAct_TopCourseLayout = findViewById(R.id.CourseHomeAct_TopCourseLayout);
        textView = (TextView) findViewById(R.id.text_title_middle);
        title_left = (RelativeLayout) findViewById(R.id.title_left);
        mIv_back_white = (ImageView) findViewById(R.id.lv_back_white);
        mIv_back_grey = (ImageView) findViewById(R.id.iv_back_grey);
        CourseHomeAct_teacherName = findViewById(R.id.CourseHomeAct_teacherName);
        ivBanner = findViewById(R.id.ivBanner);
        layout_title = findViewById(R.id.layout_title);
        view_item = findViewById(R.id.view_item);
        mIv_back_white.setVisibility(View.VISIBLE);
        mIv_back_grey.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        view_item.setVisibility(View.GONE);
        // Gives the title bar its own ColorDrawable. viewSetAlpha and the scroll listener call
        // getBackground().setAlpha on it, so this has to happen before either of them runs.
        layout_title.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

        viewSetAlpha();
        scrollView = (NotifyingScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

                if (layout_title == null) {
                    return;
                }
                // Negative offsets, as during overscroll, are ignored so the fade factor never
                // goes below zero.
                if (t < 0) {
                    return;
                }

                //Banner总高度-标题栏高度
                int bannerHeight = ivBanner.getHeight() - layout_title.getHeight()-100;
                // Converts the scroll offset into an alpha from 0 to 255, with the fraction
                // truncated. For example, a 600px banner and a 120px title give bannerHeight 380,
                // so t=190 gives factor 127 and t=380 gives 255.
                int factor = (int) (Float.valueOf(t) / Float.valueOf(bannerHeight) * 255);
                if (t <= bannerHeight) {
                    // Inside the banner region the bar background grows more opaque, the white
                    // back icon fades out and the grey one fades in by the same factor, and the
                    // title text and divider stay hidden.
                    layout_title.getBackground().setAlpha(factor);
                    mIv_back_white.setAlpha((255 - factor) / 255f);
                    mIv_back_grey.setAlpha(factor / 255f);
                    textView.setVisibility(View.INVISIBLE);
                    mIv_back_white.setVisibility(View.VISIBLE);
                    mIv_back_grey.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    view_item.setVisibility(View.GONE);

                } else {
                    // Once the scroll passes the banner region, the bar is solid white and the
                    // grey back icon, title text and divider are shown.
                    layout_title.setBackgroundColor(Color.WHITE);
                    textView.setVisibility(View.VISIBLE);
                    mIv_back_white.setVisibility(View.GONE);
                    mIv_back_grey.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    view_item.setVisibility(View.VISIBLE);
                }
            }
        });

        // All three views share one listener, which tells them apart by view id.
        title_left.setOnClickListener(unDoubleClickListenerEx);
        layout_title.setOnClickListener(unDoubleClickListenerEx);
        CourseHomeAct_TopCourseLayout.setOnClickListener(unDoubleClickListenerEx);
    }


    private void viewSetAlpha() {
        layout_title.getBackground().setAlpha(0);
        // The int argument uses ImageView's 0–255 image-alpha overload, while the float call below
        // uses View's 0–1 alpha. Both leave the white icon fully shown and the grey one hidden at
        // the start.
        mIv_back_white.setAlpha(255);
        mIv_back_grey.setAlpha(0f);//透明
    }


    private void getData() {
        Intent mIntent = getIntent();
        courseId = mIntent.getIntExtra("courseId", 0);
        // Uses the field's current value as the default, which is 0 on a fresh activity.
        class_course_type = mIntent.getIntExtra("class_course_type",class_course_type);
        course_summary_id = mIntent.getIntExtra("course_summary_id",0);
    }

    private void GetMyCourseDetailRequest(int courseId) {
        JSONObject json = new JSONObject();
        try {
            // The payload carries the logged-in user's uid and the course id. The two numeric
            // arguments to startTcp are passed through as they stand.
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("course_id", courseId);
            mHostInterface.startTcp(this, 25, 44, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mTcpResult) {

                    // A successful reply is parsed as one JSON object. Top-level keys fill the
                    // header fields, and the arrays "havent_live", "living" and "lived" become the
                    // upcoming, live and past lists.
                    if (mTcpResult.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(mTcpResult.getContent());
                            liveList.clear();
                            willLiveList.clear();
                            recordLiveList.clear();

                            //获取到图片url
                            teacherImgUrl = json.optString("thumbnial_img");
                            //获取到课程名
                            titleName = json.optString("name");
                            //老师名字
                            teacherName = json.optString("teacher_name");
                            //课程开始时间
                            beginTime = json.optString("begintime");
                            //课程结束时间
                            endTime = json.optString("endtime");

                            subject_name = json.optString("subject_name");
                            teacher_name = json.optString("teacher_name");

                            //获取courseId
                            int course_id = json.optInt("course_id");

                            //获取即将开课集合
                            JSONArray willOpenClassArray = json.getJSONArray("havent_live");
                            if (willOpenClassArray != null && willOpenClassArray.length() != 0) {
                                for (int i = 0; i < willOpenClassArray.length(); i++) {
                                    JSONObject itemObj = willOpenClassArray.getJSONObject(i);
                                    MyCourseBean bean = new MyCourseBean();
                                    bean.setLive_id(itemObj.optInt("live_id"));
                                    bean.setCourse_name(itemObj.optString("name"));
                                    bean.setStart_time(itemObj.optString("begintime"));
                                    bean.setEnd_time(itemObj.optString("endtime"));
                                    bean.setGrade_name(itemObj.optString("grade_name"));
                                    bean.setTime_span(itemObj.optInt("time_span"));
                                    bean.setLive_status(itemObj.optInt("live_status"));
                                    bean.setCourse_id(course_id);
                                    bean.setCourse_summary_id(itemObj.optInt("course_summary_id"));
                                    // Each bean also takes the course-level subject_name, so every
                                    // row shares the same subject.
                                    bean.setSubjectName(subject_name);
                                    willLiveList.add(bean);
                                }
                            }
                            JSONArray LivingClassArray = json.getJSONArray("living");
                            if (LivingClassArray != null && LivingClassArray.length() != 0) {
                                for (int i = 0; i < LivingClassArray.length(); i++) {
                                    JSONObject itemObj = LivingClassArray.getJSONObject(i);
                                    MyCourseBean bean = new MyCourseBean();
                                    bean.setLive_id(itemObj.optInt("live_id"));
                                    bean.setCourse_name(itemObj.optString("name"));
                                    bean.setStart_time(itemObj.optString("begintime"));
                                    bean.setEnd_time(itemObj.optString("endtime"));
                                    bean.setGrade_name(itemObj.optString("grade_name"));
                                    bean.setTime_span(itemObj.optInt("time_span"));
                                    bean.setLive_status(itemObj.optInt("live_status"));
                                    bean.setCourse_id(course_id);
                                    bean.setCourse_summary_id(itemObj.optInt("course_summary_id"));
                                    bean.setSubjectName(subject_name);
                                    liveList.add(bean);

                                }
                            }
                            //获取直播回放集合
                            JSONArray lived = json.getJSONArray("lived");
                            if (lived != null && lived.length() != 0) {
                                for (int i = 0; i < lived.length(); i++) {
                                    JSONObject itemObj = lived.getJSONObject(i);
                                    MyCourseBean bean = new MyCourseBean();
                                    bean.setLive_id(itemObj.optInt("live_id"));
                                    bean.setCourse_name(itemObj.optString("name"));
                                    bean.setStart_time(itemObj.optString("begintime"));
                                    bean.setEnd_time(itemObj.optString("endtime"));
                                    bean.setGrade_name(itemObj.optString("grade_name"));
                                    bean.setTime_span(itemObj.optInt("time_span"));
                                    bean.setLive_status(itemObj.optInt("live_status"));
                                    bean.setCourse_summary_id(itemObj.optInt("course_summary_id"));
                                    bean.setCourse_id(course_id);
                                    bean.setSubjectName(subject_name);
                                    recordLiveList.add(bean);
                                }
                            }
                            // Runs only after all three arrays parse, so the header and lists are
                            // redrawn together from one reply.
                            InitMyCourseDetail();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // On a failed request, all four sections are hidden and the reply content
                        // is shown to the user as the message.
                        CourseHomeAct_LiveLayout.setVisibility(View.GONE);
                        MyCourseHome_willLive_Layout.setVisibility(View.GONE);
                        MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
                        CourseHomeAct_TopCourseLayout.setVisibility(View.GONE);
                        showMessage(mTcpResult.getContent());
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener is a field initializer, so it already exists when initUI attaches it during
     * onCreate.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {

            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.CourseHomeAct_TopCourseLayout:
                    // Type 1 opens CourseDetailActivity with course_id and a fixed type of 5. Type
                    // 2 opens SpecialCoursesActivity with course_id and the course name from the
                    // last reply, which stays empty until a reply arrives.
                    if (class_course_type == 1) {
                        //普通直播
                        Intent intent = new Intent(CourseHomeActivity.this, CourseDetailActivity.class);
                        intent.putExtra("course_id", courseId);
                        intent.putExtra("type", 5);
                        startActivity(intent);
                    } else if (class_course_type == 2) {
                        //专题直播
                        Intent intent = new Intent(CourseHomeActivity.this, SpecialCoursesActivity.class);
                        intent.putExtra("course_id", courseId);
                        intent.putExtra("course_name", titleName);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Set by the reply callback just before InitMyCourseDetail formats them into the header time
     * text. Both start empty.
     */
    String beginTime = "";
    String endTime = "";

    private void InitMyCourseDetail() {
        //顶部课程详情
        CourseHomeAct_CourseName.setText(titleName);
        String sTime = LiveDateUtils.getCourseDetailTimeString(this,beginTime,endTime);
        CourseHomeAct_DurationTime.setText(sTime);
        CourseHomeAct_teacherName.setText(teacher_name);
        // The avatar is replaced only when the download completes. If it starts or fails, the view
        // keeps whatever image it already had.
        FileCacheForImage.DownloadImage(teacherImgUrl, CourseHomeAct_teacherHead, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onCompleted(View v, final Bitmap bitmap, String url, String mark) {
                CourseHomeAct_teacherHead.setImageBitmap(bitmap);
            }

            @Override
            public void onStarted(View v, String url) {
            }

            @Override
            public void onFailed(View v, String url) {
            }
        });
        // Only the first entry of the live list is shown in the card. The button listener reads
        // liveList.get(0) when tapped, so after a reload it opens whatever session is first at
        // that moment.
        if (liveList.size() != 0) {
            CourseHomeAct_LiveLayout.setVisibility(View.VISIBLE);
            CourseHomeAct_LiveLayout_CourseName.setText(liveList.get(0).getCourse_name());
            String courseDetailInfoText = MyCourseInfoUtils.getCourseNoHeadTypeInfoText(this, liveList.get(0).getStart_time(), liveList.get(0).getEnd_time(), liveList.get(0).getTime_span());
            CourseHomeAct_LiveLayout_DurationTime.setText(courseDetailInfoText);
            CourseHomeAct_LiveLayout_GoLiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CourseHomeActivity.this, CourseDetailsActivity.class);
                    // Each session tap sends the course id, that session's course_summary_id and
                    // is_class_course=true to CourseDetailsActivity.
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("course_summary_id", liveList.get(0).getCourse_summary_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });
        } else {
            CourseHomeAct_LiveLayout.setVisibility(View.GONE);
        }

        //底部 即将开课 直播回放
        //即将开课数据填充
        if (willLiveList.size() != 0) {
            MyCourseHome_willLive_Layout.setVisibility(View.VISIBLE);
            // A new adapter is built on every load over the same list instances that the response
            // handler clears.
            CourseListAdapter myCourseBeansAdapter = new CourseListAdapter(this, willLiveList, true);
            CourseHomeAct_willLiveList.setAdapter(myCourseBeansAdapter);
            myCourseBeansAdapter.notifyDataSetChanged();
            CourseHomeAct_willLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CourseHomeActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("courseId", courseId);
                    // The tapped position is used directly as an index into willLiveList.
                    intent.putExtra("course_summary_id", willLiveList.get(position).getCourse_summary_id());
                    intent.putExtra("is_class_course", true);
                    //需要返回信号 如果回掉则执行finnsh
                    startActivityForResult(intent, 274);
                }
            });
        } else {
            MyCourseHome_willLive_Layout.setVisibility(View.GONE);
        }

        //直播回放数据填充
        if (recordLiveList.size() != 0) {
            MyCourseHome_recordLive_Layout.setVisibility(View.VISIBLE);
            // Past sessions use the same adapter type as the upcoming ones, over recordLiveList.
            CourseListAdapter myCourseBeansAdapter = new CourseListAdapter(this, recordLiveList, true);
            CourseHomeAct__recordList.setAdapter(myCourseBeansAdapter);
            myCourseBeansAdapter.notifyDataSetChanged();
            CourseHomeAct__recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CourseHomeActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("course_summary_id", recordLiveList.get(position).getCourse_summary_id());
                    intent.putExtra("is_class_course", true);
                    // A plain startActivity, so any result this detail screen sets never reaches
                    // onActivityResult.
                    startActivity(intent);
                }
            });
        } else {
            MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. Any child screen that returns 274 makes
        // this screen set 274 as its own result and finish, so the signal passes up the stack.
        if (resultCode == 274) {
            //详情页有回调，则结束当前页 同时回调
            this.setResult(274);
            this.finish();
        }
    }
}

/*
 * Shows one course session fetched from the server, offers actions that depend on its live status,
 * and manages offline download of the replay, which comes as a board recording and a camera
 * recording. onCreate registers with the shared BreakpointDownloadUtils, reads the intent extras,
 * binds the views and sends the detail request, whose reply builds mDetialBean; the click handlers
 * and the download callbacks read that bean and do nothing while it is null. Download state lives
 * in mDownloadState plus per-URL progress beans and local paths, and updateDownloadState turns it
 * into the status label and icon. The first detail reply also loads any stored download state, so
 * an earlier partial or finished download shows when the screen reopens. Result code 274 from the
 * drop-course screens is passed up and closes this screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.OutLinePlayActivity;
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.CourseDownloadDialog;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements both listener interfaces so the download utility reports progress here and the
 * download dialog forwards its button taps here.
 */
public class CourseDetailsActivity extends BaseTitleActivity implements BreakpointDownloadUtils.onBreakpointDownloadListener,
        CourseDownloadDialog.onCourseDownloadClickListener
{
    /**
     * Read from the "courseId" extra and 0 when the extra is absent; sent as course_id in the
     * detail request and reused by the comment and change screens.
     */
    private int course_id;//课程id
    /**
     * Read from the "course_summary_id" extra, default 0; sent as to1_time_id in the detail
     * request and as course_sammry_id in the drop request.
     */
    private int course_summary_id;//课时id

    private TextView CourseName;
    private TextView CourseInfo;
    private TextView TeacherName;
    private ImageView TeacherImg;
    private Button GoLiveBtn;
    private View ContactTeacher;
    private View ChangeCourse;
    private View Question;
    private View OfflineViewing;
    private View Comment;
    private View HomeWorkrReport;
    private View CustomerService;
    private TextView QuestionText;
    private TextView ChangeCourseLayout_Tv;
    private TextView ChangeCourse_Reminder;
    private View MyCourseDetailAct_Comment;//评价
    private TextView MyCourseDetailAct_CommentTv;
    private View MyCourseDetailAct_TeacherLayout;//点击老师头像
    private TextView MyCourseDetailAct_DownLoading_ProgreesFlag;
    private ImageView MyCourseDetailAct_TeacherLayoutBtn;
    private TextView Undo_Flag;//作业状态
    private ImageView MyCourseDetailAct_DownLoading_Flag;

    /**
     * Built in updateUI from the time range, grade and usually subject, and handed to the
     * change-course screen as course_info.
     */
    private String courseInfo;//课程信息
    /**
     * Decides course_type 1 or 2 in the detail request, hides the contact-teacher entry, disables
     * the teacher layout click and sends the change button to the drop flow instead of the change
     * screen.
     */
    private boolean isClassCourse;//是否是班课

    private MyCourseDetailBean mDetialBean;

    /**
     * Passed as media_type to PlayVideoActivity for an ended course (live_status 2).
     */
    private static final String mediaType_record = "videoondemand";
    /**
     * Passed as media_type to PlayVideoActivity while the course is live (live_status 1).
     */
    private static final String mediaType_living = "live_stream";

    /**
     * Created on the first offline-viewing tap and reused afterwards.
     */
    private CourseDownloadDialog mDowloadDialog;
    /**
     * Folder for downloaded recordings, set in onCreate to the app's local path plus "classlive";
     * used for new downloads and for looking up stored state.
     */
    private String liveDownloadPath;//下载路径
    private BreakpointDownloadUtils mDownloadUtils;

    /**
     * Latest progress for the board URL; null until a progress or cancel callback or the
     * stored-state lookup fills it, and updateProgress writes no percentage while it is null.
     */
    private BreakpointDownloadUtils.DownloadProgressBean boardBean;
    /**
     * Latest progress for the camera URL; only needed when the bean has a camera URL.
     */
    private BreakpointDownloadUtils.DownloadProgressBean cameraBean;
    /**
     * True while a detail request is in flight, so onResume does not send a second one; cleared in
     * the reply whether it succeeds or fails.
     */
    private boolean bGetDetail = false;
    /**
     * Starts as DOWNLOAD_NULL; changed only through setDownloadState, except that the dialog reads
     * it directly to choose what to show.
     */
    private BreakpointDownloadUtils.DownloadState mDownloadState = BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL;
    /**
     * Local file of the finished board recording, set by the result callback or restored from
     * stored state; checkFinish needs it and the delete action clears it.
     */
    private String boardLocalPath = null;
    /**
     * Local file of the finished camera recording; may stay null for a course with no camera URL,
     * and is then passed as null to the offline player.
     */
    private String cameraLocalPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        // The utility is shared, so this screen adds itself as a listener here and removes itself
        // in onDestroy.
        mDownloadUtils = BreakpointDownloadUtils.getInstance(this);
        mDownloadUtils.addDownloadListener(this);
        liveDownloadPath = FilePathUtil.getLocalPath(this) + File.separator + "classlive";
        // getData must run before initView, because initView reads isClassCourse to decide whether
        // the teacher layout is clickable.
        getData();
        // Views must be bound before the request, since the reply's updateUI writes straight into
        // them.
        initView();
        // The loading indicator is dismissed in the detail reply, on success or failure.
        showLoad();
        getClassDetailRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; while that first request is still pending
        // bGetDetail is true and nothing is sent again. On returning from a child screen the
        // details are fetched again so status changes show.
        if(!bGetDetail){
            getClassDetailRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Downloads may still be running, so the keep-screen-on flag set when they started is
        // released here.
        MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
        // Without this the shared utility would keep calling back into a destroyed activity.
        mDownloadUtils.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void onBreakpointDownloadResult(String url, String localPath) {
        // The shared utility reports every URL it handles, so only results for this bean's two
        // URLs are used, and nothing is done before details arrive.
        if (mDetialBean != null){
            if(url.equals(mDetialBean.record_url_board)){
                // An empty local path means the board download failed; the camera download is then
                // cancelled too, because playback waits for both files and half a download is of
                // no use.
                if(TextUtils.isEmpty(localPath)){
                    this.showMessage(R.string.tips_video_down_error);
                    mDownloadUtils.downloadCancel(mDetialBean.record_url_camera);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }else {
                    // Records the finished board file and lets checkFinish decide whether the
                    // whole download is done.
                    boardLocalPath = localPath;
                    checkFinish();
                }
            }else if(url.equals(mDetialBean.record_url_camera)){
                // Same failure handling for the camera file, cancelling the board download in
                // turn.
                if(TextUtils.isEmpty(localPath)){
                    this.showMessage(R.string.tips_video_down_error);
                    mDownloadUtils.downloadCancel(mDetialBean.record_url_board);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }else {
                    cameraLocalPath = localPath;
                    checkFinish();
                }
            }
        }
    }

    /**
     * A download counts as finished when every file the bean names is present: with an empty
     * camera URL only the board path is needed, otherwise both. For example, board finished and
     * camera still running leaves the state unchanged, and the second result callback then
     * completes it.
     */
    private void checkFinish(){
        MyCourseDetailBean bean = mDetialBean;
        if(bean != null){
            boolean finish = true;
            if(TextUtils.isEmpty(bean.record_url_camera)){
                if(TextUtils.isEmpty(boardLocalPath)){
                    finish = false;
                }
            }else {
                if(TextUtils.isEmpty(boardLocalPath) || TextUtils.isEmpty(cameraLocalPath)){
                    finish = false;
                }
            }
            // Switches to DOWNLOAD_FINISH, which shows the downloaded label and hides the icon,
            // and releases keep-screen-on now nothing is downloading.
            if(finish){
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
            }
        }
    }

    @Override
    public void onBreakpointDownloadProgress(BreakpointDownloadUtils.DownloadProgressBean bean) {
        // Progress for other URLs, or arriving before details exist, is dropped; matching progress
        // is stored per URL and redrawn.
        if(mDetialBean != null){
            if(bean.mDownloadUrl.equals(mDetialBean.record_url_board)){
                boardBean = bean;
                updateProgress();
            }else if(bean.mDownloadUrl.equals(mDetialBean.record_url_camera)){
                cameraBean = bean;
                updateProgress();
            }
        }
    }

    @Override
    public void onBreakpointDownloadCancel(BreakpointDownloadUtils.DownloadProgressBean bean) {
        // A cancel report stores the last progress and switches to DOWNLOAD_PAUSE. updateProgress
        // runs first, while the state may still be DOWNLOAD_ING, so the last percentage is drawn
        // before the pause label replaces it.
        if(mDetialBean != null){
            if(bean.mDownloadUrl.equals(mDetialBean.record_url_board)){
                boardBean = bean;
                updateProgress();
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            }else if(bean.mDownloadUrl.equals(mDetialBean.record_url_camera)){
                cameraBean = bean;
                updateProgress();
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            }
        }
    }

    /**
     * Repeated reports of the same state are ignored; cancelling both files sends two PAUSE
     * reports, but only the first repaints.
     */
    private void setDownloadState(BreakpointDownloadUtils.DownloadState downloadState){
        if(mDownloadState == downloadState){
            return;
        }
        mDownloadState = downloadState;
        updateDownloadState();
    }

    /**
     * Turns mDownloadState into the status label and icon; called from initView for the first
     * paint and from setDownloadState on every change.
     */
    private void updateDownloadState(){
        switch (mDownloadState){
            case DOWNLOAD_NULL:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText(R.string.str_not_download);
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            case DOWNLOAD_ING:
                // While downloading, the real percentage is shown when the progress beans allow;
                // otherwise "0%" stands in until the first progress callback arrives.
                boolean updated = updateProgress();
                if(!updated){
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText("0%");
                }
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                MyCourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downloading_icon);
                break;
            case DOWNLOAD_PAUSE:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText(R.string.str_suspend_download);
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                MyCourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downpause_icon);
                break;
            case DOWNLOAD_FINISH:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText(R.string.str_has_download);
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            // Any other state clears both the label and the icon.
            default:
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("");
                break;
        }
    }

    /**
     * Returns true only when it wrote a percentage, which happens only in DOWNLOAD_ING with the
     * needed beans present. With no camera URL the board bean's own percent is shown; otherwise
     * both beans are combined by the static getProgressPercent helper.
     */
    private boolean updateProgress(){
        if(mDetialBean != null && mDownloadState == BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING){
            if(TextUtils.isEmpty(mDetialBean.record_url_camera)){
                if(boardBean != null){
                    String percent = boardBean.getProgressPercent() + "%";
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText(percent);
                    return true;
                }
            }else {
                if(boardBean != null && cameraBean != null){
                    int percent = BreakpointDownloadUtils.DownloadProgressBean.getProgressPercent(boardBean,cameraBean);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText(percent + "%");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_details));
        setDefaultBack();
    }

    /**
     * Missing extras give course id 0, summary id 0 and a one-to-one course.
     */
    private void getData() {
        Intent intent = getIntent();
        course_id = intent.getIntExtra("courseId", 0);
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
        isClassCourse = intent.getBooleanExtra("is_class_course", false);
    }

    private void initView() {
        CourseName = findViewById(R.id.MyCourseDetailAct_CourseName);
        CourseInfo = findViewById(R.id.MyCourseDetailAct_CourseInfo);
        TeacherName = findViewById(R.id.MyCourseDetailAct_TeacherName);
        TeacherImg = findViewById(R.id.MyCourseDetailAct_TeacherImg);
        GoLiveBtn = findViewById(R.id.MyCourseDetailAct_GoLiveBtn);
        ContactTeacher = findViewById(R.id.MyCourseDetailAct_ContactTeacher);
        ChangeCourse = findViewById(R.id.MyCourseDetailAct_ChangeCourse);
        Question = findViewById(R.id.MyCourseDetailAct_Question);
        OfflineViewing = findViewById(R.id.MyCourseDetailAct_OfflineViewing);
        Comment = findViewById(R.id.MyCourseDetailAct_Comment);
        HomeWorkrReport = findViewById(R.id.MyCourseDetailAct_HomeWorkrReport);
        CustomerService = findViewById(R.id.MyCourseDetailAct_CustomerService);
        QuestionText = findViewById(R.id.MyCourseDetailAct_QuestionLayout_Tv);
        ChangeCourseLayout_Tv = findViewById(R.id.MyCourseDetailAct_ChangeCourseLayout_Tv);
        ChangeCourse_Reminder = findViewById(R.id.MyCourseDetailAct_ChangeCourse_Reminder);
        MyCourseDetailAct_Comment = findViewById(R.id.MyCourseDetailAct_Comment);
        MyCourseDetailAct_CommentTv = findViewById(R.id.MyCourseDetailAct_CommentTv);
        MyCourseDetailAct_TeacherLayout = findViewById(R.id.MyCourseDetailAct_TeacherLayout);
        MyCourseDetailAct_DownLoading_ProgreesFlag = findViewById(R.id.MyCourseDetailAct_DownLoading_ProgreesFlag);
        MyCourseDetailAct_TeacherLayoutBtn = findViewById(R.id.MyCourseDetailAct_TeacherLayoutBtn);
        Undo_Flag = findViewById(R.id.MyCourseDetailAct_HomeWorkr_Undo_Flag);
        MyCourseDetailAct_DownLoading_Flag = findViewById(R.id.MyCourseDetailAct_DownLoading_Flag);

        // One shared listener serves every clickable view and branches on the view id.
        GoLiveBtn.setOnClickListener(unDoubleClickListenerEx);
        ContactTeacher.setOnClickListener(unDoubleClickListenerEx);
        ChangeCourse.setOnClickListener(unDoubleClickListenerEx);
        Question.setOnClickListener(unDoubleClickListenerEx);
        OfflineViewing.setOnClickListener(unDoubleClickListenerEx);
        Comment.setOnClickListener(unDoubleClickListenerEx);
        HomeWorkrReport.setOnClickListener(unDoubleClickListenerEx);
        CustomerService.setOnClickListener(unDoubleClickListenerEx);
        MyCourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        ContactTeacher.setOnClickListener(unDoubleClickListenerEx);
        ChangeCourse.setOnClickListener(unDoubleClickListenerEx);

        // Class courses have no teacher detail page here, so the layout's listener is removed;
        // updateUI also hides its arrow.
        if (isClassCourse) {
            MyCourseDetailAct_TeacherLayout.setOnClickListener(null);
        } else {
            MyCourseDetailAct_TeacherLayout.setOnClickListener(unDoubleClickListenerEx);//老师信息
        }
        // First paint with DOWNLOAD_NULL shows "not downloaded" until the stored state is loaded
        // after the first detail reply.
        updateDownloadState();
    }

    /**
     * Every branch except customer service needs mDetialBean, so taps made before the details
     * arrive are ignored.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.MyCourseDetailAct_TeacherLayout://老师信息
                    if (mDetialBean != null) {
                        Intent intent = new Intent(CourseDetailsActivity.this, TeacherDetailAcitivty.class);
                        intent.putExtra("oto_course_id", course_summary_id);
                        intent.putExtra("course_name", mDetialBean.course_name);
                        intent.putExtra("type", 2);
                        intent.putExtra("teacher_id", mDetialBean.teacher_id);
                        intent.putExtra("teacher_uid", mDetialBean.teacher_uid);
                        startActivity(intent);
                    }
                    break;
                case R.id.MyCourseDetailAct_GoLiveBtn://直播和回看
                    if (mDetialBean != null) {
                        // Status 1 opens the live stream and 2 the recorded replay, with the same
                        // extras apart from media_type. Status 0 does nothing here, and updateUI
                        // disables the button in that state anyway.
                        switch (mDetialBean.live_status) {
                            case 1:
                                // A non-empty record_msg blocks playback and is shown to the user
                                // instead.
                                if(TextUtils.isEmpty(mDetialBean.record_msg)){
                                    Intent intent1 = new Intent(CourseDetailsActivity.this, PlayVideoActivity.class);
                                    intent1.putExtra("course_name", mDetialBean.course_name);
                                    intent1.putExtra("teacher_name", mDetialBean.teacher_name);
                                    intent1.putExtra("media_type", mediaType_living);
                                    intent1.putExtra("live_id", mDetialBean.live_id);
                                    // one_to_one is simply the inverse of isClassCourse.
                                    intent1.putExtra("one_to_one", !isClassCourse);
                                    intent1.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                                    startActivity(intent1);
                                }else {
                                    showMessage(mDetialBean.record_msg);
                                }
                                break;
                            case 2:
                                if(TextUtils.isEmpty(mDetialBean.record_msg)){
                                    Intent intent = new Intent(CourseDetailsActivity.this, PlayVideoActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                    intent.putExtra("media_type", mediaType_record);
                                    intent.putExtra("live_id", mDetialBean.live_id);
                                    intent.putExtra("one_to_one", !isClassCourse);
                                    intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                                    startActivity(intent);
                                }else {
                                    showMessage(mDetialBean.record_msg);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.MyCourseDetailAct_ContactTeacher://联系老师
                    if (mDetialBean != null) {
                        mHostInterface.goUserCenterActivity(CourseDetailsActivity.this, mDetialBean.teacher_uid);
                    }
                    break;
                case R.id.MyCourseDetailAct_ChangeCourse://申请变更课程or申请退课
                    if (mDetialBean != null) {
                        // Class courses first ask the server how much can be refunded, in
                        // getDropCourseInfo. One-to-one courses open the change screen directly
                        // with request code 273; onActivityResult looks only at the result code,
                        // so only a 274 result from it would close this screen.
                        if (isClassCourse) {
                            getDropCourseInfo();//退课动作
                        } else {
                            Intent intent = new Intent(CourseDetailsActivity.this, ChangeAndExitCouseActivity.class);
                            intent.putExtra("change_status", mDetialBean.change_status);
                            intent.putExtra("course_summary_id", course_summary_id);
                            intent.putExtra("course_name", mDetialBean.course_name);
                            intent.putExtra("course_info", courseInfo);
                            intent.putExtra("course_price", mDetialBean.price);
                            intent.putExtra("is_class_course", isClassCourse);
                            // start_time is formatted to text here because the change screen
                            // receives it as beginTime.
                            intent.putExtra("beginTime", MyDateUtils.formatDateTime(mDetialBean.start_time));
                            intent.putExtra("teacher_id", mDetialBean.teacher_id);
                            intent.putExtra("course_id", course_id);
                            startActivityForResult(intent, 273);
                        }
                    }
                    break;
                case R.id.MyCourseDetailAct_Question://如何上课
                    if (mDetialBean != null) {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = mDetialBean.how_to_learn_url;
                        WebViewActivity.webActivity(CourseDetailsActivity.this,data);
                    }
                    break;
                case R.id.MyCourseDetailAct_OfflineViewing://离线观看
                    if (mDetialBean != null) {
                        // record_msg blocks offline viewing just as it blocks playback.
                        if(TextUtils.isEmpty(mDetialBean.record_msg)){
                            if(mDowloadDialog == null){
                                mDowloadDialog = new CourseDownloadDialog(CourseDetailsActivity.this,CourseDetailsActivity.this);
                            }
                            // The dialog gets the current state and bean; its buttons come back as
                            // onCourseDownloadClick and onCourseDownloadDelete.
                            mDowloadDialog.show(mDownloadState,mDetialBean);
                        } else {
                            showMessage(mDetialBean.record_msg);
                        }
                    }
                    break;
                case R.id.MyCourseDetailAct_Comment://评价
                    if (mDetialBean != null) {
                        Intent intent = new Intent(CourseDetailsActivity.this, CommentActivity.class);
                        CourseCommentIntentData intentData = new CourseCommentIntentData();
                        intentData.course_id = course_id;
                        // Class courses send course_type 1 with to1_course_id 0, and one-to-one
                        // courses send type 2 with the course id repeated as to1_course_id; the
                        // type numbers match those of the detail request.
                        if (isClassCourse) {
                            intentData.course_type = 1;
                            intentData.course_summary_id = course_summary_id;
                            intentData.to1_course_id = 0;
                        } else {
                            intentData.course_type = 2;
                            intentData.course_summary_id = course_summary_id;
                            intentData.to1_course_id = course_id;
                        }
                        intentData.teacher_id = mDetialBean.teacher_id;
                        // rate is -1 when not yet rated, as updateUI shows; the value is passed on
                        // unchanged as a float.
                        intentData.comment_rate = (float) mDetialBean.rate;
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                    break;
                case R.id.MyCourseDetailAct_HomeWorkrReport://作业和报告
                    if (mDetialBean != null) {
                        // undo_course 0 means the teacher has not opened this feature; updateUI
                        // shows no homework flag in that case.
                        if (mDetialBean.undo_course == 0) {
                            showMessage(R.string.tips_teacher_not_open_function);
                        } else {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            // homeclasstest is taken as a path inside the app's assets and loaded
                            // through the android_asset file URL.
                            data.url = "file:///android_asset/" + mDetialBean.homeclasstest;
                            data.title = mDetialBean.title;
                            WebViewActivity.webActivity(CourseDetailsActivity.this,data);
                        }
                    }
                    break;
                case R.id.MyCourseDetailAct_CustomerService://客服
                    TelUtils.dialServiceTel(CourseDetailsActivity.this);
                    break;
            }
        }
    };


    /**
     * Repaints the whole screen from mDetialBean and runs after each successful detail reply, so
     * it must also reset views that an earlier status had shown.
     */
    private void updateUI() {
        if (mDetialBean == null) {
            return;
        }
        CourseName.setText(mDetialBean.course_name);
        // For example a time string, then " Grade 3 Math" for a normal course; coursetype 3
        // appends only the grade.
        courseInfo = LiveDateUtils.getCourseDetailTimeString(CourseDetailsActivity.this, mDetialBean.start_time, mDetialBean.end_time);//时间
        if (mDetialBean.coursetype == 3) {
            courseInfo += " " + mDetialBean.grade_name;
        } else {
            courseInfo += " " + mDetialBean.grade_name + " " + mDetialBean.subject_name;
        }
        CourseInfo.setText(courseInfo);
        //老师头像
        String teacher_img_thumbnail = mDetialBean.teacher_img_thumbnail;
        if (TextUtils.isEmpty(teacher_img_thumbnail)) {
            TeacherImg.setImageResource(R.drawable.default_head);
        } else if (!teacher_img_thumbnail.equals(TeacherImg.getTag())) {
            TeacherImg.setTag(teacher_img_thumbnail);
            FileCacheForImage.DownloadImage(teacher_img_thumbnail, TeacherImg, new FileCacheForImage.SimpleDownCaCheListener(getResources().getDrawable(R.drawable.default_head)));
        }

        TeacherName.setText(mDetialBean.teacher_name);
        // Class courses hide both the contact entry and the teacher arrow; one-to-one courses show
        // them again, as a refresh must undo any earlier state.
        if (isClassCourse) {//班课
            ContactTeacher.setVisibility(View.GONE);
            MyCourseDetailAct_TeacherLayoutBtn.setVisibility(View.GONE);
        } else {
            ContactTeacher.setVisibility(View.VISIBLE);
            MyCourseDetailAct_TeacherLayoutBtn.setVisibility(View.VISIBLE);
        }

        GoLiveBtn.setVisibility(View.VISIBLE);
        // Status 0 is a preview with the button disabled and the change entry shown; 1 is live
        // with the button enabled to enter; 2 is ended, showing replay, offline viewing, comment
        // and homework entries.
        switch (mDetialBean.live_status) {
            case 0://预告
                GoLiveBtn.setText(R.string.wait_start_course);
                GoLiveBtn.setEnabled(false);
                QuestionText.setText(R.string.str_how_attend_class);

                ChangeCourse.setVisibility(View.VISIBLE);
                OfflineViewing.setVisibility(View.GONE);
                Question.setVisibility(View.VISIBLE);
                Comment.setVisibility(View.GONE);
                HomeWorkrReport.setVisibility(View.GONE);
                CustomerService.setVisibility(View.VISIBLE);

                if (isClassCourse) {//班课
                    ChangeCourseLayout_Tv.setText(R.string.str_i_drop_class);
                } else {
                    ChangeCourseLayout_Tv.setText(getString(R.string.change_info));
                }

                // change_status 1 and 2 show reminders that a change or a drop request is pending;
                // any other value clears the reminder.
                switch (mDetialBean.change_status) {
                    case 1:
                        ChangeCourse_Reminder.setText(R.string.str_course_in_modify);
                        break;
                    case 2:
                        ChangeCourse_Reminder.setText(R.string.str_course_in_drop);
                        break;
                    default:
                        ChangeCourse_Reminder.setText("");
                        break;
                }
                break;
            case 1://直播中
                GoLiveBtn.setText(R.string.str_enter_live);
                GoLiveBtn.setEnabled(true);
                QuestionText.setText(R.string.str_how_attend_class);

                ChangeCourse.setVisibility(View.GONE);
                OfflineViewing.setVisibility(View.GONE);
                Question.setVisibility(View.VISIBLE);
                Comment.setVisibility(View.GONE);
                HomeWorkrReport.setVisibility(View.GONE);
                CustomerService.setVisibility(View.VISIBLE);
                ChangeCourse_Reminder.setText("");
                break;
            case 2://已结束
                GoLiveBtn.setText(R.string.str_see_replay);
                GoLiveBtn.setEnabled(true);

                ChangeCourse.setVisibility(View.GONE);
                OfflineViewing.setVisibility(View.VISIBLE);
                Question.setVisibility(View.GONE);
                Comment.setVisibility(View.VISIBLE);
                HomeWorkrReport.setVisibility(View.VISIBLE);
                CustomerService.setVisibility(View.VISIBLE);

                // rate -1 means no rating yet; any other value counts as already rated.
                if (mDetialBean.rate != -1) {//评价状态
                    MyCourseDetailAct_CommentTv.setText(R.string.have_evaluation);
                } else {
                    MyCourseDetailAct_CommentTv.setText(R.string.not_evaluation);
                }
                // undo_course 1 shows "not complete", 0 shows nothing, and any other value shows
                // "complete".
                switch (mDetialBean.undo_course) {//作业状态
                    case 1:
                        Undo_Flag.setText(R.string.str_not_complete);
                        break;
                    case 0:
                        Undo_Flag.setText("");
                        break;
                    default:
                        Undo_Flag.setText(R.string.str_has_complete);
                        break;
                }

                ChangeCourse_Reminder.setText("");
                break;
            // An unknown status leaves the button visible with whatever text and enabled state it
            // had before.
            default:
                break;
        }
    }

    /**
     * Asks the server how much of a class course can be refunded and then opens one of two drop
     * screens based on the answer.
     */
    private void getDropCourseInfo() {//退课
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_sammry_id", course_summary_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The indicator is dismissed first thing in the reply, before the result is checked.
        showLoad();
        mHostInterface.startTcp(this, 25, 57, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        // optDouble returns NaN for a missing field, and NaN never equals
                        // anything, not even itself; a reply missing these fields therefore skips
                        // the "nothing refundable" message and takes the partial-refund path.
                        double total_price = jsonObject.optDouble("total_price");//待退课程课时额度
                        double total_score = jsonObject.optDouble("total_score");//待退课程课时
                        double refund_price = jsonObject.optDouble("refund_price");//预估退课课时额度
                        double refund_score = jsonObject.optDouble("refund_score");//预估退课课时

                        // Nothing refundable: only a message is shown and no screen opens.
                        if (refund_price == 0 && refund_score == 0) {
                            showMessage(R.string.tips_no_drop_course);
                        } else {
                            if (isClassCourse) {//班课
                                // Exact double equality picks the screen. With total 200 and 4, a
                                // refund of 200 and 4 opens the full-drop apply screen, while a
                                // refund of 100 and 2 opens the partial screen with all four
                                // amounts.
                                if ((total_price == refund_price && total_score == refund_score)) {//只有全部退款才显示申请界面
                                    Intent intent = new Intent(CourseDetailsActivity.this, ApplyDropOutClassActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("course_info", CourseInfo.getText().toString());
                                    intent.putExtra("price", mDetialBean.price);
                                    intent.putExtra("course_summary_id", course_summary_id);
                                    intent.putExtra("is_class_course", isClassCourse);
                                    intent.putExtra("change_status", mDetialBean.change_status);
                                    // Both drop screens use request code 274, and a 274 result
                                    // closes this screen in onActivityResult.
                                    startActivityForResult(intent, 274);
                                } else {
                                    Intent intent = new Intent(CourseDetailsActivity.this, NeedDropOutClassActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("course_info", CourseInfo.getText().toString());
                                    intent.putExtra("price", mDetialBean.price);
                                    intent.putExtra("course_summary_id", course_summary_id);
                                    intent.putExtra("time_span", mDetialBean.time_span);
                                    intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                    intent.putExtra("total_price", jsonObject.optDouble("total_price"));
                                    intent.putExtra("total_score", jsonObject.optDouble("total_score"));
                                    intent.putExtra("refund_price", jsonObject.optDouble("refund_price"));
                                    intent.putExtra("refund_score", jsonObject.optDouble("refund_score"));
                                    intent.putExtra("is_class_course", isClassCourse);
                                    intent.putExtra("change_status", mDetialBean.change_status);
                                    startActivityForResult(intent, 274);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On failure the reply's content is shown as the error message.
                    showMessage(result.getContent());
                }
            }
        });
    }

    /**
     * Fetches the detail for this course session and rebuilds the bean and the screen from the
     * reply.
     */
    private void getClassDetailRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_id", course_id);
            object.put("to1_time_id", course_summary_id);
            // 1 for a class course, 2 for one-to-one, taken from the launching intent.
            object.put("course_type", isClassCourse ? 1 : 2);//班课或1对1
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before sending so an onResume during the request does not send another one.
        bGetDetail = true;
        mHostInterface.startTcp(this, 25, 59, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                bGetDetail = false;
                dismissLoad();
                if (result.isSuccessed()) {
                    // A successful but empty reply means the course is withdrawn from sale, so the
                    // screen closes with a message.
                    if(TextUtils.isEmpty(result.getContent())){
                        showMessage(R.string.tips_course_withdraw_from_sale);
                        finish();
                        return;
                    }
                    try {
                        final JSONObject jsonObject = new JSONObject(result.getContent());
                        // A uid of 0 in the reply means the course does not exist, and the screen
                        // closes.
                        if (jsonObject.optInt("uid") == 0) {//就是无此课
                            finish();
                        }
                        // Only the first reply loads stored download state, so a later refresh
                        // does not overwrite live progress. The Runnable is posted rather than
                        // run, so it runs after this callback has assigned mDetialBean below and
                        // can read the recording URLs.
                        if (mDetialBean == null) {
                            new  Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                        if (mDetialBean != null) {
                                            BreakpointDownloadUtils.getInstance(CourseDetailsActivity.this).getDownloadState(liveDownloadPath,
                                                    new BreakpointDownloadUtils.onGetDownloadStateListener() {
                                                        @Override
                                                        public void onGetDownloadState(BreakpointDownloadUtils.DownloadState downloadState, Map<String, BreakpointDownloadUtils.DownloadProgressBean> downloadProgressBeans, Map<String, String> localPath) {
                                                            // Progress and local paths are restored only for
                                                            // URLs the bean actually has; a missing entry in the
                                                            // maps leaves the field null.
                                                            if (!TextUtils.isEmpty(mDetialBean.record_url_board)) {
                                                                boardBean = downloadProgressBeans.get(mDetialBean.record_url_board);
                                                                boardLocalPath = localPath.get(mDetialBean.record_url_board);
                                                            }
                                                            if (!TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                                                                cameraBean = downloadProgressBeans.get(mDetialBean.record_url_camera);
                                                                cameraLocalPath = localPath.get(mDetialBean.record_url_camera);
                                                            }
                                                            // The stored state, such as paused or finished, is
                                                            // applied through setDownloadState so the label
                                                            // repaints.
                                                            setDownloadState(downloadState);
                                                        }
                                                    }, mDetialBean.record_url_board, mDetialBean.record_url_camera);
                                        }
                                }
                            });
                        }
                        // The bean is replaced on every reply; download callbacks then match
                        // against the new bean's URLs.
                        mDetialBean = new MyCourseDetailBean(jsonObject);
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed refresh after details are already shown is silent and keeps the old
                    // data; only a failed first load shows the error.
                    if(mDetialBean == null) {
                        showMessage(result.getContent());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes result 274 on to this screen's caller and closes, so the course list can react to
        // the drop.
        if (resultCode == 274) {
            setResult(274);
            finish();
        }
    }

    @Override
    public void onCourseDownloadClick() {
        if(mDetialBean == null){
            return;
        }
        switch (mDownloadState){
            case DOWNLOAD_NULL:
                // With neither URL present the recording failed, and no download starts.
                if(TextUtils.isEmpty(mDetialBean.record_url_board) && TextUtils.isEmpty(mDetialBean.record_url_camera)){
                    showMessage(R.string.tips_live_recording_fail);
                    return;
                }
                mDownloadUtils.downloadFile(liveDownloadPath,mDetialBean.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath,mDetialBean.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                // The screen is kept on while downloading; pause, finish, a failed file and
                // onDestroy all release it.
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_ING:
                mDownloadUtils.downloadCancel(mDetialBean.record_url_board);
                mDownloadUtils.downloadCancel(mDetialBean.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                break;
            case DOWNLOAD_PAUSE:
                mDownloadUtils.downloadFile(liveDownloadPath,mDetialBean.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath,mDetialBean.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_FINISH:
                // Both local paths go to the offline player; the camera path is null for a
                // board-only recording.
                Intent intent = new Intent(this, OutLinePlayActivity.class);
                intent.putExtra("outline_broad", boardLocalPath);
                intent.putExtra("outline_head", cameraLocalPath);
                intent.putExtra("live_id", mDetialBean.live_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCourseDownloadDelete() {

        CommonDialog.Build(this).setMessage(getString(R.string.tips_del_the_video))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(boardLocalPath)){
                            File file = new File(boardLocalPath);
                            file.delete();
                            boardLocalPath = null;
                        }
                        if(!TextUtils.isEmpty(cameraLocalPath)){
                            File file = new File(cameraLocalPath);
                            file.delete();
                            cameraLocalPath = null;
                        }
                        // Progress beans are cleared too, so a later download starts from "0%"
                        // instead of showing the old percentage.
                        boardBean = null;
                        cameraBean = null;
                        showMessage(R.string.tips_video_has_del);
                        // Back to the "not downloaded" label, so the next download tap starts a
                        // fresh download of both files.
                        setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL);
                    }
                }).showconfirm();
    }

}

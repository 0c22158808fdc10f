/*
 * Shows one course's details and handles replay, comments, web pages and offline download of the
 * course's board and camera recordings. onCreate reads the intent extras, binds the views and
 * sends a TCP detail request. Each successful response rebuilds mDetailResult and refills the
 * views through updateUI. On the first load, a posted runnable also queries any saved download
 * state. Download callbacks are matched by URL and fill boardBean/cameraBean and the local paths,
 * while mDownloadState, changed through setDownloadState, drives the status label. The download
 * dialog calls back into onCourseDownloadClick and onCourseDownloadDelete to start, pause, resume,
 * play or delete, and the listener registered in onCreate is removed in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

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
import java.text.DecimalFormat;
import java.util.Locale;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCourseCenterDetailResultBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.LookCourseCommentActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.PurchaseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Serves both as the download listener registered on the shared BreakpointDownloadUtils and as the
 * click listener of CourseDownloadDialog, so all download control and feedback passes through this
 * activity.
 */
public class EduCenterCourseDetailActivity extends BaseTitleActivity implements BreakpointDownloadUtils.onBreakpointDownloadListener, CourseDownloadDialog.onCourseDownloadClickListener {

    private View EduCenter_CourseDetailAct_Question, EduCenter_CourseDetailAct_OfflineViewing, EduCenter_CourseDetailAct_Comment, EduCenter_CourseDetailAct_HomeWorkrReport, EduCenter_CourseDetailAct_ContactStudent;
    private TextView EduCenter_CourseDetailAct_CourseName;
    private TextView EduCenter_CourseDetailAct_CourseInfo;
    private Button EduCenter_CourseDetailAct_GoLiveBtn;
    private TextView UndoFlag, EduCenter_CourseDetailAct_Price, EduCenter_CourseDetailAct_CourseGradeInfo, EduCenter_CourseDetailAct_CommentTv, EduCenterDetailAct_DownLoading_ProgreesFlag;
    /**
     * Prints at most two decimals and drops trailing zeros, using DecimalFormat's default
     * half-even rounding: 12.5 gives "12.5", 12.0 gives "12" and 9.999 gives "10".
     */
    private DecimalFormat priceDf = new DecimalFormat("#.##");
    private ImageView EduCenter_CourseDetailAct_DownLoading_Flag,ArrowRight;

    private CourseDownloadDialog mDowloadDialog;
    private BreakpointDownloadUtils mDownloadUtils;

    /**
     * Read from the intent extras in getData, defaulting to 0, and sent unchanged in the detail
     * request and in the intents this screen starts.
     */
    private int course_id,course_summary_id;// 课程id、课程摘要id
    /**
     * Null until the first successful response parses, and most handlers do nothing while it is
     * null, because every URL and status they need comes from it.
     */
    private EduCourseCenterDetailResultBean mDetailResult;
    /**
     * True while a detail request is pending. onCreate's request sets it, so the onResume that
     * follows onCreate skips a second request; later resumes refetch once the reply has cleared
     * it.
     */
    private boolean bGetData = false;
    /**
     * Picks course_type 1 (class) or 2 in the request and the intents, and hides the
     * contact-student row for class courses.
     */
    private boolean isClassCourse;
    /**
     * Starts at DOWNLOAD_NULL and is changed only through setDownloadState, which also redraws the
     * label.
     */
    private BreakpointDownloadUtils.DownloadState mDownloadState = BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL;
    /**
     * Absolute paths of finished recordings. Download counts as finished when the board path is
     * set, plus the camera path whenever a camera URL exists.
     */
    private String boardLocalPath = null, cameraLocalPath = null;
    /**
     * Latest progress snapshots per stream, used by updateProgress to compute the percentage
     * label.
     */
    private BreakpointDownloadUtils.DownloadProgressBean boardBean, cameraBean;
    /**
     * Download directory, the "classlive" folder under the app's local path, passed to every
     * downloadFile and getDownloadState call.
     */
    private String liveDownloadPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_course_detail);

        // Registers on the shared instance so progress, result and cancel callbacks for this
        // course's URLs reach this screen; onDestroy removes the registration.
        mDownloadUtils = BreakpointDownloadUtils.getInstance(this);
        mDownloadUtils.addDownloadListener(this);
        liveDownloadPath = FilePathUtil.getLocalPath(this) + File.separator + "classlive";// 获取下载路径
        // getData must run before the request so the ids are set, and initView before it so the
        // views that the callbacks and updateDownloadState touch are bound.
        getData();
        initView();
        // The loading indicator is dismissed in the response callback, whether it succeeds or
        // fails.
        this.showLoad();
        getEduCenterClassDetailRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on return to the screen only when no request is pending, so a resume while the
        // first request is in flight sends nothing extra.
        if (!bGetData) {
            getEduCenterClassDetailRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag that starting or resuming a download sets on this label.
        EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
        // Stops callbacks reaching a destroyed activity whose views are gone.
        mDownloadUtils.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void onBreakpointDownloadResult(String url, String local_path) {
        // Ignored until details load, because the URLs to match against come from mDetailResult.
        if (mDetailResult != null) {
            if (url.equals(mDetailResult.record_url_board)) {
                if (TextUtils.isEmpty(local_path)) {
                    showMessage(R.string.tips_video_down_error);
                    mDownloadUtils.downloadCancel(mDetailResult.record_url_camera);//取消后边的下载
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                    return;
                } else {
                    // Stores the board file path, then checkFinish decides whether both required
                    // files are now present.
                    boardLocalPath = local_path;
                    checkFinish();
                }
            } else if (url.equals(mDetailResult.record_url_camera)) {
                if (TextUtils.isEmpty(local_path)) {
                    showMessage(R.string.tips_video_down_error);
                    mDownloadUtils.downloadCancel(mDetailResult.record_url_board);//取消后边的下载
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                    return;
                } else {
                    cameraLocalPath = local_path;
                    checkFinish();
                }
            }
        }
    }

    /**
     * Needs only the board path when there is no camera URL, and both paths otherwise. With both
     * URLs set, the first successful result leaves the state alone and the second switches it to
     * DOWNLOAD_FINISH.
     */
    private void checkFinish() {
        if (mDetailResult != null) {
            if (TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }
            } else {
                if (!TextUtils.isEmpty(boardLocalPath) && !TextUtils.isEmpty(cameraLocalPath)) {
                    setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }
            }
        }
    }

    @Override
    public void onBreakpointDownloadProgress(BreakpointDownloadUtils.DownloadProgressBean aData) {
        if (mDetailResult != null) {
            if (aData.mDownloadUrl.equals(mDetailResult.record_url_board)) {
                boardBean = aData;
                updateProgress();
            } else if (aData.mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                cameraBean = aData;
                updateProgress();
            }
        }
    }

    @Override
    public void onBreakpointDownloadCancel(BreakpointDownloadUtils.DownloadProgressBean aData) {
        if (mDetailResult != null) {
            if (aData.mDownloadUrl.equals(mDetailResult.record_url_board)) {
                boardBean = aData;
                updateProgress();
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            } else if (aData.mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                cameraBean = aData;
                updateProgress();
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            }
        }
    }

    /**
     * Binds every view. The price field uses the EduCenter_CourseDetailAct_Price2 id, and the
     * download label's initial text comes from the current state.
     */
    private void initView() {
        EduCenter_CourseDetailAct_CourseName = (TextView) this.findViewById(R.id.EduCenter_CourseDetailAct_CourseName);
        EduCenter_CourseDetailAct_CourseInfo = (TextView) this.findViewById(R.id.EduCenter_CourseDetailAct_CourseInfo);
        EduCenter_CourseDetailAct_GoLiveBtn = (Button) this.findViewById(R.id.EduCenter_CourseDetailAct_GoLiveBtn);
        EduCenter_CourseDetailAct_ContactStudent = this.findViewById(R.id.EduCenter_CourseDetailAct_ContactStudent);
        EduCenter_CourseDetailAct_Question = this.findViewById(R.id.EduCenter_CourseDetailAct_Question);
        EduCenter_CourseDetailAct_OfflineViewing = this.findViewById(R.id.EduCenter_CourseDetailAct_OfflineViewing);
        EduCenter_CourseDetailAct_Comment = this.findViewById(R.id.EduCenter_CourseDetailAct_Comment);
        EduCenter_CourseDetailAct_HomeWorkrReport = this.findViewById(R.id.EduCenter_CourseDetailAct_HomeWorkrReport);
        EduCenter_CourseDetailAct_Price = (TextView) this.findViewById(R.id.EduCenter_CourseDetailAct_Price2);
        EduCenter_CourseDetailAct_CourseGradeInfo = (TextView) this.findViewById(R.id.EduCenter_CourseDetailAct_CourseGradeInfo);
        EduCenter_CourseDetailAct_CommentTv = (TextView) this.findViewById(R.id.EduCenter_CourseDetailAct_CommentTv);
        EduCenterDetailAct_DownLoading_ProgreesFlag = (TextView) this.findViewById(R.id.EduCenterDetailAct_DownLoading_ProgreesFlag);
        UndoFlag = (TextView) this.findViewById(R.id.EduCenter_CourseDetailAct_HomeWorkr_UndoFlag);
        ArrowRight= (ImageView) this.findViewById(R.id.EduCenter_CourseDetailAct_ArrowRight);
        EduCenter_CourseDetailAct_DownLoading_Flag = (ImageView) this.findViewById(R.id.EduCenter_CourseDetailAct_DownLoading_Flag);

        // Every clickable row shares one listener that dispatches on the view id.
        this.findViewById(R.id.EduCenter_CourseDetailAct_TopBtn).setOnClickListener(unDoubleClickListenerEx);
        this.findViewById(R.id.EduCenter_CourseDetailAct_BuyInfo).setOnClickListener(unDoubleClickListenerEx);
        this.findViewById(R.id.EduCenter_CourseDetailAct_CustomerService).setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_GoLiveBtn.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_Question.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_OfflineViewing.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_HomeWorkrReport.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_ContactStudent.setOnClickListener(unDoubleClickListenerEx);

        // Draws the state before any data arrives, which at this point is DOWNLOAD_NULL and shows
        // the not-downloaded text.
        updateDownloadState();
    }

    private void getData() {
        Intent data = getIntent();
        // Missing extras leave the ids at 0 and isClassCourse false, which selects course_type 2
        // everywhere.
        course_id = data.getIntExtra("courseId", 0);
        isClassCourse = data.getBooleanExtra("is_class_course", false);
        course_summary_id = data.getIntExtra("course_summary_id", 0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_teaching_detail);
        setDefaultBack();
    }

    /**
     * Redraws only on a real change, so repeated calls with the same state, for example from each
     * cancel callback, do no work.
     */
    private void setDownloadState(BreakpointDownloadUtils.DownloadState aState) {
        if (mDownloadState != aState) {
            mDownloadState = aState;
            updateDownloadState();
        }
    }

    /**
     * Maps each state to the label text and the icon. For DOWNLOAD_ING the percentage comes from
     * updateProgress, falling back to "0%" until snapshots exist.
     */
    private void updateDownloadState() {
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText(R.string.str_not_download);
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            case DOWNLOAD_ING:
                boolean updated = updateProgress();
                if (!updated) {
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText("0%");
                }
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downloading_icon);
                break;
            case DOWNLOAD_PAUSE:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText(R.string.str_suspend_download);
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downpause_icon);
                break;
            case DOWNLOAD_FINISH:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText(R.string.str_has_download);
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            default:
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("");
                break;
        }
    }

    /**
     * Returns whether it wrote the label. Without a camera URL only the board snapshot is used.
     * Otherwise both snapshots are needed and combined by the two-argument getProgressPercent;
     * with a camera URL and only a board snapshot, it returns false and the caller shows "0%".
     */
    private boolean updateProgress() {
        if (mDetailResult == null || mDownloadState != BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING)
            return false;
        boolean bUpdated = false;
        if (TextUtils.isEmpty(mDetailResult.record_url_camera)) {
            if (boardBean != null) {
                bUpdated = true;
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText(String.format(Locale.getDefault(), "%d%%", boardBean.getProgressPercent()));
            }
        } else if (boardBean != null && cameraBean != null) {
            bUpdated = true;
            int total = BreakpointDownloadUtils.DownloadProgressBean.getProgressPercent(boardBean, cameraBean);
            EduCenterDetailAct_DownLoading_ProgreesFlag.setText(String.format(Locale.getDefault(), "%d%%", total));
        }
        return bUpdated;
    }

    /**
     * Called after each successful response. Views not touched by a branch keep their layout or
     * earlier values.
     */
    private void updateUI() {
        if (mDetailResult == null)
            return;
        EduCenter_CourseDetailAct_CourseName.setText(mDetailResult.name);
        String content = LiveDateUtils.getCourseDetailTimeString(this, mDetailResult.begintime, mDetailResult.endtime);
        EduCenter_CourseDetailAct_CourseInfo.setText(content);
        // Class courses hide the contact-student row and its arrow; other courses show both.
        if (isClassCourse) {
            EduCenter_CourseDetailAct_ContactStudent.setVisibility(View.GONE);
            ArrowRight.setVisibility(View.INVISIBLE);
        } else {
            EduCenter_CourseDetailAct_ContactStudent.setVisibility(View.VISIBLE);
            ArrowRight.setVisibility(View.VISIBLE);
        }

        // Status 0 or 1 hides the offline, comment and homework rows, shows the question row and
        // disables the button with a reminder text. Status 2 reverses this and enables replay. Any
        // other value leaves these views as they were.
        switch (mDetailResult.live_status) {
            case 0:
            case 1:
                EduCenter_CourseDetailAct_OfflineViewing.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_Comment.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_HomeWorkrReport.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_Question.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_GoLiveBtn.setEnabled(false);
                EduCenter_CourseDetailAct_GoLiveBtn.setText(getString(R.string.teach_way_reminder));
                break;
            case 2:
                EduCenter_CourseDetailAct_OfflineViewing.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_Comment.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_HomeWorkrReport.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_Question.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_GoLiveBtn.setEnabled(true);
                EduCenter_CourseDetailAct_GoLiveBtn.setText(R.string.str_see_replay);
                break;
        }
        // The price goes through priceDf before being placed in the money-sign string; a price of
        // 30.0 becomes "30" inside that string.
        String priceStr = getString(R.string.str_char_money_sign_with_count, priceDf.format(mDetailResult.price));
        // Course type 3 shows a per-lesson price and the grade only. Other types show the plain
        // price and grade, subject and purchase count.
        if (mDetailResult.coursetype==3)
        {
            EduCenter_CourseDetailAct_Price.setText(getString(R.string.prise_s_each_course, priceStr));
            EduCenter_CourseDetailAct_CourseGradeInfo.setText(mDetailResult.grade_name);
        }else {
            EduCenter_CourseDetailAct_Price.setText(priceStr);
            EduCenter_CourseDetailAct_CourseGradeInfo.setText(String.format("%s%s %s", mDetailResult.grade_name,mDetailResult.subject_name, getString(R.string.count_person_buy, mDetailResult.salevolume)));
        }
        // A negative applause_rate leaves the comment text unchanged.
        if (mDetailResult.applause_rate >= 0) {
            EduCenter_CourseDetailAct_CommentTv.setText(getString(R.string.applause_rate_percent, MyTextUtil.double2TwoDecimalDouble(mDetailResult.applause_rate)));
            EduCenter_CourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        }

        // undo_course 0 shows nothing, 1 shows the not-assigned text and any other value shows the
        // assigned text.
        switch (mDetailResult.undo_course){
            case 0:
                UndoFlag.setText("");
                break;
            case 1:
                UndoFlag.setText(R.string.str_not_assignment);
                break;
            default:
                UndoFlag.setText(R.string.str_have_assignment);
                break;
        }
    }

    private void getEduCenterClassDetailRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("course_id", course_id);
            // Class courses send course_type 1 and all others 2, matching the values used in the
            // purchase and comment intents.
            object.put("course_type", isClassCourse ? 1 : 2);
            object.put("course_summary_id",course_summary_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before sending so onResume won't start a duplicate request while this one is
        // outstanding.
        bGetData = true;
        HostImpl.getHostInterface(this).startTcp(this, 25, 60, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Cleared on every reply, success or failure, so the next onResume refetches.
                bGetData = false;
                EduCenterCourseDetailActivity.this.dismissLoad();
                if (result.isSuccessed()) {
                    // An empty successful body means the course is no longer offered, so a tip is
                    // shown and the screen closes.
                    if (TextUtils.isEmpty(result.getContent())) {//无该课程直接返回
                        showMessage(R.string.tips_course_withdraw_from_sale);
                        finish();
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // Only on the first load is the saved download state queried. The runnable
                        // is posted, so it runs after the bean below has been assigned. If parsing
                        // throws, mDetailResult stays null and the runnable does nothing.
                        if (mDetailResult == null) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDetailResult != null) {
                                        BreakpointDownloadUtils.getInstance(EduCenterCourseDetailActivity.this).getDownloadState(liveDownloadPath, new BreakpointDownloadUtils.onGetDownloadStateListener() {
                                            @Override
                                            public void onGetDownloadState(BreakpointDownloadUtils.DownloadState aState, Map<String, BreakpointDownloadUtils.DownloadProgressBean> map, Map<String, String> listPath) {
                                                // Takes only the entries for this course's URLs. A
                                                // URL absent from the maps yields a null snapshot
                                                // and path, which later counts as not downloaded.
                                                if (!TextUtils.isEmpty(mDetailResult.record_url_board)) {
                                                    boardBean = map.get(mDetailResult.record_url_board);
                                                    boardLocalPath = listPath.get(mDetailResult.record_url_board);
                                                }
                                                if (!TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                                                    cameraBean = map.get(mDetailResult.record_url_camera);
                                                    cameraLocalPath = listPath.get(mDetailResult.record_url_camera);
                                                }
                                                // Restores the stored state; for DOWNLOAD_ING,
                                                // updateDownloadState then fills in the percentage
                                                // from the snapshots just read.
                                                setDownloadState(aState);
                                            }
                                        }, mDetailResult.record_url_board, mDetailResult.record_url_camera);
                                    }
                                }
                            });
                        }
                        // Replaced on every successful reply, so each refetch on resume refreshes
                        // the views.
                        mDetailResult = new EduCourseCenterDetailResultBean(object);
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failure message appears only while no data has loaded; a failed refresh
                    // keeps the old details and shows nothing.
                    if (mDetailResult == null)
                        showMessage(result.getContent());
                }
            }
        });
    }

    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.EduCenter_CourseDetailAct_BuyInfo: {// 购课信息
                    if (mDetailResult != null) {
                        // Passes the same course_type encoding as the detail request, together
                        // with the course id.
                        startActivity(new Intent(EduCenterCourseDetailActivity.this, PurchaseDetailsActivity.class).putExtra("course_type", isClassCourse ? 1 : 2).putExtra("course_id", course_id));
                    }
                    break;
                }
                case R.id.EduCenter_CourseDetailAct_CustomerService:
                    TelUtils.dialServiceTel(EduCenterCourseDetailActivity.this);
                    break;
                case R.id.EduCenter_CourseDetailAct_Comment: {
                    if (mDetailResult != null) {
                        Intent it = new Intent(EduCenterCourseDetailActivity.this, LookCourseCommentActivity.class);
                        CourseCommentIntentData mCommentData = new CourseCommentIntentData();

                        // course_id is always set. Class courses set it again, while other courses
                        // also copy the id into to1_course_id; both kinds carry course_summary_id.
                        mCommentData.course_id = course_id;
                        if (isClassCourse) {
                            mCommentData.course_type = 1;
                            mCommentData.course_summary_id=course_summary_id;
                            mCommentData.course_id = course_id;
                        } else {
                            mCommentData.course_type = 2;
                            mCommentData.course_summary_id=course_summary_id;
                            mCommentData.to1_course_id = course_id;
                        }
                        // Teacher id is read from the "teacher" shared-preference store under key
                        // "teacher_id".
                        mCommentData.teacher_id = FrameSharePreferenceUtil.getIntTosp(EduCenterCourseDetailActivity.this, "teacher", "teacher_id");
                        it.putExtra("IntentData", mCommentData);
                        startActivity(it);
                    }
                    break;
                }
                case R.id.EduCenter_CourseDetailAct_GoLiveBtn: {
                    // Replay opens only for status 2 with an empty record_msg; a non-empty
                    // record_msg is shown instead of playing.
                    if (mDetailResult != null && mDetailResult.live_status == 2) {//直播结束才允许放录像
                        if (TextUtils.isEmpty(mDetailResult.record_msg)) {
                            Intent intent = new Intent(EduCenterCourseDetailActivity.this, PlayVideoActivity.class);
                            intent.putExtra("course_name", mDetailResult.name);
                            intent.putExtra("teacher_name", mDetailResult.teacher_name);
                            intent.putExtra("media_type", "videoondemand");
                            intent.putExtra("live_id", mDetailResult.live_id);
                            // one_to_one is the inverse of isClassCourse, so a class course sends
                            // false.
                            boolean one_to_one = !isClassCourse;
                            intent.putExtra("one_to_one", one_to_one);
                            intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                            startActivity(intent);
                        } else {
                            showMessage(mDetailResult.record_msg);
                        }
                    }
                    break;
                }
                case R.id.EduCenter_CourseDetailAct_OfflineViewing: {
                    if (mDetailResult != null) {
                        if (TextUtils.isEmpty(mDetailResult.record_msg)) {
                            // The dialog is created once and reused; each show passes the current
                            // state and details so it can reflect them.
                            if (mDowloadDialog == null) {
                                mDowloadDialog = new CourseDownloadDialog(EduCenterCourseDetailActivity.this, EduCenterCourseDetailActivity.this);
                            }
                            mDowloadDialog.show(mDownloadState, mDetailResult);
                        } else {
                            showMessage(mDetailResult.record_msg);
                        }
                    }
                }
                break;
                case R.id.EduCenter_CourseDetailAct_HomeWorkrReport: {
                    if(mDetailResult != null){
                        // undo_course 0 shows a tip and returns without opening the homework page.
                        if (mDetailResult.undo_course == 0){
                            showMessage(R.string.tips_please_use_admin_system);
                            return;
                        }
                        ActivityWebIntentData mIntentData = new ActivityWebIntentData();
                        // homeclasstest is appended to the app's asset URL, so it must be a path
                        // inside the bundled assets.
                        mIntentData.url = "file:///android_asset/"+ mDetailResult.homeclasstest;
                        mIntentData.title = mDetailResult.title;
                        WebViewActivity.webActivity(EduCenterCourseDetailActivity.this, mIntentData);
                    }
                }
                break;
                case R.id.EduCenter_CourseDetailAct_Question: {
                    if(mDetailResult!=null){
                        ActivityWebIntentData mIntentData = new ActivityWebIntentData();
                        // how_to_teach is loaded as the page URL exactly as received.
                        mIntentData.url = mDetailResult.how_to_teach;
                        mIntentData.title =getString(R.string.how_to_teach);
                        WebViewActivity.webActivity(EduCenterCourseDetailActivity.this, mIntentData);
                    }
                }
                break;
                case R.id.EduCenter_CourseDetailAct_TopBtn : {//去老师详情页
                    if (mDetailResult != null) {
                        // Only non-class courses open the teacher page, passing type 2, the
                        // teacher id and the current user's uid.
                        if (!isClassCourse) {
                            startActivity(new Intent(EduCenterCourseDetailActivity.this, TeacherDetailAcitivty.class)
                                    .putExtra("oto_course_id",course_id).putExtra("course_name", mDetailResult.name)
                                    .putExtra("type",2).putExtra("teacher_id", mDetailResult.teacher_id)
                                    .putExtra("teacher_uid",BaseData.getInstance(EduCenterCourseDetailActivity.this).uid));
                        }
                    }
                    break;
                }
                case R.id.EduCenter_CourseDetailAct_ContactStudent:{
                    if(mDetailResult != null){
                        // Opens the user centre for the course's student_uid through the host
                        // interface.
                        mHostInterface.goUserCenterActivity(EduCenterCourseDetailActivity.this, mDetailResult.student_uid);
                    }
                    break;
                }
            }
        }
    };


    @Override
    public void onCourseDownloadClick() {
        if (mDetailResult == null) return;
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                // Only when both recording URLs are empty is the recording treated as failed and
                // no download started.
                if (TextUtils.isEmpty(mDetailResult.record_url_board) && TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                    showMessage(R.string.tips_live_recording_fail);
                } else {
                    mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_board);
                    mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_camera);
                    setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                    // Keeps the screen awake while downloading; pause, failure, finish and
                    // onDestroy clear the flag.
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                }
                break;
            case DOWNLOAD_ING:
                mDownloadUtils.downloadCancel(mDetailResult.record_url_board);
                mDownloadUtils.downloadCancel(mDetailResult.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                break;
            case DOWNLOAD_PAUSE:
                // Resuming reissues downloadFile for both URLs into the same directory, the same
                // calls used to start.
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_FINISH:
                Intent intent = new Intent(EduCenterCourseDetailActivity.this, OutLinePlayActivity.class);
                // Passes both local paths. cameraLocalPath can be null when the course has no
                // camera URL, since finish then needs only the board file.
                intent.putExtra("outline_broad", boardLocalPath);
                intent.putExtra("outline_head", cameraLocalPath);
                intent.putExtra("live_id", mDetailResult.live_id);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onCourseDownloadDelete() {
        CommonDialog.Build(EduCenterCourseDetailActivity.this).setMessage(getString(R.string.tips_del_the_video)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    File file = new File(boardLocalPath);
                    file.delete();
                    boardLocalPath = null;
                }
                if (!TextUtils.isEmpty(cameraLocalPath)) {
                    File file = new File(cameraLocalPath);
                    file.delete();
                    cameraLocalPath = null;
                }
                boardBean = null;
                cameraBean = null;
                showMessage(R.string.tips_video_has_del);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL);
            }
        }).showconfirm();
    }
}

/*
 * Shows a bottom dialog for downloading one course video. Its title and first button change with
 * the DownloadState it is given, and its two button taps go to a listener. Callers pass a state
 * and a course bean. When nothing is downloaded and the bean has no size yet, a background thread
 * asks the recorded video URLs for their sizes. It stores the total in megabytes on the bean, then
 * posts to the main thread to relabel the first button. The posted update reads mState, so it only
 * changes the label if the dialog still shows the not-downloaded state.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCourseCenterDetailResultBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.BreakpointDownloadUtils.DownloadState;

/**
 * Button 0 always calls onCourseDownloadClick, whatever its current label (download, pause, resume
 * or play). Button 1 calls onCourseDownloadDelete.
 */
public class CourseDownloadDialog   implements OperateDialog.OnOperateListener{public interface onCourseDownloadClickListener{
    void onCourseDownloadClick();
    void onCourseDownloadDelete();
}
private Activity activity;
    private OperateDialog mDialog;
    private onCourseDownloadClickListener mListener;
    private int greyColor;
    private SpannableString pauseSpan;
    /**
     * Keeps at most two decimals, e.g. 12.3456 MB is shown as "12.35" and 5.0 as "5".
     */
    private final DecimalFormat sizeDf = new DecimalFormat("#.##");
    /**
     * The last state passed to show. The size update posted from the worker thread checks it, so a
     * late result doesn't overwrite a pause, resume or play label.
     */
    private DownloadState mState;

    public CourseDownloadDialog(Activity activity, onCourseDownloadClickListener listener) {
        this.activity = activity;
        this.mListener = listener;
        Resources resources = activity.getResources();
        greyColor = resources.getColor(R.color.app_text_color_hint);
        SpannableString deleteSpan = new SpannableString(resources.getString(R.string.delete_download_video));
        // Colours the whole delete label red.
        deleteSpan.setSpan(new ForegroundColorSpan(0xffFF0000), 0//起始
                , deleteSpan.length()//结束
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Button index 0 is the main action and index 1 is delete. setText, setVisibility and
        // OnClick all rely on this order.
        mDialog = new CommonBottomOperateDialog(activity, getSuggestTitle(), new CharSequence[]{resources.getString(R.string.str_download_video), deleteSpan}, true);//默认显示WiFi提示
        mDialog.setOnClickListener(this);

        // Built once and reused every time the state is DOWNLOAD_ING.
        pauseSpan=new SpannableString(resources.getString(R.string.str_suspend_download));//暂停下载
        pauseSpan.setSpan(new ForegroundColorSpan(0xffFF0000), 0//起始
                , pauseSpan.length()//结束
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    public void show(DownloadState downloadState, final MyCourseDetailBean bean) {
        if (downloadState == DownloadState.DOWNLOAD_NULL && bean.size == 0) {
            //没下载不知道大小，计算下
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread because it does network I/O. The board and camera
                    // recording sizes are added together.
                    final long length = getDownloadLength(bean.record_url_board, bean.record_url_camera);
                    // A total of 0 means no URL reported a size. bean.size then stays 0 and the
                    // plain start label remains.
                    if (length > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Converts bytes to megabytes, e.g. 5,242,880 bytes gives 5.0 and
                                // the label shows "5".
                                bean.size = length / 1024f / 1024f;
                                // Skips the update if the dialog was closed or the state changed
                                // while the size was being fetched.
                                if (mDialog.isShowing() && mState == DownloadState.DOWNLOAD_NULL) {
                                    mDialog.setText(0,activity.getString(R.string.start_download_with_count_m, sizeDf.format(bean.size)));
                                }
                            }
                        });
                    }
                }
            }).start();
        }
        // Runs at once with the size as it is now (0 on the first call). The dialog opens right
        // away and gets its size label later.
        show(downloadState,bean.size);
    }

    /**
     * Same flow as the other overload, for the course-center bean.
     */
    public void show(DownloadState downloadState, final EduCourseCenterDetailResultBean bean) {
        if (downloadState == DownloadState.DOWNLOAD_NULL && bean.size == 0) {
            //没下载不知道大小，计算下
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long length = getDownloadLength(bean.record_url_board, bean.record_url_camera);
                    if (length > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                bean.size = length / 1024f / 1024f;
                                if (mDialog.isShowing() && mState == DownloadState.DOWNLOAD_NULL) {
                                    mDialog.setText(0,activity.getString(R.string.start_download_with_count_m, sizeDf.format(bean.size)));
                                }
                            }
                        });
                    }
                }
            }).start();
        }
        show(downloadState,bean.size);
    }

    /**
     * A null state is ignored. The state is recorded before showing so that a pending size update
     * sees it.
     */
    private void show(DownloadState downloadState, double size) {
        if (downloadState == null) {
            return;
        }
        mState = downloadState;
        if (!mDialog.isShowing()) {
            // Only shows when hidden, so repeated calls just relabel the open dialog.
            mDialog.show(activity);
        }
        CharSequence one, two;
        switch (downloadState) {
            case DOWNLOAD_NULL:
                one=getSuggestTitle();
                // With size 0 the generic start label is used. Otherwise the size is formatted in
                // megabytes, e.g. 12.3456 becomes "12.35".
                two=(size==0)?activity.getString(R.string.str_start_download):activity.getString(R.string.start_download_with_count_m, sizeDf.format(size));//下载
                // Delete is hidden in every state except DOWNLOAD_FINISH.
                mDialog.setVisibility(1,View.GONE);//删除
                break;
            case DOWNLOAD_ING:
                one=getSuggestTitle();
                two=pauseSpan;//暂停下载
                mDialog.setVisibility(1,View.GONE);
                break;
            case DOWNLOAD_PAUSE:
                one=getSuggestTitle();
                two=activity.getString(R.string.str_resume_download);//继续下载
                mDialog.setVisibility(1,View.GONE);
                break;
            case DOWNLOAD_FINISH:
                one = new SpannableString(activity.getString(R.string.video_has_download_finished));//视频已下载完成
                ((SpannableString)one).setSpan(new ForegroundColorSpan(greyColor), 0//起始
                        , one.length()//结束
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                two=activity.getString(R.string.str_play_video);//观看视频
                mDialog.setVisibility(1,View.VISIBLE);
                break;
            // Any other state returns without touching the labels, so they keep their previous
            // text.
            default:
                return;
        }
        mDialog.setText(0,two);
        mDialog.setTitle(one);
    }

    /**
     * Builds a new grey span on each call.
     */
    private CharSequence getSuggestTitle(){
        SpannableString spanString = new SpannableString(activity.getString(R.string.suggest_wifi));//建议WiFi下载，以免流量消耗
        spanString.setSpan(new ForegroundColorSpan(greyColor), 0//起始
                , spanString.length()//结束
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spanString;
    }

    @Override
    public void OnClick(int position) {
        if (mListener != null) {
            switch (position) {
                case 0:
                    mListener.onCourseDownloadClick();
                    break;
                case 1://删除下载
                    mListener.onCourseDownloadDelete();
                    break;
            }
        }
    }

    /**
     * Adds up the Content-Length of each URL. Null or empty URLs are skipped, and a URL that fails
     * to connect or parse adds nothing, so the result can understate the real total.
     */
    private long getDownloadLength(String... urls) {
        long length = 0;
        if (urls != null && urls.length > 0) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try {
                        URL urlObj = new URL(url);
                        conn = (HttpURLConnection) urlObj.openConnection();
                        // Short timeouts (400 ms to connect, 200 ms to read) keep the worker
                        // thread from waiting long. A slow host just counts as zero.
                        conn.setConnectTimeout(400);
                        conn.setReadTimeout(200);
                        conn.connect();//不调用也会自动连接
                        is = conn.getInputStream();
                        // If the length is not known, nothing is added to the total.
                        String lengthField = conn.getHeaderField("Content-Length");
                        if (!TextUtils.isEmpty(lengthField)) {
                            // A non-numeric header throws here. The catch below swallows it, so
                            // that URL adds nothing.
                            length += Long.parseLong(lengthField.trim());
                        }
                    } catch (Exception e) {
                        //获取失败的地址不计大小
                    } finally {
                        // The stream is closed and the connection released whether the size was
                        // read or not.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
        }
        return length;
    }
}

/*
 * Uploads a list of local pictures one at a time to OSS storage, in a full-screen popup that shows
 * per-picture progress and has a cancel button. The constructor reports any leading pictures
 * already recorded in WebViewActivity.picsUploadResults for the same target straight to the
 * caller's handler, then compresses and uploads the first remaining one. Each upload callback
 * either reports success to the caller with what 983042 or records the path as failed, then
 * advances currentIndex past cached pictures and posts an empty message to the internal handler.
 * That handler uploads the next picture, or, once the index reaches the list size, dismisses and
 * offers to retry the failures. Dismissing sets interrupt, so late callbacks are ignored.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ContactSchoolUploadPicturesPopWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View mainview;
    private ProgressBar progressBar;
    private TextView title;
    private TextView progressText;
    /**
     * Parent the popup was shown on, reused to show the retry popup; it stays null unless
     * showAtLocation was called, and the decor view is used instead.
     */
    private View mParentView;

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        mParentView = parent;
        super.showAtLocation(parent, gravity, x, y);
    }


    /**
     * Set by the dismiss listener; each result callback returns early when it is true, so uploads
     * finishing after dismissal neither report nor advance the chain.
     */
    private boolean interrupt = false;
    /**
     * Index into picsPath of the picture being uploaded; it reaches picsPath.size() when all are
     * handled, which is the completion test in the internal handler.
     */
    private int currentIndex;
    /**
     * Caller's handler; it receives a 983042 message whose obj is a PicturesUploadResult for every
     * picture, cached or newly uploaded.
     */
    private Handler eduHandler;
    /**
     * Internal handler built by getHandler; any message sent to it triggers the next upload or the
     * completion step.
     */
    private Handler handler;
    private int targetType = 0;
    private List<String> picsPath = new ArrayList<>();
    /**
     * Paths whose upload callback returned a null result; the whole list becomes the input of the
     * retry popup.
     */
    private List<String> mFailedPath = new ArrayList<>();
    private String uploadUrl;
    private int compressType;
    private int schoolId = 0;

    /**
     * @param topath        待上传图片的本地路径
     * @param handler       接收上传结果的 Handler
     * @param task          上传目标（同时尝试解析为学校 id）
     * @param compressType  图片压缩方式
     * @param targetType    目标目录类型，0 表示消息目录
     */
    public ContactSchoolUploadPicturesPopWindow(Activity context, final List<String> topath, final Handler handler, final String task, int compressType, int targetType) {
        super(context);
        // With no pictures the constructor returns before any content view or field is set up.
        if (topath == null || topath.size() == 0) {
            dismiss();
            return;
        }
        this.context = context;
        this.targetType = targetType;
        this.picsPath = topath;
        this.compressType = compressType;
        uploadUrl = task;
        // Integer.valueOf throws for a non-numeric target such as a URL; the exception is caught
        // and schoolId stays 0.
        try {
            schoolId = Integer.valueOf(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.eduHandler = handler;
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // continuation steps run on that thread.
        this.handler = getHandler();
        mainview = LayoutInflater.from(context).inflate(R.layout.popwindow_contact_school_upload_pictures, null);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(mainview);
        this.setFocusable(true);
        // Covers the cancel button, touches outside the focusable popup and the final dismiss
        // alike.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                interrupt = true;
            }
        });
        progressBar = (ProgressBar) mainview.findViewById(R.id.popwindow_contact_school_upload_pictrues_progressbar);
        title = (TextView) mainview.findViewById(R.id.popwindow_contact_school_upload_pictrues_count);
        progressText = (TextView) mainview.findViewById(R.id.popwindow_contact_school_upload_progress_text);
        mainview.findViewById(R.id.popwindow_conatct_school_uploads_progress_cancel).setOnClickListener(this);

        //判断图片是否有已经上传的图片，有就直接发送
        for (int i = 0; i < topath.size(); i++) {
            boolean exists = false;
            for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++) {
                WebViewActivity.PicturesUploadResult result = WebViewActivity.picsUploadResults.get(j);
                // A cached entry matches only with the same original path, the same target string
                // and a non-empty result.
                if (!result.originalPath.equals(topath.get(i)) || !result.targetUrl.equals(task) || TextUtils.isEmpty(result.result))
                    continue;
                Message msg = handler.obtainMessage();
                msg.what = 983042;
                msg.obj = result;
                msg.sendToTarget();
                currentIndex++;
                exists = true;
                break;
            }
            if (exists)
                continue;
            break;


        }
        // When every picture is cached, the empty message makes the internal handler dismiss at
        // once; mFailedPath is empty, so no dialog appears.
        if (currentIndex == topath.size()) {
            this.handler.obtainMessage().sendToTarget();
            return;
        }
        // Hides the soft keyboard using the window token of the activity's decor view, if it has
        // one.
        View currentFocus = context.getWindow().peekDecorView();
        if (null != currentFocus && null != currentFocus.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // The compressed copy is what gets uploaded, and its object name is derived from the
        // compressed path, not the original.
        String localPath = PictureCompress.compressPicture(context, topath.get(currentIndex), compressType);
        OSSUtil.getInstance(context).upload_ex(this.getTargetDirectory(), OSSUtil.getOSSPictureName(localPath, false), localPath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String result, String key, String path) {
                if (interrupt)
                    return;
                if (result != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 983042;
                    WebViewActivity.PicturesUploadResult result_obj = new WebViewActivity.PicturesUploadResult();
                    // currentIndex still points at the picture just uploaded, because it is only
                    // advanced below.
                    result_obj.originalPath = topath.get(currentIndex);
                    result_obj.targetUrl = task;
                    result_obj.result = result;
                    msg.obj = result_obj;
                    msg.sendToTarget();

                } else {
                    if (topath.size() != 1) {
                        mFailedPath.add(topath.get(currentIndex));
                    } else {
                        mFailedPath.add(topath.get(0));
                    }
                }
                // If this was not the last picture, step forward and report any directly following
                // cached pictures; otherwise step to size. Example: size 3 at index 2 becomes 3,
                // and the handler then finishes.
                if (currentIndex != topath.size() - 1) {
                    currentIndex++;
                    for (int i = currentIndex; i < topath.size(); i++) {
                        boolean exists = false;
                        for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++) {
                            WebViewActivity.PicturesUploadResult result_obj = WebViewActivity.picsUploadResults.get(j);
                            if (!result_obj.originalPath.equals(topath.get(i)) || !result_obj.targetUrl.equals(task) || TextUtils.isEmpty(result_obj.result))
                                continue;
                            Message msg = handler.obtainMessage();
                            msg.what = 983042;
                            msg.obj = result_obj;
                            msg.sendToTarget();
                            currentIndex++;
                            exists = true;
                            break;
                        }
                        if (exists)
                            continue;
                        break;
                    }
                } else
                    currentIndex++;
                // Hands control to the internal handler to upload the picture now at currentIndex
                // or finish.
                ContactSchoolUploadPicturesPopWindow.this.handler.obtainMessage().sendToTarget();
            }

            @Override
            public void progress(int type, long progress, long total) {
                // Percentage of bytes sent, e.g. 512 of 2048 gives 25.
                int cur = (int) (progress * 100F / total);
                progressBar.setProgress(cur);
                progressText.setText(context.getString(R.string.upload_with_progress_count, cur));

            }
        });
        progressBar.setProgress(0);
        // One picture gets a plain title; otherwise the title shows the 1-based index, so
        // currentIndex 1 shows 2.
        if (topath.size() == 1)
            title.setText(R.string.tips_pic_is_upload);
        else
            title.setText(context.getString(R.string.tips_pic_is_upload_with_index, currentIndex + 1));
    }

    /**
     * Ignores message contents; each message is one step of the upload chain, driven by the result
     * callbacks below.
     */
    private Handler getHandler() {
        return new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // Completion: dismiss first, then, if any uploads failed, ask whether to retry
                // them.
                if (currentIndex == picsPath.size()) {
                    dismiss();
                    if (!mFailedPath.isEmpty()) {
                        CommonDialog.Build(context)
                                .setMessage(context.getString(R.string.tips_pic_has_upload_fail))
                                .setCancel(context.getString(R.string.str_char_no), null)
                                .setConfirm(context.getString(R.string.str_char_yes), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry popup gets only the failed paths, compress
                                        // type 0, and the same caller handler, target and target
                                        // type.
                                        ContactSchoolUploadPicturesPopWindow pop = new ContactSchoolUploadPicturesPopWindow
                                                (context, mFailedPath, eduHandler, uploadUrl, 0, targetType);
                                        View parent = mParentView;
                                        if (parent == null)
                                            parent = context.getWindow().getDecorView();
                                        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    }
                                })
                                .showconfirm();
                    }
                    return;
                }
                // Same step as in the constructor, but for the field state, since this runs after
                // the constructor has returned.
                String localPath = PictureCompress.compressPicture(context, picsPath.get(currentIndex), compressType);
                OSSUtil.getInstance(context).upload_ex(
                        getTargetDirectory(), OSSUtil.getOSSPictureName(localPath, false), localPath, new OSSUtil.onUploadListener() {
                    @Override
                    public void result(String result, String key, String path) {
                        if (interrupt)
                            return;
                        if (result != null) {
                            Message msg = eduHandler.obtainMessage();
                            msg.what = 983042;
                            WebViewActivity.PicturesUploadResult result_obj = new WebViewActivity.PicturesUploadResult();
                            // Read before currentIndex is advanced, so it names the picture that
                            // was just uploaded.
                            result_obj.originalPath = picsPath.get(currentIndex);
                            result_obj.targetUrl = uploadUrl;
                            result_obj.result = result;
                            msg.obj = result_obj;
                            msg.sendToTarget();
                        } else {
                            if (picsPath.size() != 1) {
                                mFailedPath.add(picsPath.get(currentIndex));
                            } else {
                                mFailedPath.add(picsPath.get(0));
                            }
                        }
                        // Same skip-ahead as in the constructor: cached pictures following the
                        // current one are reported to the caller and passed over.
                        if (currentIndex != picsPath.size() - 1) {
                            currentIndex++;
                            for (int i = currentIndex; i < picsPath.size(); i++) {
                                boolean exists = false;
                                for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++) {
                                    WebViewActivity.PicturesUploadResult result_obj = WebViewActivity.picsUploadResults.get(j);
                                    if (!result_obj.originalPath.equals(picsPath.get(i)) || !result_obj.targetUrl.equals(uploadUrl) || TextUtils.isEmpty(result_obj.result))
                                        continue;
                                    Message msg = eduHandler.obtainMessage();
                                    msg.what = 983042;
                                    msg.obj = result_obj;
                                    msg.sendToTarget();
                                    currentIndex++;
                                    exists = true;
                                    break;
                                }
                                if (exists)
                                    continue;
                                break;
                            }
                        } else
                            currentIndex++;
                        // Posts to this same handler, so the chain continues until currentIndex
                        // equals the list size.
                        handler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void progress(int i, long l, long l1) {
                        int cur = (int) (l * 100F / l1);
                        progressBar.setProgress(cur);
                        progressText.setText(context.getString(R.string.upload_with_progress_count, cur));
                    }
                });
                progressBar.setProgress(0);
                // Here the title always shows the 1-based index, even when only one picture is in
                // the list.
                title.setText(context.getString(R.string.tips_pic_is_upload_with_index, currentIndex + 1));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Dismissing triggers the listener that sets interrupt; the callback of an upload still
        // running is then ignored.
        if (v.getId() == R.id.popwindow_conatct_school_uploads_progress_cancel) {
            this.dismiss();
        }
    }

    private String getTargetDirectory() {
        return getTargetDirectory(this.targetType, this.uploadUrl);
    }

    /**
     * A non-zero target type uses the upload target itself as the directory; type 0 maps it
     * through OSSUtil.getMessageDirectory.
     */
    public static String getTargetDirectory(int targetType, String uploadUrl) {
        if (targetType != 0)
            return uploadUrl;
        return OSSUtil.getMessageDirectory(uploadUrl);
    }

}

/*
 * Uploads the files of a list one at a time through OSSUtil, showing the file count and percent
 * progress in a dialog that back and outside taps cannot close. uploadMap maps local paths to
 * uploaded URLs; paths already mapped are skipped and each success adds an entry, so a map kept
 * from an earlier run lets uploads resume. Past the last index the URLs are returned in list order
 * and the dialog closes; a failure or the cancel button reports onUploadFilesFail and closes it.
 * Upload callbacks stop the chain once the dialog is no longer showing.
 */
package garneRio.EduYunClient.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class CommonUploadDialog<T extends CommonUploadBean> extends AlertDialog implements View.OnClickListener {
    private final List<T> localImages;
    /**
     * Shared with the caller and written to on each success, so the caller sees every URL uploaded
     * so far.
     */
    private final Map<String, String> uploadMap;
    private onCommonUploadListener mUploadListener;

    private TextView mTitle;
    private TextView mProgressText;
    private ProgressBar progressBar;

    public CommonUploadDialog(Context context, List<T> localImages, Map<String, String> uploadMap, onCommonUploadListener listener) {
        super(context);
        this.localImages = localImages;
        this.uploadMap = uploadMap;
        this.mUploadListener = listener;
    }

    public interface onCommonUploadListener {
        void onUploadFilesResult(List<String> urls);

        void onUploadFilesFail(int index, String errorMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.view_dialog_common_upload_picture);
        // Only the cancel button can end the dialog while uploads run.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mTitle = (TextView) findViewById(R.id.popwindow_contact_school_upload_pictrues_count);
        mProgressText = (TextView) findViewById(R.id.popwindow_contact_school_upload_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.popwindow_contact_school_upload_pictrues_progressbar);
        findViewById(R.id.popwindow_conatct_school_uploads_progress_cancel).setOnClickListener(this);
    }

    private void updateTitle(int index) {
        // The zero-based index is shown one-based: index 0 of 3 files passes 1 and 3 to the
        // string.
        mTitle.setText(getContext().getString(R.string.upload_with_count, index + 1, localImages.size()));
    }

    public void show() {
        // An empty list opens no dialog and reports a null result, not an empty list.
        if (localImages.size() > 0) {
            super.show();
            // Keeps the screen on during uploads; onStop clears it.
            progressBar.setKeepScreenOn(true);
            beginUpload();
        } else {
            if (mUploadListener != null) {
                mUploadListener.onUploadFilesResult(null);
            }
        }
    }

    @Override
    protected void onStop() {
        progressBar.setKeepScreenOn(false);
        super.onStop();
    }

    private void beginUpload() {
        if (localImages.size() > 0) {
            uploadFile(0);
        }
    }

    /**
     * Calls itself directly for each skipped file, and for uploaded files again from the upload
     * callback, stepping the index by one.
     */
    private final void uploadFile(int index) {
        if (index >= localImages.size()) {
            if (mUploadListener != null) {
                List<String> imageUrls = new ArrayList<>();
                // The map lookup puts URLs in list order, so each result lines up with its local
                // file.
                for (T bean : localImages) {
                    imageUrls.add(uploadMap.get(bean.getLocalFilePath()));
                }
                mUploadListener.onUploadFilesResult(imageUrls);
            }
            dismiss();
            return;
        }
        T bean = localImages.get(index);
        // A missing or empty URL means the file still needs uploading.
        if (TextUtils.isEmpty(uploadMap.get(bean.getLocalFilePath()))) {
            uploadFile(bean, index);
        } else {
            uploadFile(index + 1);
        }
    }

    private void uploadFile(T bean, final int index) {
        // After dismiss, by cancel or failure, no further file is started.
        if (!isShowing()) {
            return;
        }
        updateTitle(index);
        progressBar.setProgress(0);
        final String dir = bean.getOSSDirDirectory();
        if (TextUtils.isEmpty(dir)) {
            // A missing directory is reported with index -1, not the file's index.
            uploadFail(-1, "directory null");
            return;
        }
        final String localpath = bean.getLocalFilePath();
        final String ossFileName;
        // Pictures and other files get their OSS names from different OSSUtil methods.
        if (bean.isPicture()) {
            ossFileName = OSSUtil.getOSSPictureName(localpath, true);
        } else {
            ossFileName = OSSUtil.getOSSFileName(localpath);
        }
        OSSUtil.getInstance(getContext()).upload_ex(dir, ossFileName, localpath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String url, String fileName, String errorMessage) {
                // Results that arrive after the dialog closed are ignored, so a cancelled run
                // neither reports nor continues.
                if (isShowing()) {
                    if (TextUtils.isEmpty(url)) {
                        uploadFail(index, String.format(Locale.getDefault(), "index = %d upload fail", index));
                    } else {
                        uploadMap.put(localpath, url);
                        uploadFile(index + 1);
                    }
                }
            }

            @Override
            public void progress(int requestId, long currentSize, long totalSize) {
                // Example: 512 of 2048 bytes gives 25 percent.
                int progress = (int) ((float) currentSize * 100 / totalSize);
                progressBar.setProgress(progress);
                mProgressText.setText(getContext().getString(R.string.upload_with_progress_count, progress));
            }
        });
    }

    private void uploadFail(int index, String errorMessage) {
        if (mUploadListener != null) {
            mUploadListener.onUploadFilesFail(index, errorMessage);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popwindow_conatct_school_uploads_progress_cancel) {
            // Cancel reports index -1 with a null message.
            uploadFail(-1, null);
            dismiss();
        }
    }
}

/*
 * Shows one attendance photo in a dialog that spans the screen width minus side insets, is centred
 * vertically and dims what lies behind it. The view and placeholder are only set up in onCreate,
 * so showPhote calls show() before it touches mPhoto. It keeps the last url in the view's tag and
 * downloads again only when the url changes. Taps outside do not close the dialog; only the close
 * button does.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 考勤照片查看对话框
 */
public class AttendancePhotoDialog extends AppCompatDialog implements View.OnClickListener {

    private Drawable mDrawable;

    private ImageView mPhoto;

    public AttendancePhotoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attendance_photo_dialog);
        setCanceledOnTouchOutside(false);

        Resources resources = getContext().getResources();

        Window window = getWindow();
        if (window != null) {
            // 设置dialog大小
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            int padding = resources.getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
            // A transparent background inset left and right by the padding dimension gives side
            // margins even though the width is MATCH_PARENT.
            Drawable drawable = new InsetDrawable(new ColorDrawable(0), padding, 0, padding, 0);
            window.setBackgroundDrawable(drawable);
        }


        // Placeholder image handed to every download listener.
        mDrawable = resources.getDrawable(R.drawable.nodata_img);
        mPhoto = (ImageView) findViewById(R.id.attendance_photo_image);
        mPhoto.setOnClickListener(this);
        findViewById(R.id.attendance_photo_close).setOnClickListener(this);
    }

    public void showPhote(String url){
        // An empty or null url is ignored and the dialog stays hidden.
        if (TextUtils.isEmpty(url))
            return;
        show();
        // Reopening with the same url skips the download and keeps the image already shown.
        if (!url.equals(mPhoto.getTag())) {
            mPhoto.setTag(url);
            FileCacheForImage.DownloadImage(url, mPhoto, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Taps on the photo itself are consumed and do nothing.
            case R.id.attendance_photo_image:
                break;
            case R.id.attendance_photo_close:
                dismiss();
                break;
        }
    }
}

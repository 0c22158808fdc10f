/*
 * Displays one attendance photo in a dialog whose image button closes it. The image address is
 * taken from whichever of three record types is passed to setPic and loaded through
 * FileCacheForImage into the ImageView found in onCreate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveHomePagePar;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttOriginalLog;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AttMoveParentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView picture;
    private ImageView dismiss;

    public AttMoveParentDialog(Context context) {
        super(context, R.style.dialog_parent);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attendance_student_pic);
        picture = (ImageView) findViewById(R.id.attendance_student_pic);
        dismiss = (ImageView) findViewById(R.id.dismiss_this);
        dismiss.setOnClickListener(this);
    }

    /**
     * picture is only looked up in onCreate, which Dialog runs on its first show, so call this
     * after show(). Each supported record keeps its image in a different field (img or pic); any
     * other object, or null, leaves the image unchanged. The nodata_img drawable is handed to the
     * loader as its option.
     */
    public void setPic(Object object) {
        if (object instanceof AttMoveHomePagePar) {
            FileCacheForImage.DisplayImage(((AttMoveHomePagePar) object).img, picture, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.nodata_img)));
        } else if (object instanceof AttMoveTeaDailyNor) {
            FileCacheForImage.DisplayImage(((AttMoveTeaDailyNor) object).pic, picture, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.nodata_img)));
        } else if (object instanceof AttOriginalLog) {
            FileCacheForImage.DisplayImage(((AttOriginalLog) object).pic, picture, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.nodata_img)));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so its id is the one case handled.
        switch (v.getId()) {
            case R.id.dismiss_this:
                dismiss();
                break;
        }
    }
}

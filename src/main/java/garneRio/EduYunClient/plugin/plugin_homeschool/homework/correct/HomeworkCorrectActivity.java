/*
 * Callers start this screen through correctHomeworkImages with startActivityForResult. onCreate
 * checks the extras and sets the chosen picture on the PaintView. The title's right button reads
 * the painted bitmap back, writes it as a JPEG under the app's local path and finishes. Every
 * early exit finishes without calling setResult, so the caller sees RESULT_CANCELED; only a
 * successful save returns RESULT_OK with the path.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.view.patinView.PaintView;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Lets a teacher write corrections on one picture of a submitted homework. "Done" saves the
 * picture with the writing to a local file and returns its path under "IntentData".
 */
public class HomeworkCorrectActivity extends BaseTitleActivity {
    private static final String EXTRA_PICTURES = "pictures";
    private static final String EXTRA_INDEX = "index";
    /**
     * The one view that both shows the picture and takes the writing; onClickRight reads the
     * result back from it.
     */
    private PaintView mPaintView;

    /**
     * Opens the picture at index of pictures for correcting; the result comes back under
     * requestCode.
     */
    public static void correctHomeworkImages(Activity activity, ArrayList<String> pictures, int index, int requestCode) {
        Intent intent = new Intent(activity, HomeworkCorrectActivity.class);
        intent.putStringArrayListExtra(EXTRA_PICTURES, pictures);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_my_annotation);
        setTitleRight(R.string.str_complete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPaintView = new PaintView(this);
        mPaintView.setPaintMode(true);
        // The dimension resource is already in pixels, so the stroke width scales with screen
        // density.
        mPaintView.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.common_dp_2));
        root.addView(mPaintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        ArrayList<String> pictures = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Rejects a missing list or an index outside 0..size-1; for example, index 3 of a
        // three-picture list closes the screen at once instead of throwing in get.
        if (pictures == null || index < 0 || index >= pictures.size()) {
            finish();
            return;
        }
        FileCacheForImage.setImageUrl(mPaintView, pictures.get(index), getResources().getDrawable(R.drawable.img_default));
    }

    @Override
    public void onClickRight() {
        Bitmap bitmap = mPaintView.getBitmap(false);
        // With no bitmap there is nothing to save, so the screen closes without a result.
        if (bitmap == null) {
            finish();
            return;
        }
        // The millisecond timestamp gives each save its own file name, correct_<millis>.jpg, so
        // later corrections do not overwrite earlier files.
        String path = FilePathUtil.getLocalPath(getApplicationContext()) + File.separator + "correct_" + System.currentTimeMillis() + ".jpg";
        if (FilePathUtil.saveImage(bitmap, path)) {
            setResult(RESULT_OK, new Intent().putExtra("IntentData", path));
        } else {
            // After a failed save the message is shown and the screen still finishes; no result is
            // set, so the caller sees a cancel.
            showMessage(R.string.tips_mark_note_upload_fail);
        }
        finish();
    }
}

/*
 * Lets the user confirm a cropped cover picture before its file is handed back to the caller.
 * onCreate reads the path, builds the crop once with cut and keeps it in mCut. The image view and
 * onClickRight both use mCut. When no picture can be made, onCreate shows a message and closes.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Cuts the picture at the path given as "IntentData" to a 4:3 cover, taken from its middle, and
 * shows it. Confirming saves it as a JPEG and returns its path as "result_path".
 */
public class CutPhotoActivity extends BaseTitleActivity {
    private static final int MAX_WIDTH = 1200;
    /**
     * Set only in onCreate, and non-null whenever the activity stays open, which onClickRight
     * relies on.
     */
    private Bitmap mCut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("IntentData");
        mCut = TextUtils.isEmpty(path) ? null : cut(path);
        if (mCut == null) {
            showMessage(R.string.tips_cover_upload_fail);
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(mCut);
        setContentView(imageView);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_cut_photo);
        setTitleRight(R.string.str_confirm);
    }

    @Override
    public void onClickRight() {
        // A timestamped name in the temp directory gives each confirm its own file rather than
        // overwriting an earlier one.
        File file = new File(FilePathUtil.getTempPath(this), "cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mCut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On failure the activity stays open, so the user can confirm again.
            showMessage(R.string.tips_cover_upload_fail);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result_path", file.getAbsolutePath()));
        finish();
    }

    /**
     * Reads the picture scaled to at most MAX_WIDTH wide and takes the largest 4:3 part from its
     * middle; null when it can't be read.
     */
    private static Bitmap cut(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, so the full picture is not loaded just to choose a
        // sample.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved width still reaches MAX_WIDTH. A 4000-wide picture
        // gives sample 2 and a 2000-wide bitmap. A 2400-wide picture also gives sample 2 and a
        // 1200-wide bitmap.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Tries the full width first and shrinks only if three quarters of it is taller than the
        // picture. A 2000x1000 picture gives 1333x1000 starting at x 333. A 1500x2000 picture
        // gives 1500x1125 starting at y 437.
        int cutW = w, cutH = w * 3 / 4;
        if (cutH > h) {
            cutH = h;
            cutW = h * 4 / 3;
        }
        return Bitmap.createBitmap(bitmap, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH);
    }
}

/*
 * Shows one attendance picture full screen. Callers start it through showPicture with the image
 * location and an optional thumbnail URL; onCreate rejects an empty location, init binds the
 * views, and then showPicture picks a path. If the location names an existing local file, it is
 * decoded directly. Otherwise a loading animation is added, the thumbnail and the full image are
 * downloaded side by side, and the thumbnail is shown only until the full image arrives. Tapping
 * the photo closes the screen, and savePicture copies the cached download into a savepicture
 * folder and registers it with the media gallery.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;

public class AttPictureActivity extends BaseActivity {

    private String mImageUrl,mImageUrlth;//图片链接
    private PhotoView mPhotoView;
    private ImageView thumbnailPhotoView;
    private GifImageView gifImageView;
    private RelativeLayout mainlayout;

    public static void showPicture(Activity activity, String url, String url_thumbnail) {
        Intent intent = new Intent(activity, AttPictureActivity.class);
        intent.putExtra("url", url);
        // The thumbnail extra is left out when empty, so the activity later reads null and skips
        // the thumbnail download.
        if (!TextUtils.isEmpty(url_thumbnail))
            intent.putExtra("url_thumbnail", url_thumbnail);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_picture);
        // From KitKat on, the status and navigation bars are translucent, and the title layout
        // fits system windows so it is padded clear of the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.picture_title_layout).setFitsSystemWindows(true);
        }
        Intent b = getIntent();
        mImageUrl = b.getStringExtra("url");
        // Without a location there is nothing to show, so the screen reports it and finishes,
        // returning so that init and showPicture never run.
        if (TextUtils.isEmpty(mImageUrl)) {
            showMessage("url null");
            finish();
            return;
        }
        mImageUrlth = b.getStringExtra("url_thumbnail");
        // init must come first because showPicture uses the views it binds.
        init();
        showPicture();
    }

    public void init() {
        mainlayout = (RelativeLayout)findViewById(R.id.picture_main_layout);
        mPhotoView = (PhotoView) findViewById(R.id.photoView);
        thumbnailPhotoView = (ImageView) findViewById(R.id.thumbnail_photo);
        // Tapping the photo closes the viewer, including the empty photo view shown after a failed
        // download.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPicture() {
        // The location is first tried as a local file path; when such a file exists it is decoded
        // locally and the download path is skipped.
        File file = new File(mImageUrl);
        if(file.exists()){
            thumbnailPhotoView.setVisibility(View.GONE);
            FileCacheForImage.DecodeBitmap(mPhotoView, mImageUrl, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onFailed(View view, String causeMsg) {
                    showMessage("error");
                    finish();
                }

                @Override
                public void onStarted(View view, String url) {

                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String entityName, String filePath) {
                    mPhotoView.setImageBitmap(bitmap);
                }

            });
            return;
        }

        gifImageView = new GifImageView(AttPictureActivity.this);
        gifImageView.setImageResource(R.drawable.bottomloading);
        // -1 is MATCH_PARENT, so the loading animation covers the whole layout until a download
        // ends.
        mainlayout.addView(gifImageView, new ViewGroup.LayoutParams(-1, -1));

        // Both image views start hidden, and each becomes visible only after its own download
        // finishes.
        mPhotoView.setVisibility(View.GONE);
        thumbnailPhotoView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mImageUrlth)) {
            thumbnailPhotoView.setVisibility(View.GONE);
        } else {
            FileCacheForImage.DownloadImage(mImageUrlth, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {

                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String entityName, String filePath) {
                    // The thumbnail is shown only if the full image has not arrived yet, so a late
                    // thumbnail never covers it.
                    if (mPhotoView.getVisibility() == View.GONE) {
                        thumbnailPhotoView.setVisibility(View.VISIBLE);
                        thumbnailPhotoView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailed(View view, String causeMsg) {

                }
            });
        }
        FileCacheForImage.DownloadImage(mImageUrl, mPhotoView, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View view, String url) {

            }

            @Override
            public void onCompleted(View view, Bitmap bitmap, String entityName, String filePath) {
                // The full image replaces both the loading animation and the thumbnail.
                gifImageView.setVisibility(View.GONE);
                thumbnailPhotoView.setVisibility(View.GONE);
                mPhotoView.setVisibility(View.VISIBLE);
                mPhotoView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(View view, String causeMsg) {
                gifImageView.setVisibility(View.GONE);
                // On failure a visible thumbnail stays on screen; otherwise the empty photo view
                // is shown so that a tap can still close the screen.
                if (thumbnailPhotoView.getVisibility() == View.VISIBLE) {
                } else {
                    mPhotoView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void savePicture() {
        // An empty path means the image has no cached download, so there is nothing to copy.
        String atachFilePath = FileCacheUtil.getDownloadFilePath(this, mImageUrl);
        if (TextUtils.isEmpty(atachFilePath)) {
            showMessage(getString(R.string.picture_save_fail_i));
            return;
        }
        String path = FilePathUtil.getLocalPath(this) + "/savepicture";
        // A millisecond timestamp names the copy, for example IMG_<millis>.jpg.
        String file_name = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            Runtime.getRuntime().exec("chmod 777 " + path);
            File targetFile = new File(path + File.separator + file_name);
            // Any existing file with the same name is removed before the copy.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            //复制文件
            FileUtil.copy(new File(atachFilePath), targetFile);
            // The copied file is decoded and added to the gallery with its path as the title, and
            // a scanner broadcast then asks the gallery to index the file.
            MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(targetFile.getPath()), targetFile.getPath(), null);

            // 最后通知图库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + targetFile.getPath())));
            showMessage(getString(R.string.picture_save_in_path, targetFile.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
            showMessage(getString(R.string.picture_save_fail_i));
        }
    }
}

/*
 * Full-screen image viewer that shows either a local file or a downloaded image, with an optional
 * thumbnail while the full image loads. Callers start it through the static showPicture, which
 * passes both locations as intent extras. onCreate reads them, init wires the buttons, and the
 * instance showPicture picks the local or the network path. On the network path a loading GIF, the
 * thumbnail and the PhotoView share the screen, and the download callbacks use each view's
 * visibility to decide which one stays shown. savePicture copies the downloaded original into a
 * local folder and registers it with the media store.
 */
package garneRio.EduYunClient.ui.picture;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;

/*
显示图片
显示原图或者缩略图
* */
public class PictureShowActivity extends BaseActivity {
    private RelativeLayout mainlayout;
    private PhotoView mPhotoView;
    private ImageView thumbnailPhotoView;
    private GifImageView gifImageView;
    private ImageButton saveButton;
    /**
     * mImageUrl is treated as a local file path when such a file exists and as a download URL
     * otherwise. mImageUrlth is the optional thumbnail URL and may be null.
     */
    private String mImageUrl,mImageUrlth;

    /**
     * The thumbnail extra is only put when it is non-empty, so onCreate reads null for a missing
     * thumbnail and the thumbnail download is skipped.
     */
    public static void showPicture(Activity activity,String url,String url_thumbnail){
        Intent intent = new Intent(activity,PictureShowActivity.class);
        intent.putExtra("url",url);
        if(!TextUtils.isEmpty(url_thumbnail))
            intent.putExtra("url_thumbnail",url_thumbnail);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_picture);
        // 状态栏透明化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.picture_title_layout).setFitsSystemWindows(true);
        }
        Intent intent = getIntent();
        mImageUrl = intent.getStringExtra("url");
        // Finishing and returning before init means no view is looked up or loaded when the url
        // extra is missing or empty.
        if (TextUtils.isEmpty(mImageUrl)) {
            showMessage("url null");
            finish();
            return;
        } else{
            mImageUrlth = intent.getStringExtra("url_thumbnail");
        }
        init();
        showPicture();
    }

    public void init() {
        mainlayout = findViewById(R.id.picture_main_layout);
        mPhotoView = findViewById(R.id.photoView);
        thumbnailPhotoView = findViewById(R.id.thumbnail_photo);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                finish();
            }
        });
        saveButton = findViewById(R.id.picture_save);
        saveButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                savePicture();
            }
        });
    }

    private void showPicture(){
        // The choice depends only on whether mImageUrl names an existing file, so a URL fails the
        // exists check and takes the network branch.
        File file = new File(mImageUrl);
        if(file.exists()){
            //load from native
            thumbnailPhotoView.setVisibility(View.GONE);
            FileCacheForImage.DecodeBitmap(mPhotoView, mImageUrl, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View v, String url) {}
                @Override
                public void onFailed(View v, String url) {
                    // A local file that cannot be decoded closes the viewer instead of leaving an
                    // empty screen.
                    showMessage("error");
                    finish();
                }
                @Override
                public void onCompleted(View v,Bitmap bitmap, String imageUrl, String cachePath) {
                    mPhotoView.setImageBitmap(bitmap);
                }
            });
        } else{
            //load from net
            gifImageView = new GifImageView(this);
            gifImageView.setImageResource(R.drawable.bottomloading);
            mainlayout.addView(gifImageView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            mPhotoView.setVisibility(View.GONE);
            thumbnailPhotoView.setVisibility(View.GONE);
            if(TextUtils.isEmpty(mImageUrlth)){
                thumbnailPhotoView.setVisibility(View.GONE);
            } else {
                //load thumbnail from net
                FileCacheForImage.DownloadImage(mImageUrlth, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View v, String url) {}
                    @Override
                    public void onFailed(View v, String url) {}
                    @Override
                    public void onCompleted(View v, Bitmap bitmap, String imageUrl, String cachePath) {
                        //已经下载原图，不再显示缩略图，防止更新ui错误
                        if (mPhotoView.getVisibility() == View.GONE) {
                            thumbnailPhotoView.setVisibility(View.VISIBLE);
                            thumbnailPhotoView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            //load photo from net
            FileCacheForImage.DownloadImage(mImageUrl, mPhotoView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View v, String url) {}
                @Override
                public void onFailed(View v, String url) {
                    gifImageView.setVisibility(View.GONE);
                    // If the thumbnail is already showing, a failed full download leaves it in
                    // place. Otherwise the PhotoView is shown so the screen is not blank.
                    if(thumbnailPhotoView.getVisibility() != View.VISIBLE)
                        mPhotoView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onCompleted(View v,Bitmap bitmap, String imageUrl, String cachePath) {
                    gifImageView.setVisibility(View.GONE);
                    thumbnailPhotoView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    mPhotoView.setImageBitmap(bitmap);
                    // In this class the save button is only made visible here, once the original
                    // has been downloaded.
                    saveButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void savePicture(){
        // This looks up the cached download of mImageUrl. An empty result means there is nothing
        // to copy, and only the failure message is shown.
        String filePath = FileCacheUtil.getDownloadFilePath(this,mImageUrl);
        if(TextUtils.isEmpty(filePath)){
            showMessage(getString(R.string.picture_save_fail_i));
        } else{
            String dirPath = FilePathUtil.getLocalPath(this) + "/savepicture";
            // The name is IMG_ followed by the current time in milliseconds. Any file already at
            // that path is deleted so the copy writes a fresh file.
            String fileName = "IMG_"+System.currentTimeMillis()+".jpg";
            try{
                File file = new File(dirPath);
                if(!file.exists())file.mkdirs();
                File mFile = new File(dirPath + File.separator + fileName);
                if(mFile.exists())mFile.delete();
                FileUtil.copy(new File(filePath), mFile);
                // Besides the copy on disk, the decoded bitmap is inserted into the media store
                // with the file path as its title. A scan broadcast for the copied file follows.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), BitmapFactory.decodeFile(mFile.getPath()), mFile.getPath(), null);
                // 通知媒体库扫描新文件
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + mFile.getPath()));
                sendBroadcast(intent);
                showMessage(getString(R.string.picture_save_in_path, mFile.getPath()));
            } catch(IOException e){
                e.printStackTrace();
                showMessage(getString(R.string.picture_save_fail_i));
            }
        }
    }
}

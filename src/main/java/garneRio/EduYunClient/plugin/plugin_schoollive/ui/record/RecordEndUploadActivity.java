/*
 * Lets the user finish a recorded or locally picked video before publishing it. It previews the
 * video's first frame and duration, offers topic tags that are inserted into the title field, and
 * lets a new cover picture be picked. Upload checks the title, shows a blocking progress overlay
 * and hands the paths to Record_Upload_nonblocking, which reports back through the two listener
 * callbacks on the main thread. A recorded video can instead be registered in the device media
 * library, and leaving through back asks for confirmation and then deletes the recorded file. The
 * "local" flag set by go decides which of these options appear and whether the file may be
 * deleted.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.TagAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.Record_Upload_nonblocking;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.TopicEditText;
import garneRio.EduYunClient.topic.TopicUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class RecordEndUploadActivity extends BaseActivity implements Record_Upload_nonblocking.RecordUploadListener {

    /**
     * Request code that ties the picture selector's result back to onActivityResult; results with
     * any other code are ignored there.
     */
    private static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 0x24;

    /**
     * Opens the screen for a freshly recorded video, so it is treated as not local: the save
     * button shows and giving up deletes the file.
     */
    public static void go(Activity from,String videoUrl , String data_time){
        go(from, videoUrl, data_time, false);
    }

    /**
     * Packs the video path, the preformatted duration text and the local flag under the extra keys
     * that initData reads back, so the keys must stay in step with it.
     */
    public static void go(Activity from,String videoUrl , String data_time,boolean isLocal){
        Intent intent = new Intent(from,RecordEndUploadActivity.class);
        intent.putExtra("IntentData", videoUrl);
        intent.putExtra("data_time", data_time);
        intent.putExtra("local", isLocal);
        from.startActivity(intent);
    }

    /**
     * Path of the video to publish; read from the intent in initData and used for the preview,
     * saving, deletion and upload.
     */
    private String mVideoPath;
    /**
     * Path of a picked cover picture; stays null until the user picks one in the selector, and is
     * passed to the upload as it is.
     */
    private String mCoverPath;
    /**
     * True when the video came from the device rather than from recording; such a file is never
     * deleted here and has no save option.
     */
    private boolean mLocalVideo;

    private Button saveButton;
    private TopicEditText live_title;
    private TextView liveLabel;
    private ImageView mCoverImage;
    private TextView mTimeText;

    /**
     * Overlay shown while uploading; its visibility also tells showRemind that an upload is
     * running.
     */
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent bars are only requested from KitKat on, the first level that has these
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_transcribe_end);
        // initView must run before initData, which writes into the views it looks up.
        initView();
        initData();
    }

    private void initView(){
        setViewFitStatusBar(findViewById(R.id.iv_goback_layout));

        RecyclerView recyclerView = findViewById(R.id.recycler_tag);
        LabelLayoutManager layoutManager = new LabelLayoutManager(this);
        layoutManager.setVerticalSpace(getResources().getDimensionPixelOffset(R.dimen.common_dp_5));
        recyclerView.setLayoutManager(layoutManager);
        // Tags come from the host's publish topics, and the same list is given to the title field
        // below.
        TagAdapter tagAdapter = new TagAdapter(this,mHostInterface.getPublishTopicBeans());
        recyclerView.setAdapter(tagAdapter);
        // Lets the pool keep up to 50 holders of view type 0, so scrolling through many tags
        // reuses views instead of inflating new ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,50);
        tagAdapter.setOnTagCheckListener(new TagAdapter.OnTagCheckListener() {
            @Override
            public void returnTag(TopicBean tag) {
                // A checked tag is inserted into the title text as a topic, which
                // TopicUtils.getTopicIds reads back when uploading.
                live_title.insertTopicBean(tag);
            }
        });
        // The list is made visible only when at least one tag exists; otherwise its visibility
        // from the layout is kept.
        if (tagAdapter.getItemCount() > 0){
            recyclerView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.iv_goback).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.text_upload_confirm).setOnClickListener(mUnDoubleClickListener);
        saveButton = findViewById(R.id.text_save_local);
        saveButton.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.change_cover).setOnClickListener(mUnDoubleClickListener);
        live_title = findViewById(R.id.live_title);
        liveLabel = findViewById(R.id.text_video_label);
        mCoverImage = findViewById(R.id.iv_cover);
        mTimeText = findViewById(R.id.text_video_time);
        live_title.resetTopBeans(mHostInterface.getPublishTopicBeans());

        progressLayout = findViewById(R.id.video_upload_progress_layout);
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消耗下事件,避免点击到下层的view
            }
        });
        progressBar = findViewById(R.id.video_upload_progress_view);
        progressText = findViewById(R.id.video_upload_progress_text);
    }

    private void initData(){
        mVideoPath = getIntent().getStringExtra("IntentData");
        // The video's first frame serves as the cover preview until another picture is chosen;
        // this changes only the preview, and mCoverPath stays null.
        mCoverImage.setImageBitmap(VideoUtil.getVideoFirstFrame(mVideoPath));
        // The duration shown is the string passed in through go, not a value measured from the
        // file.
        mTimeText.setText(getString(R.string.duration_time_str_c,getIntent().getStringExtra("data_time")));
        mLocalVideo = getIntent().getBooleanExtra("local", false);
        // Local videos get a different prompt and no save button, since they already sit on the
        // device.
        if (mLocalVideo){
            liveLabel.setText(R.string.please_supplement);
            saveButton.setVisibility(View.GONE);
        }else{
            liveLabel.setText(R.string.please_supplement_record_over);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches on the clicked view's id; every clickable view wired in initView
                // shares this one listener.
                switch (v.getId()){
                    case R.id.iv_goback:
                        onBackPressed();
                        break;
                    case R.id.text_save_local:
                        String videoPath = mVideoPath;
                        File sourceFile = new File(videoPath);
                        if (sourceFile.exists()){
                            // Inserts a MediaStore row for the existing file so it is listed among
                            // the device's videos; the row points at the file's current absolute
                            // path.
                            ContentResolver resolver = getContentResolver();
                            final ContentValues values = getVideoContentValues(sourceFile, System.currentTimeMillis());
                            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            showMessage(getString(R.string.video_save_in_c, mVideoPath));
                        }else{
                            showMessage(R.string.tips_video_no_exist_and_repeat);
                        }
                        // The screen closes whether or not the file existed.
                        finish();
                        break;
                    case R.id.change_cover:
                        Intent intent = new Intent(RecordEndUploadActivity.this,PictureSelectActivity.class);
                        // maxCount 1 limits the selector to a single picture, which matches
                        // onActivityResult using only the first one.
                        intent.putExtra("maxCount",1);
                        startActivityForResult(intent, INPUT_PICTURE_SELECT_REQUEST_CODE);
                        break;
                    case R.id.text_upload_confirm:
                        String title = live_title.getText().toString().trim();
                        String topicids = TopicUtils.getTopicIds(live_title);
                        // A title made only of whitespace is empty after trim and blocks the
                        // upload; the topic ids collected above are then unused.
                        if (TextUtils.isEmpty(title)){
                            showMessage(R.string.tips_please_input_title);
                            return;
                        }
                        // The overlay appears before the upload starts, so taps underneath are
                        // swallowed and back is refused while it runs; keep-screen-on stops the
                        // device sleeping mid-upload.
                        progressLayout.setVisibility(View.VISIBLE);
                        progressLayout.setKeepScreenOn(true);
                        // The activity serves as both the context and the listener that receives
                        // progress and the final result.
                        Record_Upload_nonblocking.uploadvideo(RecordEndUploadActivity.this,mVideoPath,mCoverPath,title,topicids,RecordEndUploadActivity.this);
                        break;
                }
            }
        };
    }

    private void showRemind(){
        // While the overlay is visible, leaving is refused with a message, so the file being
        // uploaded is neither deleted nor abandoned.
        if (progressLayout.getVisibility() == View.VISIBLE){
            showMessage(R.string.tips_video_is_upload_and_wait);
        }else{
            CommonDialog.Build(this)
                    .setMessage(getString(R.string.tips_give_up_the_video))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a recorded video is deleted on giving up; a local video is left
                            // on the device.
                            if (!mLocalVideo && !TextUtils.isEmpty(mVideoPath)){
                                File file = new File(mVideoPath);
                                if (file.exists()){
                                    file.delete();
                                }
                            }
                            finish();
                        }
                    }).showconfirm();
        }
    }

    /**
     * Builds the MediaStore row for a video file: title and display name are the file name, the
     * mime type is fixed, the given timestamp fills all three date columns, and size and path come
     * from the file. Example: a 2,000,000-byte file /sdcard/a.mp4 gives _display_name "a.mp4",
     * _size 2000000 and _data "/sdcard/a.mp4".
     */
    public static ContentValues getVideoContentValues(File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "video/3gp");
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        localContentValues.put("date_modified", Long.valueOf(paramLong));
        localContentValues.put("date_added", Long.valueOf(paramLong));
        localContentValues.put("_data", paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));
        return localContentValues;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; showRemind either refuses or asks for
        // confirmation first.
        showRemind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the selector's result with RESULT_OK and a non-empty list changes the cover; a
        // cancel keeps the previous preview and path.
        if (requestCode == INPUT_PICTURE_SELECT_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK){
                if (null != data) {
                    List<PhotoBean> selectedImages = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if (selectedImages != null && selectedImages.size() > 0) {
                        PhotoBean photo = selectedImages.get(0);
                        // Decodes the picked file for the preview, while the path is kept
                        // separately for the upload.
                        Bitmap coverImage = FileCacheForImage.decodeStream(photo.getPath(), 1);
                        mCoverImage.setImageBitmap(coverImage);
                        mCoverPath = photo.getPath();
                    }
                }
            }
        }
    }

    @Override
    public void onRecordUploadResult(boolean success, String errMessage) {
        // Both outcomes clear the overlay and keep-screen-on so the user can retry or leave; the
        // message shown is the success text or the failure reason.
        progressLayout.setVisibility(View.GONE);
        progressLayout.setKeepScreenOn(false);
        showMessage(errMessage);
        if (success) {
            // On success the user is taken back to the school live home screen.
            BackActivity(SchoolLiveHomeActivity.class);
        }
    }

    @Override
    public void onRecordUploadProgress(int progress) {
        // The same progress number from the uploader fills both the bar and the percent text.
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.video_upload_count_percent,progress));
    }
}

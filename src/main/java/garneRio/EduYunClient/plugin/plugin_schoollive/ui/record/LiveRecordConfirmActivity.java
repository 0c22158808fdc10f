/*
 * Plays back the video just recorded and lets the user either keep it, passing the path and
 * displayed time on to RecordEndUploadActivity, or discard it. The path and time arrive as Intent
 * extras set by go, and playback is paused and resumed along with the activity. Going back, by the
 * title button or the system key, asks first, then deletes the file and closes.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 类描述：录制视频确认与选择APP页面
 */
public class LiveRecordConfirmActivity extends BaseActivity {
    private String mVideoPath;
    private TextureVideoView mVideoView;

    /**
     * The extra keys IntentData and data_time must match what initData and the upload button read
     * back.
     */
    public static void go(Activity activity, String videoPath, String time) {
        Intent intent = new Intent(activity, LiveRecordConfirmActivity.class);
        intent.putExtra("IntentData", videoPath);
        intent.putExtra("data_time", time);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_live_record_confirm);
        initView();
        initData();
    }

    private void initView() {
        mVideoView = (TextureVideoView) findViewById(R.id.video_record_confirm);
        findViewById(R.id.fl_title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);
    }

    private void initData() {
        mVideoPath = getIntent().getStringExtra("IntentData");
        mVideoView.setVideoPath(mVideoPath);
        // Playback begins as soon as the path is set, without waiting for a user action.
        mVideoView.start();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.fl_title_left:
                        onBackPressed();
                        break;
                    case R.id.fl_title_right:
                        // The time text is read again from the original Intent rather than a
                        // field, and this screen closes so that going back from the upload screen
                        // does not return here.
                        RecordEndUploadActivity.go(LiveRecordConfirmActivity.this, mVideoPath, getIntent().getStringExtra("data_time"));
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    public void onPause() {
        mVideoView.pause();
        super.onPause();
    }

    private void showRemind() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_give_up_the_video))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion is skipped for an empty path or a file that no longer exists;
                        // once confirmed, the screen closes in every case.
                        if (!TextUtils.isEmpty(mVideoPath)) {
                            File videoFile = new File(mVideoPath);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        }
                        finish();
                    }
                }).showconfirm();
    }

    @Override
    protected void onDestroy() {
        // Playback stops before the activity is torn down.
        mVideoView.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the discard dialog.
        showRemind();
    }
}

/*
 * Builds its screen in code: a full-size preview, an elapsed-seconds label and a bar with cancel
 * and record buttons. The camera opens only when a valid preview surface, both permissions and a
 * resumed activity coincide, so openCamera is tried from onResume, surfaceCreated and the
 * permission result and returns early until all hold. Recording borrows that open camera through
 * MediaRecorder; a main-thread ticker updates the label and ends the recording at the limit.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Records a short video with the back camera: tap to start, tap again (or reach the limit) to
 * stop. The result carries "videoPath" (an mp4 in the app's cache) and "videoThumbPath" (a JPEG of
 * its first frame). Leaving without a finished recording returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class MediaRecorderActivity extends BaseActivity implements SurfaceHolder.Callback {
    /** Longest recording, in milliseconds. */
    public static final long MAX_DURATION_MS = 10_000L;
    /**
     * Request code matched in onRequestPermissionsResult to this screen's camera and microphone
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 21;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private boolean mRecording;
    private long mStartTime;
    private TextView mRecordButton;
    private TextView mTimeText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper every 200 ms while recording; it ends itself once mRecording is
     * false.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - mStartTime;
            mTimeText.setText(String.format(java.util.Locale.US, "%d\"", elapsed / 1000));
            // Reaching the limit stops and returns the video as a stop tap would, at most one 200
            // ms tick past ten seconds.
            if (elapsed >= MAX_DURATION_MS) {
                stopRecording(true);
            } else {
                mHandler.postDelayed(this, 200L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        mTimeText = new TextView(this);
        mTimeText.setTextColor(Color.WHITE);
        mTimeText.setPadding(pad, pad, pad, pad);
        root.addView(mTimeText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(pad, pad, pad, pad * 2);
        TextView cancel = new TextView(this);
        cancel.setText(android.R.string.cancel);
        cancel.setTextColor(Color.WHITE);
        cancel.setPadding(pad, pad, pad * 3, pad);
        bar.addView(cancel);
        mRecordButton = new TextView(this);
        mRecordButton.setGravity(Gravity.CENTER);
        mRecordButton.setTextColor(Color.WHITE);
        mRecordButton.setBackgroundColor(0xFFE53935);
        mRecordButton.setPadding(pad * 2, pad, pad * 2, pad);
        mRecordButton.setText(R.string.media_record_start);
        bar.addView(mRecordButton);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        mHolder = preview.getHolder();
        mHolder.addCallback(this);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopRecording(false) runs first so the recorder is freed and the camera locked
                // back before the activity finishes.
                stopRecording(false);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecording(true);
                } else {
                    startRecording();
                }
            }
        });
        // Without both permissions the camera stays closed until the request's answer arrives;
        // openCamera checks them again itself.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
        }
    }

    private boolean hasPermissions() {
        return PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)
                && PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request is handled; if either permission is still missing the screen
        // shows a message and closes, since recording needs both.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (hasPermissions()) {
                openCamera();
            } else {
                showMessage(R.string.tips_open_phone_camera_and_mic_power);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Recording is stopped before the camera is released because the recorder is using that
        // camera; a recording cut short by leaving is not returned.
        stopRecording(false);
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // Returns quietly while a camera is already open, the surface is not ready or permissions
        // are missing; a later call from another entry point opens it.
        if (mCamera != null || mHolder == null || mHolder.getSurface() == null || !mHolder.getSurface().isValid() || !hasPermissions()) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            // Turns the preview by 90 degrees for a portrait screen; setOrientationHint(90) below
            // marks the file the same way so players show it upright.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            showMessage(R.string.tips_camera_error);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                // Preview was not running.
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void startRecording() {
        openCamera();
        if (mCamera == null) {
            return;
        }
        // Prefers the external cache, falling back to the internal cache when external storage is
        // unavailable; files are named VID_ followed by the current time in ms.
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "video");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        mVideoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before MediaRecorder can take it; the setters keep
            // MediaRecorder's order: sources before the profile, output file and preview before
            // prepare, prepare before start.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            mRecorder.setOrientationHint(90);
            // The recorder's own limit is one second longer than the ticker's, so normally the
            // ticker stops first and returns the video; the recorder's limit only backs it up.
            mRecorder.setMaxDuration((int) MAX_DURATION_MS + 1000);
            mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed setup frees the recorder and locks the camera back so the preview keeps
            // running; mRecording stays false.
            releaseRecorder();
            showMessage(R.string.tips_powers_close_and_record_fail);
            return;
        }
        mRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mRecordButton.setText(R.string.media_record_stop);
        mHandler.post(mTick);
    }

    /** Stops the recording; with finish, returns the video and its thumbnail to the caller. */
    private void stopRecording(boolean finish) {
        // Calls made when not recording do nothing, so cancel, onPause and surfaceDestroyed can
        // all call it.
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mHandler.removeCallbacks(mTick);
        boolean ok = true;
        try {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded, e.g. on
            // a tap straight after start; the partial file is then deleted and nothing is
            // returned.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped too soon: there is no video.
            ok = false;
        }
        releaseRecorder();
        mRecordButton.setText(R.string.media_record_start);
        if (!ok) {
            if (mVideoFile != null) {
                mVideoFile.delete();
            }
            return;
        }
        // Stops with finish false (cancel, pause, surface loss) end here without setting a result.
        if (finish && mVideoFile != null && mVideoFile.exists()) {
            Intent data = new Intent();
            data.putExtra("videoPath", mVideoFile.getAbsolutePath());
            data.putExtra("videoThumbPath", saveThumbnail(mVideoFile));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * reset then release frees the recorder; the camera is locked back so this activity can use it
     * again for preview or stopPreview on release.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                // Already locked.
            }
        }
    }

    /** A JPEG of the video's first frame next to it; null when none can be made. */
    private static String saveThumbnail(File video) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // Same name with the extension swapped, e.g. VID_5.mp4 becomes VID_5.jpg in the same
        // folder.
        File thumb = new File(video.getParentFile(), video.getName().replace(".mp4", ".jpg"));
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface goes, recorder and camera lose their display, so both are stopped and
        // freed; after onPause both calls do nothing.
        stopRecording(false);
        releaseCamera();
    }
}

/*
 * Shows a camera preview, counts down from 3, then streams and records audio and video to a
 * timestamped MP4 in the video cache directory while a chronometer shows the elapsed time. Camera
 * and microphone permissions gate the preview: checkPermissions fills tempPermissions, which the
 * request in onCreate and onRequestPermissionsResult then read, and onResume re-checks them
 * whenever the screen comes back. The single mLSMediaCapture instance is shared by preview,
 * recording, the flash and camera-switch menu and the fair popup, so each of them checks it for
 * null. Stopping hands the file path and displayed time to LiveRecordConfirmActivity and closes
 * this screen.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveRecordMenuView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.RecordFairView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 类描述：直播录制页面(包括直播功能)
 */
public class LiveRecordActivity extends BaseActivity implements lsMessageHandler {
    private CircleImageView mAnchor_header;
    private Chronometer mTimeText;
    private TextView mCountDownText;
    /**
     * Seconds still to show in the countdown; -1 means the countdown has run out, so the next
     * TIMER_MSG starts recording instead of showing a number.
     */
    private int mLeftSecond = -1;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int PERMISSION_REQ_CODE = 4112;
    private static final int TIMER_MSG = 0x01;
    private lsMediaCapture mLSMediaCapture = null;
    private NeteaseView mVideoView;
    private String mVideoPath;
    /**
     * True between startRecord and stopRecord; onResume uses it to decide whether to resume
     * encoding, and stopRecord uses it so streaming and recording are stopped only once.
     */
    private boolean m_liveStreamingOn = false;
    private boolean mUseFilter;
    VideoEffect.FilterType filterType = VideoEffect.FilterType.none;
    LiveRecordMenuView mMenuPopWindow;
    private boolean mFlashOn = false;
    private RecordFairView mFairView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_live_record);
        initView();
        // The preview starts at once only when nothing is missing; otherwise exactly the
        // permissions checkPermissions just put in tempPermissions are requested, and the preview
        // starts later from onRequestPermissionsResult or onResume.
        if (checkPermissions()) {
            startPreview();
        } else {
            ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[tempPermissions.size()]),
                    PERMISSION_REQ_CODE);
        }
        FileCacheForImage.DisplayImage(
                BaseData.getInstance(this).img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head))
        );
    }

    /**
     * Permissions found missing by the last checkPermissions call, shared by the permission
     * request and its result handler.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    /**
     * Returns true when camera and microphone are both granted, and always true below API 23,
     * where nothing is checked and tempPermissions is left as it was.
     */
    private boolean checkPermissions() {
        boolean powerIsOpen = true;
        if (Build.VERSION.SDK_INT >= 23) {
            tempPermissions.clear();
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                tempPermissions.add(Manifest.permission.CAMERA);
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (tempPermissions.size() != 0) {
                powerIsOpen = false;
            }
        }
        return powerIsOpen;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean isAllGranted = true;
            String shouldCheckKey = null;
            // Only the first permission in tempPermissions that was not granted is kept; the ones
            // after it are not examined.
            for (String key : tempPermissions) {
                if (!PermissionUtils.permissionGranted(key, permissions, grantResults)) {
                    shouldCheckKey = key;
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {// 已经全部获取权限
                startPreview();
            } else {
                // When the system would still show a rationale for that permission the screen just
                // closes; otherwise a dialog offers to open the app settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, shouldCheckKey)) {
                    finish();
                } else {
                    showRemind();
                }
            }
        }
    }

    private void showRemind() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_record_video_need_power))
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).setConfirm(getString(R.string.str_go_set), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //转入到权限设置页面
                startAppSetting();
            }
        }).showconfirm();
    }

    /**
     * 被禁止后权限后再回来
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Three cases: an existing capture with permissions still granted resumes encoding only if
        // streaming was on; an existing capture whose permissions were revoked closes the screen;
        // no capture yet but permissions now granted, such as on return from the settings page,
        // starts the preview.
        if (mLSMediaCapture != null) {
            if (checkPermissions()) {
                if (m_liveStreamingOn) {
                    mLSMediaCapture.resumeVideoEncode();
                }
            } else {
                showMessage(R.string.tips_powers_close_and_record_fail);
                finish();
            }
        } else if (checkPermissions()) {
            startPreview();
        }
    }

    private void initView() {
        mAnchor_header = (CircleImageView) findViewById(R.id.anchor_header);
        mTimeText = (Chronometer) findViewById(R.id.text_record_time);
        mCountDownText = (TextView) findViewById(R.id.text_count_down);
        mVideoView = (NeteaseView) findViewById(R.id.videoview);
        findViewById(R.id.image_stop_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.image_fair).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.image_menu).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.delete_count_down).setOnClickListener(mUnDoubleClickListener);
        initMenuView();
    }

    /**
     * Shows 3 and posts TIMER_MSG at once; the handler then shows 3, 2, 1, 0 one second apart and
     * calls startRecord on the tick after 0, about four seconds in.
     */
    private void startCountDown() {
        mLeftSecond = 3;
        mCountDownText.setText(String.valueOf(mLeftSecond));
        mHandler.sendEmptyMessage(TIMER_MSG);
    }

    private void startRecord() {
        mVideoView.setKeepScreenOn(true);
        // Removing pending ticks matters when the countdown is skipped via delete_count_down, so
        // no later tick calls startRecord a second time.
        mHandler.removeMessages(TIMER_MSG);
        findViewById(R.id.layout_count_down).setVisibility(View.GONE);
        findViewById(R.id.layout_record_state).setVisibility(View.VISIBLE);
        // Puts the countdown value back to its start rather than leaving it at -1.
        mLeftSecond = 3;
        if (mLSMediaCapture != null) {
            // The file name comes from the current time in milliseconds, so each recording gets
            // its own MP4 in the video cache directory.
            mVideoPath = FilePathUtil.getVideoCachePath(getApplicationContext()) + File.separator + System.currentTimeMillis() + ".mp4";
            lsMediaCapture.LiveStreamingPara paraLiveStreaming = new lsMediaCapture.LiveStreamingPara();
            paraLiveStreaming.setStreamType(lsMediaCapture.StreamType.AV);
            paraLiveStreaming.setFormatType(lsMediaCapture.FormatType.MP4);
            // Writing the local file is started explicitly with startRecord below, after the live
            // stream has started.
            paraLiveStreaming.setAutoRecord(false);
            paraLiveStreaming.setQosOn(true);
            mLSMediaCapture.initLiveStream(paraLiveStreaming, "rtmp://p123746d0.live.126.net/live/1");
            mLSMediaCapture.startLiveStreaming();
            m_liveStreamingOn = true;
            mLSMediaCapture.startRecord(mVideoPath);
            mTimeText.setBase(SystemClock.elapsedRealtime());
            // Evaluates to 0 because the base was set on the line above, so the format becomes
            // 00:%s and the chronometer reads like 00:05:07 while under an hour.
            int hour = (int) ((SystemClock.elapsedRealtime() - mTimeText.getBase()) / 1000 / 60);
            mTimeText.setFormat("0" + String.valueOf(hour) + ":%s");
            mTimeText.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long seconds = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                    // From one hour on the listener writes the full text itself; for example 3725
                    // seconds gives 01:02:05.
                    if (seconds >= 3600) {
                        chronometer.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                    }
                }
            });
            mTimeText.start();
        }
    }

    private void stopRecord() {
        mVideoView.setKeepScreenOn(false);
        if (mLSMediaCapture != null) {
            // The flag is cleared first, so a second call, as from onDestroy after the stop
            // button, does nothing.
            if (m_liveStreamingOn) {
                m_liveStreamingOn = false;
                mLSMediaCapture.stopLiveStreaming();
                mLSMediaCapture.stopRecord();
            }
        }
    }

    private void initMenuView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mPopWindowView = mLayoutInflater.inflate(R.layout.layout_live_record_menu, null);
        LinearLayout pop_layout = (LinearLayout) mPopWindowView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.icon_record_menu_switch, R.string.str_lens_overturn, pop_layout, mLayoutInflater);
        addMenuItemView(R.drawable.icon_record_menu_glitter, R.string.str_open_flash, pop_layout, mLayoutInflater);
        // Both menu items are added to pop_layout before the popup wraps the inflated view.
        mMenuPopWindow = new LiveRecordMenuView(this, mPopWindowView);
    }

    /**
     * Builds a new capture instance with this activity as its message handler, so library events
     * reach handleMessage, then starts the preview in mVideoView and the countdown.
     */
    private void startPreview() {
        lsMediaCapture.LsMediaCapturePara paraLiveStreaming = new lsMediaCapture.LsMediaCapturePara();
        paraLiveStreaming.setContext(getApplicationContext());
        paraLiveStreaming.setMessageHandler(this);
        paraLiveStreaming.setLogLevel(lsLogUtil.LogLevel.INFO);
        paraLiveStreaming.setUploadLog(false);
        mLSMediaCapture = new lsMediaCapture(paraLiveStreaming);
        mUseFilter = false;
        mLSMediaCapture.startVideoPreview(mVideoView, false, mUseFilter, lsMediaCapture.VideoQuality.HIGH, true);
        if (mUseFilter) {
            mLSMediaCapture.setBeautyLevel(0);
            mLSMediaCapture.setFilterStrength(0.5f);
            mLSMediaCapture.setFilterType(filterType);
        }
        startCountDown();
    }

    private void addMenuItemView(final int iconRes, int textRes, LinearLayout pop_layout, LayoutInflater mLayoutInflater) {
        View itemView = TitleRightMenu.getItemView(iconRes, textRes, mLayoutInflater, pop_layout);
        final TextView menuTextView = (TextView) itemView.findViewById(R.id.text_menu);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon resource identifies which item was clicked; flash and camera switch do
                // nothing while there is no capture instance, and the popup is dismissed either
                // way.
                switch (iconRes) {
                    case R.drawable.icon_record_menu_glitter:
                        if (mLSMediaCapture != null) {
                            // The flag flips before the call, and the label then offers the
                            // opposite action, e.g. close flash once the flash is on.
                            mFlashOn = !mFlashOn;
                            mLSMediaCapture.setCameraFlashPara(mFlashOn);
                            if (mFlashOn) {
                                menuTextView.setText(R.string.str_close_flash);
                            } else {
                                menuTextView.setText(R.string.str_open_flash);
                            }
                        }
                        break;
                    case R.drawable.icon_record_menu_switch:
                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.switchCamera();
                        }
                        break;
                }
                mMenuPopWindow.dismiss();
            }
        });
        pop_layout.addView(itemView);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // Skips the rest of the countdown and records immediately.
                    case R.id.delete_count_down:
                        startRecord();
                        break;
                    case R.id.image_stop_record:
                        // Streaming and recording stop before the path and the chronometer text,
                        // such as 00:01:23, are handed to the confirm screen.
                        stopRecord();
                        LiveRecordConfirmActivity.go(LiveRecordActivity.this, mVideoPath, mTimeText.getText().toString());
                        finish();
                        break;
                    case R.id.image_fair:
                        // The fair popup is created on first use with the capture instance current
                        // at that moment and reused afterwards; the bottom bar is hidden while it
                        // shows and restored by its dismiss listener.
                        if (mFairView == null) {
                            CreateFairView();
                        }
                        mFairView.showAtLocation((View) findViewById(R.id.layout_live_record), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        findViewById(R.id.rl_bottom).setVisibility(View.GONE);
                        break;
                    case R.id.image_menu:
                        mMenuPopWindow.showPopupWindow(findViewById(R.id.image_menu));
                        break;
                }
            }

        };
    }

    private void CreateFairView() {
        mFairView = new RecordFairView(this, mLSMediaCapture);
        mFairView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Order matters: streaming stops first, pending ticks are removed so the handler cannot
        // call startRecord after teardown, then the preview is stopped and destroyed and the
        // reference cleared.
        stopRecord();
        if (mHandler != null) {
            mHandler.removeMessages(TIMER_MSG);
        }
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(int i, Object o) {
        // Codes not listed here are ignored.
        switch (i) {
            // 无摄像头或麦克风权限
            case 7:
            case 12:
                showMessage(R.string.tips_open_phone_camera_and_mic_power);
                finish();
                break;
            // 不支持闪光灯
            case 34:
                showMessage(R.string.tips_not_support_flash);
                break;
        }
    }

    /**
     * Bound to the main looper, so countdown ticks update views and call startRecord on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG:
                    if (mLeftSecond == -1) {
                        startRecord();
                    } else {
                        mCountDownText.setText(String.valueOf(mLeftSecond));
                        mLeftSecond--;
                        // Each tick reposts itself one second later until mLeftSecond reaches -1.
                        mHandler.sendEmptyMessageDelayed(TIMER_MSG, 1000);
                    }
                    break;
            }
        }
    };
}

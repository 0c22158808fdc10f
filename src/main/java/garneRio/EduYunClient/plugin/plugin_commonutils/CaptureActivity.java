/*
 * Runs a barcode scanning screen that reads codes from the live camera preview or from a picked
 * photo, then acts on the decoded text according to a task mode passed in by the caller. The
 * camera opens only once both a surface holder and a CameraManager exist. These come from the
 * surface callbacks and from the resume path, and pausing tears them down again. Every decoded
 * string goes through appDecode. It either returns the text to the caller or queries the server
 * for a class or group, school, person, device or meeting attendance, and opens the matching
 * screen. Failures show an alert dialog. New camera results are ignored while that dialog is
 * showing, and dismissing it schedules the preview to restart.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.camera.CameraManager;
import garneRio.EduYunClient.plugin.plugin_commonutils.decode.CaptureActivityHandler;
import garneRio.EduYunClient.plugin.plugin_commonutils.decode.DecodeUtils;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.BeepManager;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.InactivityTimer;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.ManualInputActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceResultActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.base.TitleBar;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Acts as the surface callback, title bar listener and photo decode listener at once, so all
 * camera, button and picture events arrive back here.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, TitleBar.BarClickListener, DecodeUtils.onDecodePictureListener {
    private CaptureActivityHandler handler;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private ImageView scanLine;

    /**
     * Reset to null on every resume and handed unchanged to each new CaptureActivityHandler
     * together with decodeHints.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    /**
     * Starts true so devices below Android M, which never ask at runtime, go straight to the
     * camera. On M and above, onCreate overwrites it with the real permission state.
     */
    private boolean mPermission = true;
    /**
     * Holds the most recent result dialog; handleDecode checks whether it is showing to drop
     * further camera results until the user closes it.
     */
    private Dialog alertDialog;

    public static final int TASK_SCAN_COMMON = 0;

    //扫班级
    public static final int TASK_SCAN_CLASS = 1;
    //扫学校
    public static final int TASK_SCAN_SCHOOL = 2;
    //扫个人
    public static final int TASK_SCAN_PERSON = 3;
    //扫设备
    public static final int TASK_SCAN_DEVICE = 4;

    //群组
    public static final int TASK_SCAN_GROUP = 5;
    //扫二维码，结果返回并 finish
    public static final int TASK_SCAN_RESULT = 6;

    /**
     * One of the TASK_SCAN_* values read from the launching intent. Any value that is not listed
     * falls into the common branch of appDecode.
     */
    private int task;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; initCamera does nothing while it is
     * null.
     */
    private SurfaceHolder mSurfaceHolder;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * The task must be read before initView, because initView adds the manual-input title button
     * only for TASK_SCAN_DEVICE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        task = getIntent().getIntExtra("IntentData", TASK_SCAN_COMMON);
        setContentView(R.layout.activity_capture);
        initView();
        // Request code 3 here must match the check in onRequestPermissionsResult. While permission
        // is missing, mPermission stays false, so onResume and surfaceCreated do not touch the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(mPermission = PermissionUtils.checkPermission(this, Manifest.permission.CAMERA))) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            }
        }
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.capture_title_bar);
        // Translucent navigation and the fitted title bar need KitKat or later; the light status
        // bar style needs M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            setViewFitStatusBar(window, titleBar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        titleBar.setBarClickListener(this);
        ImageView backView = new ImageView(this);
        backView.setImageResource(R.drawable.backgray);
        backView.setDuplicateParentStateEnabled(true);
        titleBar.setTitleLeft(backView);
        TextView midView = TitleBar.newTitleTextView(this);
        midView.setText(R.string.str_scan);
        titleBar.setTitleMiddle(midView);
        // The middle title is plain text, and onClickMiddle is empty anyway.
        titleBar.setMidEnabled(false);
        // Only the device task gets a right-hand button, which leads to onClickRight and manual
        // input. Its text is sized against the left side's maximum width using the medium text
        // dimension.
        if (task == TASK_SCAN_DEVICE) {
            TextView textView = TitleBar.newSecondaryTitleTextView(this);
            int textSize = getResources().getDimensionPixelSize(R.dimen.medium_text_size);
            titleBar.setTitleRight(textView);
            BaseTitleActivity.adjustTvTextSize(textView, titleBar.getLeftMaxWidth(), getString(R.string.str_manual_input), textSize);
        }

        // Registering this as the holder callback is what later delivers surfaceCreated, one of
        // the two conditions initCamera waits for.
        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        scanLine = findViewById(R.id.capture_scan_line);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // The picture button starts the gallery picker. The chosen image comes back through
        // onActivityResult and is decoded off the camera path.
        findViewById(R.id.capture_select_picture).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                pickPhoto();
            }
        });
    }

    /**
     * Finishing after starting manual input removes the scanner from the back stack.
     */
    @Override
    public void onClickRight() {
        //仅 TASK_SCAN_DEVICE 时才有,手动输入
        startActivity(new Intent(this, ManualInputActivity.class));
        finish();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickMiddle() {

    }

    /**
     * Without permission nothing starts. After the user grants it, the grant sets mPermission, and
     * the activity resumes once the system dialog closes, so this same call then starts the
     * camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPermission) {
            activityResume();
        }
    }

    /**
     * A grant only flips the flag and leaves the camera start to onResume. On denial,
     * shouldShowRequestPermissionRationale returns false once the user has chosen not to be asked
     * again. In that case the settings reminder is shown; otherwise the screen simply closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (PermissionUtils.permissionGranted(Manifest.permission.CAMERA, permissions, grantResults)) {
                mPermission = true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    finish();
                } else {
                    showRemind();
                }
            }
        }
    }

    /**
     * Cancel closes the scanner, and confirm opens the app's system settings so the camera
     * permission can be granted by hand.
     */
    private void showRemind() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_scan_power))
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setConfirm(getString(R.string.str_go_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAppSetting();
                    }
                })
                .showconfirm();
    }

    /**
     * A fresh CameraManager is made on each resume because onPause closes and discards the
     * previous one.
     */
    private void activityResume() {
        cameraManager = new CameraManager(this);

        // Opens the camera only if the surface already exists. If it does not, surfaceCreated
        // makes the same call later, so whichever arrives second starts the preview.
        initCamera();

        inactivityTimer.onResume();

        scanLine.setVisibility(View.VISIBLE);
        // Moves the scan line from the top of its parent down to 90% of the parent's height over 3
        // seconds, then jumps back to the top and repeats without end.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        translateAnimation.setDuration(3000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(translateAnimation);
        decodeFormats = null;
        characterSet = null;
    }

    /**
     * Stops the decode handler before closing the camera driver, since the handler was built
     * around this cameraManager. Both are nulled so the next resume rebuilds them and initCamera's
     * isOpen check starts fresh.
     */
    @Override
    public void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        if (cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
        scanLine.clearAnimation();
        super.onPause();
    }

    /**
     * Releases the beep player and the inactivity timer, which were created once in initView and
     * live for the whole activity.
     */
    @Override
    public void onDestroy() {
        beepManager.close();
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * The holder is stored even without permission, so a later resume can still open the camera on
     * this surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        if (mPermission) {
            initCamera();
        }
    }

    /**
     * Clearing the holder keeps initCamera from opening the camera on a surface that no longer
     * exists.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Called for each camera result. Empty text is ignored with no beep, and results that arrive
     * while a result dialog is up are dropped. Anything else beeps, resets the inactivity timer
     * and is routed with fromPhoto false.
     */
    public void handleDecode(Result result) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        String text = result.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        appDecode(text, false);
    }

    /**
     * Returns early unless both the holder and a manager exist and the camera is not already open,
     * so repeated calls from resume and surfaceCreated open it only once. Any existing handler is
     * quit before its replacement is built on the newly opened driver.
     */
    private void initCamera() {
        if (mSurfaceHolder == null || cameraManager == null) {
            return;
        }
        if (cameraManager.isOpen()) {
            return;
        }
        // Both IOException and RuntimeException from opening the driver end in the same camera
        // error dialog, whose close button finishes the activity.
        try {
            cameraManager.openDriver(mSurfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            } else {
                handler.quitSynchronously();
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_camera_error))
                .setTitle(getString(R.string.my_app_name_str)).setClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showclose();
    }

    /**
     * Asks the handler to restart the preview after delayMS and restarts the inactivity timer. If
     * no handler exists, for example while paused or without camera permission, there is no
     * preview to restart and the screen finishes instead.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
            inactivityTimer.onResume();
        } else {
            finish();
        }
    }

    /**
     * Routes decoded text by task. Each specific task accepts only its own kind of code and shows
     * a not-this-kind message otherwise. TASK_SCAN_RESULT hands the raw text back to the caller.
     * The common task tries each kind in a fixed order and falls back to a device lookup.
     */
    public void appDecode(String decodeResult, boolean fromPhoto) {
        switch (task) {
            case TASK_SCAN_CLASS://班级
                if (isClass(decodeResult)) {
                    searchClass(getClassid(decodeResult));
                } else {
                    showAlertDialog(getString(R.string.tips_scan_not_some_qr, getString(R.string.str_class)));
                }
                break;
            case TASK_SCAN_GROUP:
                if (isGroup(decodeResult)) {
                    searchClass(getGroupid(decodeResult));
                } else {
                    showAlertDialog(getString(R.string.tips_scan_not_some_qr, getString(R.string.str_group)));
                }
                break;
            case TASK_SCAN_SCHOOL://学校
                if (isSchool(decodeResult)) {
                    // The school id is read after the "school_id=" key and narrowed to int before
                    // the lookup.
                    searchSchool((int) QR_StrUtil.decodeQrStrNumber(decodeResult, "school_id="));
                } else {
                    showAlertDialog(getString(R.string.tips_scan_not_some_qr, getString(R.string.str_school)));
                }
                break;
            case TASK_SCAN_PERSON://个人
                if (isPerson(decodeResult)) {
                    searchPerson(getUid(decodeResult));
                } else {
                    showAlertDialog(getString(R.string.tips_scan_not_some_qr, getString(R.string.str_user)));
                }
                break;
            case TASK_SCAN_DEVICE://设备
                // In device mode, a code that matches any class, group, school or person pattern
                // is refused. Only text matching none of them is sent as a device code.
                if (isClass(decodeResult) ||
                        isGroup(decodeResult) ||
                        isSchool(decodeResult) ||
                        isPerson(decodeResult)) {
                    showAlertDialog(getString(R.string.tips_scan_not_some_qr, getString(R.string.str_device)));
                    return;
                }
                //请求设备信息
                handleDeviceInfo(decodeResult);
                break;
            // Returns the raw text under the same "IntentData" key used to launch the screen, as
            // RESULT_OK, with no server call.
            case TASK_SCAN_RESULT:
                Intent intent = new Intent();
                intent.putExtra("IntentData", decodeResult);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case TASK_SCAN_COMMON:
            default:
                // Meeting check-in is tested first and works only from the live camera; the same
                // code taken from a photo is refused with a hint. After that, order decides ties,
                // so text that passes both isClass and isGroup is treated as a class.
                if (isMeetingAttendance(decodeResult)) {
                    if (fromPhoto) {
                        showAlertDialog(getString(R.string.tips_meeting_att_scan));
                        return;
                    }
                    meetingAttendance(decodeResult);
                    return;
                }
                if (isClass(decodeResult)) {
                    searchClass(getClassid(decodeResult));
                    return;
                }
                if (isGroup(decodeResult)) {
                    searchClass(getGroupid(decodeResult));
                    return;
                }
                if (isSchool(decodeResult)) {
                    searchSchool((int) QR_StrUtil.decodeQrStrNumber(decodeResult, "school_id="));
                    return;
                }
                if (isPerson(decodeResult)) {
                    searchPerson(getUid(decodeResult));
                    return;
                }
                //请求设备信息
                handleDeviceInfo(decodeResult);
                break;
        }
    }

    /**
     * Looks up a device code on the server. A lookup that succeeds with no device shows the server
     * message as the dialog title and the scanned code as the body. An unbound device opens
     * DeviceInfoActivity, and the scanner and the ContactsMoreActivity screen are closed.
     */
    private void handleDeviceInfo(final String originalQRCode) {
        showLoad();
        DeviceInfo.getDeviceInfo_(CaptureActivity.this, originalQRCode, new DeviceInfo.onDeviceInfoListener_() {
            @Override
            public void onDeviceInfo(boolean isSuccess, DeviceInfo info, String message) {
                dismissLoad();
                // Server callbacks can arrive after the user has left, so the result is dropped
                // once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    if (info == null) {//查不到设备
                        showAlertDialog(message, originalQRCode);
                        return;
                    }
                    if (info.isbind != 0) {//设备已绑定
                        showAlertDialog(getString(R.string.tips_device_has_bind));
                        return;
                    }
                    Intent deviceIntent = new Intent(CaptureActivity.this, DeviceInfoActivity.class);
                    deviceIntent.putExtra("info", info);
                    startActivity(deviceIntent);
                    ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                    finish();
                } else {
                    showAlertDialog(message);
                }
            }
        });
    }

    /**
     * A class code must pass both the QR_StrUtil class test and the "class_" pattern match.
     */
    private boolean isClass(String decodeResult) {
        return QR_StrUtil.isClass(decodeResult) && QR_StrUtil.isMatching(decodeResult, "class_");
    }

    private boolean isGroup(String decodeResult) {
        return QR_StrUtil.isGroup(decodeResult) && QR_StrUtil.isMatching(decodeResult, "group_");
    }

    /**
     * Uses the dedicated group decoder when QR_StrUtil recognises the group format and otherwise
     * falls back to QR_StrUtil.getNumber. getClassid and getUid follow the same two-step pattern.
     */
    private int getGroupid(String decodeResult) {
        if (QR_StrUtil.isGroup(decodeResult)) {
            return QR_StrUtil.decodeGroupQrStr(decodeResult);
        }
        return (int) QR_StrUtil.getNumber(decodeResult);
    }

    private int getClassid(String decodeResult) {
        if (QR_StrUtil.isClass(decodeResult)) {
            return QR_StrUtil.decodeClassQrStr(decodeResult);
        }
        return (int) QR_StrUtil.getNumber(decodeResult);
    }

    private boolean isSchool(String decodeResult) {
        return QR_StrUtil.isMatching(decodeResult, "school_");
    }

    /**
     * Unlike class and group, a person code needs only one of the two tests, either the encoded
     * person format or the "person_" pattern.
     */
    private boolean isPerson(String decodeResult) {
        return QR_StrUtil.isPersion(decodeResult) || QR_StrUtil.isMatching(decodeResult, "person_");
    }

    /**
     * Matched only by this fixed prefix; the whole text, prefix included, is sent to the server in
     * meetingAttendance.
     */
    private boolean isMeetingAttendance(String decodeResult) {
        return decodeResult.startsWith("ScMtAtdc");//会议签到二维码
    }

    private long getUid(String decodeResult) {
        if (QR_StrUtil.isPersion(decodeResult)) {
            return QR_StrUtil.decodePersionQrStr(decodeResult);
        }
        return QR_StrUtil.getNumber(decodeResult);
    }

    /**
     * Serves both classes and groups, since getClassid and getGroupid both produce the id passed
     * here. A null bean means failure; with isClassNotExist set, the server text is replaced by
     * the local "class or group does not exist" message.
     */
    private void searchClass(final int classId) {
        showLoad();
        NetworkRequest.scanChatroomQrcode(this, classId, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String msg, boolean isClassNotExist) {
                dismissLoad();
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    if (isClassNotExist) {
                        msg = getString(R.string.tips_class_or_group_no_exist);
                    }
                    showAlertDialog(msg);
                } else {
                    ActivityClassUserEnterSearchResultIntentData classUserEnterSearchResultIntentData =
                            new ActivityClassUserEnterSearchResultIntentData();
                    classUserEnterSearchResultIntentData.classID = bean.baseClass.class_id;
                    classUserEnterSearchResultIntentData.className = bean.baseClass.getClassName();
                    classUserEnterSearchResultIntentData.aboutClass = bean.baseClass.news;
                    classUserEnterSearchResultIntentData.ownerTel = bean.baseClass.creator_tel;
                    classUserEnterSearchResultIntentData.ownerName = bean.baseClass.creator_name;
                    classUserEnterSearchResultIntentData.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                    classUserEnterSearchResultIntentData.flag = bean.flag;
                    classUserEnterSearchResultIntentData.validate_type = bean.validate_type;
                    classUserEnterSearchResultIntentData.is_invite = false;
                    classUserEnterSearchResultIntentData.is_from_admin = false;
                    classUserEnterSearchResultIntentData.classAddr = bean.baseClass.class_addr;
                    classUserEnterSearchResultIntentData.member_count = bean.baseClass.chatroom_user_count;
                    classUserEnterSearchResultIntentData.topic = bean.baseClass.topic;

                    // class_type 0 maps to pageIdentify 1 and class_type 2 to pageIdentify 2. Any
                    // other type leaves pageIdentify as the intent data already holds it.
                    if (bean.baseClass.class_type == 0) {
                        classUserEnterSearchResultIntentData.pageIdentify = 1;
                    } else if (bean.baseClass.class_type == 2) {
                        classUserEnterSearchResultIntentData.pageIdentify = 2;
                    }
                    final Intent intent;
                    // With flag 1, ClassSettingNoticeActivity gets only classId and pageIdentify
                    // as separate extras. Any other flag sends the full intent data object to
                    // ClassUserEnterSearchResultActivity.
                    if (bean.flag == 1) {
                        intent = new Intent(CaptureActivity.this, ClassSettingNoticeActivity.class);
                    } else {
                        intent = new Intent(CaptureActivity.this, ClassUserEnterSearchResultActivity.class);
                    }
                    if (bean.flag == 1) {
                        intent.putExtra("classId", classUserEnterSearchResultIntentData.classID);
                        intent.putExtra("pageIdentify", classUserEnterSearchResultIntentData.pageIdentify);
                    } else {
                        intent.putExtra("IntentData", classUserEnterSearchResultIntentData);
                    }
                    startActivity(intent);
                    ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                    finish();
                }
            }
        });
    }

    /**
     * Looks up a school by id over the TCP host and opens the school result screen. An empty array
     * shows the no-such-school message. A reply that is not valid JSON shows the raw reply text
     * instead.
     */
    private void searchSchool(int code) {
        showLoad();
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", code);
            object.put("name", "");
            // The two numbers select the request on the host; the body carries the scanned school
            // id and an empty name.
            mHostInterface.startTcp(this, 20, 26, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (isFinishing()) {
                        return;
                    }
                    if (tcpResult.isSuccessed()) {
                        String msg = tcpResult.getContent();
                        try {
                            JSONArray array = new JSONArray(msg);
                            int len = array.length();
                            if (len == 0) {
                                showAlertDialog(getString(R.string.tips_no_id_school));
                            } else {
                                // For every school entry it builds the intent data, with classID
                                // fixed at 0, opens ClassEnterSchoolSearchResultActivity, and
                                // closes the scanner and ContactsMoreActivity.
                                for (int i = 0; i < len; i++) {
                                    JSONObject schoolitem = array.getJSONObject(i);
                                    int school_id = schoolitem.optInt("id");
                                    String address = schoolitem.optString("address");
                                    String school_name = schoolitem.optString("name");
                                    JSONArray schoolOwnerArray = schoolitem.optJSONArray("list");
                                    List<String> schoolOwnerBeans = new ArrayList<>();
                                    // A missing "list" array leaves the owner list empty. Each
                                    // owner becomes one line of name and phone joined by a space;
                                    // for example user_name "Li" with tel "123" gives "Li 123".
                                    for (int j = 0; schoolOwnerArray != null && j < schoolOwnerArray.length(); j++) {
                                        JSONObject schoolOwnerObj = schoolOwnerArray.getJSONObject(j);
                                        String schoolOwnerStr = schoolOwnerObj.optString("user_name") + " " + schoolOwnerObj.optString("tel");
                                        schoolOwnerBeans.add(schoolOwnerStr);
                                    }

                                    ActivityClassSchoolEnterSearchResultIntentData schoolIntentBean = new ActivityClassSchoolEnterSearchResultIntentData();
                                    schoolIntentBean.classID = 0;
                                    schoolIntentBean.schoolID = school_id;
                                    schoolIntentBean.schoolName = school_name;
                                    schoolIntentBean.schoolAddr = address;
                                    schoolIntentBean.schoolOwnerBeans = schoolOwnerBeans;
                                    Intent intent = new Intent(CaptureActivity.this, ClassEnterSchoolSearchResultActivity.class);
                                    intent.putExtra("IntentData", schoolIntentBean);
                                    startActivity(intent);
                                    ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertDialog(msg);
                        }
                    } else {
                        showAlertDialog(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the scanned user exists. The request carries the current user's uid as f_uid
     * and the scanned id as t_uid.
     */
    private void searchPerson(final long tuid) {
        showLoad();
        try {

            JSONObject object = new JSONObject();
            object.put("f_uid", BaseData.getInstance(this).uid);
            object.put("t_uid", tuid);

            mHostInterface.startTcp(this, 3, 40, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (isFinishing()) {
                        return;
                    }
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(content);
                            //1：存在，其他：不存在
                            int userflag = json.optInt("res");
                            // Only res equal to 1 opens the user centre for the scanned id; a
                            // missing or other value shows the no-such-user message.
                            if (userflag == 1) {
                                HostImpl.getHostInterface(CaptureActivity.this).goUserCenterActivity(CaptureActivity.this, tuid);
                                ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                                finish();
                            } else {
                                showAlertDialog(getString(R.string.tips_no_the_user));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertDialog(content);
                        }
                    } else {
                        showAlertDialog(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The one-argument form passes a null title, so the title view keeps whatever the layout
     * defines.
     */
    private void showAlertDialog(String message) {
        showAlertDialog(null, message);
    }

    /**
     * Every error path ends here. Storing the dialog in alertDialog blocks new camera results
     * until it is closed. Its dismiss listener restarts the preview after 100 ms, or finishes the
     * screen when no handler exists. Nothing is shown once the activity is finishing.
     */
    private void showAlertDialog(String title, String message) {
        if (isFinishing()) {
            return;
        }
        alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).create();
        View content = View.inflate(this, R.layout.view_capture_alert_dialog, null);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                restartPreviewAfterDelay(100);
            }
        });
        content.findViewById(R.id.capture_alert_dialog_close).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                alertDialog.dismiss();
            }
        });
        ((TextView) content.findViewById(R.id.capture_alert_dialog_message)).setText(message);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) content.findViewById(R.id.capture_alert_dialog_title)).setText(title);
        }
        alertDialog.show();
        //必须在 show 后面执行
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        // The custom layout replaces the dialog's content only after show and the width change, so
        // the dialog appears with this view at full width.
        alertDialog.setContentView(content);
    }

    /**
     * Sends the current identity (uid, school, user type and class) with the raw scanned text as
     * QR_code_info. Any positive res opens the attendance result screen with the sign status,
     * display message and sign time. Otherwise the reply's "reason" text is shown.
     */
    private void meetingAttendance(String context) {
        try {
            JSONObject object = new JSONObject();
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            object.put("uid", identityBean.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("QR_code_info", context);

            // The loading indicator starts only after the request body has been built, so a
            // JSONException while building it never leaves a loader showing.
            showLoad();
            mHostInterface.startTcp(this, 4, 46, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (isFinishing()) {
                        return;
                    }
                    if (tcpResult.isSuccessed()) {
                        String msg = tcpResult.getContent();
                        try {
                            JSONObject object = new JSONObject(msg);
                            int res = object.optInt("res");
                            int sign_status = object.optInt("sign_status");
                            String sign_date = object.optString("sign_time");
                            String reason = object.optString("show_mes");
                            if (res > 0) {
                                MeetingAttendanceResultActivity.MeetingAttendanceResultData data = new MeetingAttendanceResultActivity.MeetingAttendanceResultData();
                                data.mAttResult = sign_status;
                                data.mAttResultShow = reason;
                                data.mAttDate = sign_date;
                                Intent intent = new Intent(CaptureActivity.this, MeetingAttendanceResultActivity.class);
                                intent.putExtra("IntentData", data);
                                startActivity(intent);
                                finish();
                            } else {
                                showAlertDialog(object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertDialog(msg);
                        }
                    } else {
                        showAlertDialog(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept distinct from the permission request code 3 so each result is handled by its own
     * callback.
     */
    private static final int REQUEST_PICK_PHOTO = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, is ignored and scanning simply continues.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = UriUtil.getImageAbsolutePath(this, uri);

            // The image is decoded at half the screen width before scanning. A bitmap that cannot
            // be loaded shows the no-code-found dialog.
            int width = ScreenlUtil.getScreenWidth(this) / 2;
            Bitmap bitmap = FileCacheForImage.decodeStream(path, width, 0);
            if (bitmap == null) {
                decodePictureFail();
            } else {
                // The DecodeUtils helper is created on first use and reused. It reports back
                // through onDecodePicture on this activity.
                if (mDecodeUtils == null) {
                    mDecodeUtils = new DecodeUtils();
                }
                mDecodeUtils.decodeBitmap(bitmap, this);
            }
        }
    }

    private void pickPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_PICK_PHOTO);
    }

    /**
     * A null Result means no code was found in the picture. Otherwise the text is routed with
     * fromPhoto true, which blocks meeting check-in from photos.
     */
    @Override
    public void onDecodePicture(Result decodeResult, String result) {
        if (decodeResult == null) {
            decodePictureFail();
        } else {
            appDecode(result, true);
        }
    }

    private void decodePictureFail() {
        showAlertDialog(getString(R.string.tips_no_find_qr));
    }

    /**
     * Stays null until the first picked photo needs decoding.
     */
    private DecodeUtils mDecodeUtils;

}

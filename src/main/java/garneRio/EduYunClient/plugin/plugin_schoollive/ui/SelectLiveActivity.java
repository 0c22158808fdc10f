/*
 * Lets the user choose between starting a live broadcast and making a recorded video, either by
 * recording or by picking a video from the gallery. The live choice checks for a camera, asks the
 * server for a video name through CreateVideoNameEntity and hands the result to
 * LivingAnchorActivity. The record choice opens a two-button bottom dialog whose OnClick callback
 * either launches LiveRecordActivity or starts a gallery pick. onActivityResult measures a picked
 * video with MediaPlayer and, if its length is positive, passes it with its formatted duration to
 * RecordEndUploadActivity. The record and gallery-upload paths finish this screen; the live path
 * leaves it on the back stack.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.CreateVideoNameEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.RecordEndUploadActivity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 选择直播/录播
 */
public class SelectLiveActivity extends BaseActivity implements OperateDialog.OnOperateListener {
    /**
     * Request code for the gallery pick; onActivityResult handles only results that carry this
     * value.
     */
    public static final short REQUEST_CODE_PICK_VIDEO = 0x6ab2;
    private OperateDialog recordPanel;
    /**
     * Read from the "IntentData" extra, defaulting to true; when false, the live option's layout
     * is hidden and only the record choice remains.
     */
    private boolean openLive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            // 设置 使得其全屏显示
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        openLive = getIntent().getBooleanExtra("IntentData", true);
        setContentView(R.layout.view_select_live_dialog);
        initView();
    }

    private void initView() {
        findViewById(R.id.home_select_live).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_select_lubo).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_select_close).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_select_live_layout).setVisibility(openLive ? View.VISIBLE : View.GONE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.home_select_live:
                        if (Utility.getCameraNum() == 0) {//没有摄像头
                            toastDeviceNotSupportFunction();
                        } else {
                            // The callback dismisses the loading indicator before anything else,
                            // so every branch below leaves it closed.
                            showLoad();
                            CreateVideoNameEntity.create_video(SelectLiveActivity.this, new OnNetRequestListener<CreateVideoNameEntity>() {
                                @Override
                                public void onRequest(CreateVideoNameEntity entity, String msg) {
                                    dismissLoad();
                                    // A null entity means the request itself failed, so msg is
                                    // shown; otherwise res == 1 is the success flag and any other
                                    // value shows the server's reason.
                                    if (entity == null) {
                                        showMessage(msg);
                                    } else if (entity.res == 1) {
                                        Intent live = new Intent(SelectLiveActivity.this, LivingAnchorActivity.class);
                                        live.putExtra("CreateVideoNameEntity", entity);
                                        startActivity(live);
                                    } else {
                                        showMessage(entity.reason);
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.home_select_lubo://先弹出是录制还是从相册里面选择
                        showOperatorPanel();
                        break;
                    case R.id.home_select_close:
                        finish();
                        break;
                }
            }
        };
    }


    /**
     * Builds the bottom dialog only on first use and reuses it afterwards; the button order fixes
     * the positions OnClick receives, 0 for record and 1 for album.
     */
    private void showOperatorPanel() {
        if (recordPanel == null) {
            String[] buttons = new String[]{
                    getString(R.string.str_record_video),
                    getString(R.string.select_from_the_album)
            };
            recordPanel = mHostInterface.getBottomOperateDialog(this, buttons);
            recordPanel.setOnClickListener(this);
        }
        recordPanel.show(this);
    }

    @Override
    public void OnClick(int position) {
        // Position 0 finishes this screen after opening the recorder; position 1 keeps it open
        // because the picked video comes back here through onActivityResult.
        switch (position) {
            case 0://录制
                if (Utility.getCameraNum() == 0) {//没有摄像头
                    toastDeviceNotSupportFunction();
                } else {
                    startActivity(new Intent(this, LiveRecordActivity.class));
                    finish();
                }
                break;
            case 1://相册
                Intent intent;
                if (isMeizuFlymeOS()) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否为魅族 Flyme 系统，此时用 ACTION_GET_CONTENT 代替 ACTION_PICK 选择视频
     */
    private boolean isMeizuFlymeOS(){
        // A null or empty property, including one from a failed reflective lookup, counts as not
        // Flyme; otherwise the check is a case-insensitive substring match.
        String meizuFlymeOSFlag = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(meizuFlymeOSFlag)) {
            return false;
        } else return meizuFlymeOSFlag.toLowerCase().contains("flyme");
    }

    /**
     * Reads an Android system property through reflection on SystemProperties.get(String, String),
     * passing null as the default; any reflective failure is swallowed and null is returned.
     */
    private String getSystemProperty(String key) {
        String result = null;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument passed to invoke is ignored.
            result = (String) getMethod.invoke(clz, key, null);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_VIDEO) {
            if (resultCode == RESULT_OK) {
                // Turns the returned content URI into a file path, which both MediaPlayer and the
                // upload screen use.
                String path = UriUtil.getAbsolutePathFromUri(SelectLiveActivity.this, data.getData());
                MediaPlayer mediaPlayer = null;
                int duration = 0;
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    // getDuration is in milliseconds and integer division drops the remainder, so
                    // a clip shorter than one second gives 0.
                    duration = mediaPlayer.getDuration() / 1000;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Release runs on both success and failure, so the player's native resources
                    // are freed either way.
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                }
                // Zero means either the player could not read the file or the clip is under a
                // second, and both cases count as unsupported. Example: 3725 seconds gives 1 hour,
                // 2 minutes and 5 seconds, formatted as 01:02:05.
                if (duration > 0) {
                    int hours = duration / 3600;
                    int mins = duration % 3600 / 60;
                    int secs = duration % 60;
                    String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, mins, secs);
                    RecordEndUploadActivity.go(this, path, time, true);
                    finish();
                } else {
                    showMessage(R.string.tips_not_support_video);
                }
            }
        }
    }
}

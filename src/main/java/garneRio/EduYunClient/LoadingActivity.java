/*
 * Runs the launch screen and decides which screen the app opens next. onCreate closes duplicate
 * launches and hands a shared link to an already running home screen. Otherwise it builds the
 * views and posts loginCheck back to the main thread through the identity executor. loginCheck may
 * start a network login, shows the launch image and fetches an advertisement picture; two handler
 * messages then drive the timing: TIMER_MSG_2 shows the ad if its bitmap has arrived, and
 * TIMER_MSG_1 later calls goActitity. goActitity reads the shared fields needLogin, loginSuccess
 * and pushInfoEntity, so a login reply that arrives after the timers is not seen.
 */
package garneRio.EduYunClient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.Advertisement.AdvertisementEntity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.bean.show.publish.video.ShowLocalVideoCache;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseDialog;
import garneRio.EduYunClient.ui.base.PermissionActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.DeviceIdHelper;
import garneRio.EduYunClient.util.StartFromShareUtil;

/**
 * 软件打开页面
 *
 */
public class LoadingActivity extends PermissionActivity implements Net_login.onLoginListener {
    /**
     * Holds the agreement dialog version the user last accepted; a missing value reads as 0, so a
     * fresh install always sees the dialog.
     */
    private static final String LAUNCHER_DIALOG_VERSION_KEY = "launcher_dialog_version_key";
    /**
     * Any stored value below this shows the dialog again, e.g. a user who accepted version 1 is
     * asked once more; raising it re-asks every user.
     */
    private static final int LAUNCHER_DIALOG_VERSION = 2;

    private SharedPreferences mSp;
    private PushInfoEntity pushInfoEntity;
    /**
     * Computed once in loginCheck and read by goActitity to pick between the login and logged-in
     * paths.
     */
    private boolean needLogin;
    /**
     * Only the logon callback sets this; it stays false on any failed or late login reply.
     */
    private boolean loginSuccess = false;
    private GifImageView gifImageView;
    private TextView jumpText;
    /**
     * Filled by the ad download callback; while it is null, showAD reports no ad and addAD jumps
     * straight on.
     */
    private Bitmap bitmap;
    /**
     * Marks a goActitity call that was put off during a permission request, so
     * onRequestPermissionsResult can replay it.
     */
    private boolean doGoActivity = false;

    /**
     * TIMER_MSG_2 fires 2000 ms after beginGif to try the ad; TIMER_MSG_1 fires 2500 ms after an
     * ad is shown to leave the screen.
     */
    private final static int TIMER_MSG_1 = 0xff0f0f01;
    private final static int TIMER_MSG_2 = 0xff0f0f02;
    /**
     * Bound to the main looper so both delayed steps touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG_1:
                    goActitity();
                    break;
                case TIMER_MSG_2:
                    addAD();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system brings an existing task to the front with this intent, the screen closes
        // at once instead of running the launch sequence again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A shared link (the manifest's VIEW filter): over the running app it opens its screen at
        // once; on a start it goes on with the launch to the home screen, which opens it.
        Uri link = getIntent().getData();
        if (link != null && ActivityListUtil.isActivityExists(this, HomeFragmentActivity.class)) {
            StartFromShareUtil.goActivityFromShare(this, link);
            finish();
            return;
        }
        // Kept on this activity's own intent so the link is still there when goActitity builds the
        // next screen's intent.
        if (link != null)
            getIntent().putExtra(StartFromShareUtil.START_APP_FROM_SHARE_EXTRA, link.toString());
        setContentView(R.layout.activity_loading);
        // Translucent bars are only available from KitKat on, so older devices keep the default
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            BaseActivity.setLightStatusBar(getWindow(), true);
        }
        mSp = EduYunClientApp.getInstance(this).getAppSP();
        // Runs before init and loginCheck, so the device id check happens before any login is
        // started.
        DeviceIdHelper.CheckDeviceId(this);

        // Must run before loginCheck, because beginGif and showAD use gifImageView and jumpText,
        // which init creates.
        init();

        // loginCheck waits until this executor runs the task, then is posted back to the main
        // looper because it touches views and the handler.
        IdentityBeanDB.IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck();
                    }
                });
            }
        });
    }

    private boolean isNeedShowLauncherDialog() {
        int oldVersion = mSp.getInt(LAUNCHER_DIALOG_VERSION_KEY, 0);
        return oldVersion < LAUNCHER_DIALOG_VERSION;
    }

    private void updateNewLauncherDialogVersion() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(LAUNCHER_DIALOG_VERSION_KEY, LAUNCHER_DIALOG_VERSION);
        editor.apply();
    }

    /**
     * 更新本地登录状态
     */
    private void loginCheck() {
        // Read here, before the login request and before any navigation, since both depend on it.
        needLogin = needlogin();
        pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("IntentData");

        updatedb();

        // On this branch no network login is started; goActitity instead falls back to a visitor
        // account when login is needed.
        if (EduYunClientApp.isGlobaltech()) {
            beginGif();
            updateAdvertisementEntity();
        } else {
            // The login reply arrives later through logon; nothing waits for it, so the timers
            // alone decide when goActitity reads loginSuccess.
            if (needLogin) {
                Net_login net_login = new Net_login(LoadingActivity.this);
                net_login.beginLogin();
            }
            // A logged-in start from a push skips the launch image and ad and opens the target at
            // once.
            if (!needLogin && pushInfoEntity != null)
                goActitity();
            else {
                beginGif();
                updateAdvertisementEntity();
            }
        }

    }

    @Override
    public void startAppSetting() {
        mHandler.removeMessages(TIMER_MSG_1);// 若设置权限前，正好超过2秒，此时mHandl进入goActitity，则应该取消，等设置权限后，再进入goActitity
        // Also drops the pending ad step, so neither timer moves the screen on while the user is
        // in the settings page.
        mHandler.removeMessages(TIMER_MSG_2);
        super.startAppSetting();
    }

    private void beginGif() {
        gifImageView.setImageResource(R.drawable.a_launchpage);
        // Timeline: image at 0 s, ad check at 2 s, then a jump at 2 s without an ad or at 4.5 s
        // with one.
        mHandler.sendEmptyMessageDelayed(TIMER_MSG_2, 2000);
    }

    private void updateAdvertisementEntity() {
        // The download runs alongside the 2 s timer; if the bitmap is not stored before
        // TIMER_MSG_2 fires, this launch shows no ad.
        AdvertisementEntity.update(this, new AdvertisementEntity.OnUpdateListener() {
            @Override
            public void result() {
                AdvertisementEntity entity = ((EduYunClientApp) getApplication()).entity;
                // The entity comes from the application object; an empty image address skips the
                // download, leaving bitmap null.
                if (!TextUtils.isEmpty(entity.image_url)) {
                    FileCacheForImage.DownloadImage(entity.image_url, gifImageView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View iv, String url) {
                        }

                        @Override
                        public void onCompleted(View iv, Bitmap mBitmap, String url, String path) {
                            // Only stores the picture; showAD puts it on screen when the timer
                            // fires.
                            bitmap = mBitmap;
                        }

                        @Override
                        public void onFailed(View iv, String url) {
                        }
                    });
                }
            }
        });
    }

    private void updatedb() {
        GrowthLocalVideoCache.updateDB(this);
        ShowLocalVideoCache.updateDB(this);
        // Opening a writable database and closing it at once only runs whatever BaseDBHelper does
        // on open, kept off the main thread on DB_THREAD.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                BaseDBHelper dbHelper = new BaseDBHelper(LoadingActivity.this);
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database != null) {
                    database.close();
                }
            }
        });
    }

    private boolean needlogin() {
        EduYunClientApp app = EduYunClientApp.getInstance(this);
        // Login is needed if either the stored login status is false or BaseData holds no data.
        return !app.getLoginStatus() || BaseData.getInstance(this).hasData() == false;
    }

    /** 有广告图片则显示广告并延时跳转，否则直接跳转 */
    private void addAD() {
        if (showAD()) {
            mHandler.sendEmptyMessageDelayed(TIMER_MSG_1, 2500);
        } else {
            goActitity();
        }
    }

    /**
     * Opens the privacy policy when its part of the dialog text is tapped.
     */
    private class PrivacySpan extends LinkClickableSpan {
        @Override
        public void onClick(View widget) {
            NetworkUtils.goPrivacyPolicy(LoadingActivity.this);
        }
    }

    /**
     * Opens the service agreement when its part of the dialog text is tapped.
     */
    private class ServerSpan extends LinkClickableSpan {

        @Override
        public void onClick(View widget) {
            NetworkUtils.goServiceAgreement(LoadingActivity.this);
        }
    }

    private abstract class LinkClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default drawing without calling super, so the link text gets the app
            // colour and no underline.
            ds.setColor(getResources().getColor(R.color.app_common_color));
        }
    }

    /**
     * The consent dialog cannot be dismissed by back or outside taps; the user must choose cancel,
     * which closes the launch screen, or agree.
     */
    private class LauncherDialog extends BaseDialog {
        LauncherDialog(Context context) {
            super(context);
        }

        @Override
        protected void doSetContentView() {
            setContentView(R.layout.view_launcher_dialog);
            findViewById(R.id.launcher_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    LoadingActivity.this.finish();
                }
            });
            findViewById(R.id.launcher_dialog_agree).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Saved before goActitity runs, otherwise goActitity would find the old
                    // version and open the dialog again.
                    updateNewLauncherDialogVersion();
                    dismiss();
                    goActitity();
                }
            });
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            TextView tx = (TextView) findViewById(R.id.launcher_dialog_content_text);
            // Without LinkMovementMethod the clickable spans would draw but not react to taps.
            tx.setMovementMethod(LinkMovementMethod.getInstance());
            String serverString = LoadingActivity.this.getString(R.string.str_server_protocol);
            String privacyString = LoadingActivity.this.getString(R.string.str_privacy_policy);
            String content = LoadingActivity.this.getString(R.string.launcher_dialog_content, serverString, privacyString);
            SpannableString string = new SpannableString(content);
            int linkIndex = content.indexOf(serverString);
            // Each span covers one character before and one after the inserted name, e.g. a name
            // at index 10 with length 4 spans 9 to 15; each name must appear in the text and not
            // at its very start.
            string.setSpan(new ServerSpan(), linkIndex - 1, linkIndex + serverString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            linkIndex = content.indexOf(privacyString);
            string.setSpan(new PrivacySpan(), linkIndex - 1, linkIndex + privacyString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tx.setText(string);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replays the navigation that goActitity put off, but only when the permissions were
        // granted; otherwise the screen stays.
        if (doGoActivity && mSuperPermissionsGranted) {
            goActitity();
        }
    }

    private void goActitity() {
        // During a permission request the navigation is only recorded; onRequestPermissionsResult
        // resumes it.
        if(mSuperRequestPermissions){
            doGoActivity = true;
            return;
        }
        // The consent dialog comes before any navigation; agreeing calls goActitity again, which
        // then passes this check.
        if (isNeedShowLauncherDialog()) {
            LauncherDialog dialog = new LauncherDialog(this);
            dialog.show();
            return;
        }
        if (EduYunClientApp.isGlobaltech()) {
            if (!needLogin) {
                // An existing home screen stays as it is; a push opens its detail over it.
                if (ActivityListUtil.isActivityExists(this, HomeFragmentActivity.class)) {
                    if (pushInfoEntity != null)
                        PushUtils.goPushDetailActivity(this, pushInfoEntity);
                    finish();
                    return;
                }
                Intent intent_main = new Intent(this, HomeFragmentActivity.class);
                if (pushInfoEntity != null) {
                    intent_main.putExtra("IntentData",
                            pushInfoEntity);
                }
                if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra"))) {
                    intent_main.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                }
                startActivity(intent_main);
            } else {
                // Needing login on this branch does not lead to the login screen; a visitor
                // account is set and the home screen opens.
                BaseData.getInstance(this).setVisitorAccount(this);
                Intent intent = new Intent(this, HomeFragmentActivity.class);
                if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra"))) {
                    intent.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                }
                startActivity(intent);
            }
        } else {
            if (needLogin) {
                // loginSuccess may still be false because the login reply came too late, which
                // also leads to the login screen.
                if (loginSuccess) {
                    // A logged-in user with incomplete profile data goes to PerfectInfoActivity
                    // with the login flag instead of home.
                    if (BaseData.getInstance(this).isDataPerfected()) {
                        Intent intent = new Intent(this, HomeFragmentActivity.class);
                        if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra"))) {
                            intent.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                        }
                        startActivity(intent);
                    } else {
                        Intent intent_wanshan = new Intent(this, PerfectInfoActivity.class);
                        intent_wanshan.putExtra("login", true);
                        startActivity(intent_wanshan);
                    }

                } else {
                    // 登录失败！
                    Intent intent_back = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent_back);
                }
            } else {
                if (BaseData.getInstance(this).isDataPerfected()) {
                    // An existing home screen stays as it is; a push opens its detail over it.
                    if (ActivityListUtil.isActivityExists(this, HomeFragmentActivity.class)) {
                        if (pushInfoEntity != null)
                            PushUtils.goPushDetailActivity(this, pushInfoEntity);
                        finish();
                        return;
                    }
                    Intent intent_main = new Intent(this, HomeFragmentActivity.class);
                    if (pushInfoEntity != null) {
                        intent_main.putExtra("IntentData",
                                pushInfoEntity);
                    }
                    if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra"))) {
                        intent_main.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                    }
                    startActivity(intent_main);
                } else {
                    Intent intent_wanshan = new Intent(this, PerfectInfoActivity.class);
                    intent_wanshan.putExtra("login", true);
                    startActivity(intent_wanshan);
                    finish();
                }
            }
        }
        // Every path that does not return early ends here, so the launch screen never stays in the
        // back stack.
        finish();
    }

    private void init() {
        /**删除上次遗留的缓存文件*/
        UpdateData.clean();
        LocalCacheUtil.deleteApkCache(this);
        /**点击广告或跳过*/
        UnDoubleClickListenerEx listener = new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.load_layout:
                        // jumpText becomes visible only in showAD, so taps before an ad is shown
                        // do nothing.
                        if (jumpText.getVisibility() != View.VISIBLE)/**非广告状态，不需要进去AD应用app的首页面*/
                            return;
                        AdvertisementEntity entity = ((EduYunClientApp) getApplication()).entity;
                        // Type 0 opens the ad's web page but leaves TIMER_MSG_1 running, so the
                        // app still moves on after 2.5 s; any other type cancels the timer and
                        // moves on now.
                        if (entity.oper_type == 0) {/**0表示打开网页，显示针对AD的web页面*/
                            if (!TextUtils.isEmpty(entity.web_url)) {
                                Uri uri = Uri.parse(entity.web_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } else {
                            mHandler.removeMessages(TIMER_MSG_1);
                            goActitity();
                        }
                        break;
                    case R.id.jump_text:
                        // Skip cancels the pending jump first, so goActitity is not run a second
                        // time by the timer.
                        mHandler.removeMessages(TIMER_MSG_1);
                        goActitity();
                        break;
                }
            }
        };
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.load_layout);
        rLayout.setOnClickListener(listener);
        jumpText = (TextView) findViewById(R.id.jump_text);
        jumpText.setOnClickListener(listener);
        gifImageView = new GifImageView(this);
        gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Inserted at index 0 so the image draws beneath the skip text and other children of the
        // layout.
        rLayout.addView(gifImageView, 0);/**放在底部*/
    }

    private boolean showAD() {
        if (bitmap == null) {
            return false;
        }
        // Showing the skip text also turns on ad clicks on the layout; FIT_XY stretches the
        // picture to fill the screen.
        jumpText.setVisibility(View.VISIBLE);
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setImageBitmap(bitmap);// 播放图片
        return true;
    }

    @Override
    public void logon(int reCode, String tips) {
        // Any other code leaves loginSuccess false, and goActitity then sends the user to
        // LoginActivity.
        if (reCode == Net_login.LOGIN_SUCCESS) {
            loginSuccess = true;
        }
    }

    @Override
    public void onBackPressed() {
        //禁止back按键
    }
}

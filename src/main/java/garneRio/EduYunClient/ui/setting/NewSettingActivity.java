/*
 * Acts as the settings hub: each row opens another settings screen, an in-app web page or a popup,
 * and two popups drive the heavier actions. Web rows build their address from a test or production
 * base chosen by EduYunClientApp.isTest(), then add a path and query values such as the uid.
 * Clearing local data runs on the database thread and reports back on the main thread. Logging out
 * goes through LogOutPop, which is handed this activity as its OnExitListener; exit() then clears
 * the password, IM session, notifications, push alias and two preference entries.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.NoticeUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewSettingActivity extends BaseTitleActivity implements LogOutPop.OnExitListener {
    /**
     * Both popups are created on first use and then reused for every later click.
     */
    LogOutPop logOutPop;
    ClearDataPop clearDataPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);
        initView();
    }

    private void initView() {
        findViewById(R.id.setting_safe_layout).setOnClickListener(this);
        findViewById(R.id.setting_new_notice_layout).setOnClickListener(this);
        findViewById(R.id.setting_privacy_layout).setOnClickListener(this);
        findViewById(R.id.setting_opinion_layout).setOnClickListener(this);
        findViewById(R.id.setting_clear_data).setOnClickListener(this);
        // Every row registers this activity as its click listener; clicks arrive in
        // onUnDoubleClick.
        findViewById(R.id.setting_app_notice).setOnClickListener(this);
        View app_help = findViewById(R.id.setting_app_help);
        // When isGlobaltech() is true the help row is hidden and gets no listener, so its case in
        // onUnDoubleClick is reached only in the other setup.
        if(EduYunClientApp.isGlobaltech()){
            app_help.setVisibility(View.GONE);
        }else {
            app_help.setVisibility(View.VISIBLE);
            app_help.setOnClickListener(this);
        }
        findViewById(R.id.setting_about_app).setOnClickListener(this);
        findViewById(R.id.setting_version_layout).setOnClickListener(this);
        findViewById(R.id.setting_exit_button).setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_setting);
        setDefaultBack();
    }

    @Override
    public void onUnDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.setting_app_notice://系统公告
                ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                // The base address depends on the test flag; the path and the type=0 query are
                // appended after it.
                if (EduYunClientApp.isTest()) {
                    activityWebIntentData.url = "http://test-api.school.example:10004";
                } else {
                    activityWebIntentData.url = "http://api.school.example";
                }
                activityWebIntentData.url += "/home/updatelog.html?type=0";
                activityWebIntentData.title = getString(R.string.str_system_notice);
                WebViewActivity.webActivity(NewSettingActivity.this, activityWebIntentData);
                break;
            case R.id.setting_app_help://系统帮助
                ActivityWebIntentData activityWebData = new ActivityWebIntentData();
                // Built with a StringBuilder; with uid 42 the tail reads
                // /help/help.html?uid=42&type=0.
                StringBuilder stringBuilder = new StringBuilder();
                if (EduYunClientApp.isTest()) {
                    stringBuilder.append("http://test-api.school.example:10004");
                } else {
                    stringBuilder.append("http://api.school.example");
                }
                stringBuilder.append("/help/help.html?uid=");
                stringBuilder.append(BaseData.getInstance(NewSettingActivity.this).uid);
                stringBuilder.append("&type=0");
                activityWebData.url = stringBuilder.toString();
                // This page is opened with hide_title set, unlike the notice and feedback pages,
                // which set a title string instead.
                activityWebData.hide_title = true;
                WebViewActivity.webActivity(NewSettingActivity.this, activityWebData);
                break;
            case R.id.setting_opinion_layout:
                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                if (EduYunClientApp.isTest()) {
                    webIntentData.url = "http://test-api.school.example:10004";
                } else {
                    webIntentData.url = "http://api.school.example";
                }
                // With uid 42 the query becomes ?&uid=42&type=0, followed by &areaVersion= and the
                // flavor id from getFlavoresId().
                webIntentData.url += "/home/feedback.html?&uid=" + BaseData.getInstance(NewSettingActivity.this).uid + "&type=0";
                webIntentData.url += "&areaVersion=" + EduYunClientApp.getFlavoresId();
                webIntentData.title = getString(R.string.str_feedback);
                WebViewActivity.webActivity(NewSettingActivity.this, webIntentData);
                break;
            case R.id.setting_exit_button:
                exitPop();
                break;
            case R.id.setting_safe_layout:
                Intent intent = new Intent(this, AccountSafeActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_new_notice_layout:
                Intent intent1 = new Intent(this, NewMessagActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_privacy_layout:
                Intent intent2 = new Intent(this, NotDisturbActivity.class);
                startActivity(intent2);
                break;
            case R.id.setting_about_app:
                NetworkUtils.goAboutAs(NewSettingActivity.this);
                break;
            case R.id.setting_version_layout:
                Intent intent3 = new Intent(this, UpdateVersionActivity.class);
                startActivity(intent3);
                break;
            case R.id.setting_clear_data:
                // The clear callback is attached only when the popup is first built; later clicks
                // reuse the same popup and callback.
                if (clearDataPop == null) {
                    clearDataPop = new ClearDataPop(this, new ClearDataPop.onClearData() {
                        @Override
                        public void clear() {
                            showLoad();
                            // File cache, message and contact deletion run on the shared database
                            // executor, keeping file and database work off the main thread.
                            DBUtils.DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    FileCacheUtil.getInstance(NewSettingActivity.this).clearCache();
                                    MessageUtil.clearData(NewSettingActivity.this);
                                    // Contacts are deleted for the current uid, looked up through
                                    // the application context.
                                    Context context = getApplicationContext();
                                    DBCacheUtil.deleteAllContacts(context, BaseData.getInstance(context).uid);
                                    // UI calls must run on the main thread, so dismissing the
                                    // loading indicator and the success message are posted to the
                                    // main looper; they run only after all three deletions have
                                    // returned.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoad();
                                            showMessage(getResources().getString(R.string.clear_local_data_success));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                clearDataPop.show(this);
                break;
        }
    }

    private void exitPop() {
        if (logOutPop == null) {
            // This activity is passed as the OnExitListener, so confirming in the popup leads to
            // exit().
            logOutPop = new LogOutPop(NewSettingActivity.this, this);
        }
        logOutPop.show(NewSettingActivity.this);
    }

    @Override
    public void exit() {
        BaseData data = BaseData.getInstance(NewSettingActivity.this);
        // The saved password is cleared first, then the IM SDK session is logged out.
        data.clearPwd();
        //注销云信
        NIMClient.getService(AuthService.class).logout();
        // In the isGlobaltech setup the user falls back to a visitor account and returns to the
        // home screen; otherwise the login screen is opened.
        if (EduYunClientApp.isGlobaltech()) {
            BaseData.getInstance(this).setVisitorAccount(this);
            ActivityListUtil.BackActivity(this, HomeFragmentActivity.class);
        } else {
            ActivityListUtil.goLoginActivity(NewSettingActivity.this);
        }
        // Cleanup continues after navigation has been requested: notifications, the login flag,
        // session messages, the push alias and stored preference entries.
        NoticeUtils.cancelNotify(NewSettingActivity.this);
        EduYunClientApp.getInstance(this).setLoginStatus(false);
        //清除登出会话信息
        ChatUtils.clearOccasionMessage();
        PushServiceFactory.getCloudPushService().removeAlias(null, null);
        // Each entry is removed and written with apply(), which writes to disk asynchronously, so
        // exit() returns without waiting for the writes.
        SharedPreferences filmReview = getSharedPreferences("SP_FILM_REVIEW", MODE_PRIVATE);
        SharedPreferences.Editor edit = filmReview.edit();
        edit.remove("KEY_FILM_REVIEW");
        edit.apply();
        //清空微脚本
        SharedPreferences microScript = getSharedPreferences("SP_MICRO_SCRIPT", MODE_PRIVATE);
        SharedPreferences.Editor edit1 = microScript.edit();
        edit1.remove("KEY_MICRO_SCRIPT");
        edit1.apply();
    }
}

/*
 * Provides the shared base for the app's activities: a loading dialog cached per task id, update
 * prompts, click dispatch that ignores double clicks, status-bar helpers and lifecycle hooks into
 * the host interface. onCreate sets up the host interface, a version-info broadcast receiver, an
 * identity listener and the click agent. onDestroy tears all of these down again. onResume marks
 * the activity as top and may request version info. The resulting broadcast reaches the receiver,
 * which shows the update dialog only on the top activity and only when needShowUpdate agrees.
 * mLoading always points at the dialog for the most recently shown task id.
 */
package garneRio.EduYunClient.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.UMShareAPI;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.OnIdentityChangeListener;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateDialog;
import garneRio.EduYunClient.update.UpdateNotification;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import garneRio.EduYunClient.util.WaterMarkUtil;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.mall.AliPayActivity;

public abstract class BaseActivity extends PermissionActivity implements Loading.LoadUtil, OnIdentityChangeListener,View.OnClickListener {
    /**
     * Request code for the install-packages permission; onRequestPermissionsResult hands its
     * result to UpdateNotification.
     */
    public static final int REQUEST_INSTALL_PACKAGES_CODE = 0x101a;
    public boolean isRunning = false;
    private Loading mLoading;
    private boolean isWater = false;
    public static final String INTENT_DATA_PUSH = "intent_data_push";
    public static final String INTENT_DATA_ANIM = "intent_data_anim";

    public static final String INTENT_DATA = "IntentData";
    /**
     * Cache of loading dialogs keyed by task id, so reshowing an id reuses its dialog instead of
     * building a new one.
     */
    private SparseArray<Loading> mLoadingArray = new SparseArray<>();

    @Override
    public int showLoad() {
        return showLoad(0);
    }

    @Override
    public int showLoad(int loadTaskId) {
        // Negative ids fold into 0. For example, showLoad(-5) shows and returns task 0, so -1
        // never names a real task and getloadingTaskId can use it for "none".
        if (loadTaskId < 0) {
            loadTaskId = 0;
        }
        if (mLoading != null) {
            // Same task already current: reshow only if hidden and keep the instance. A different
            // task cancels the current dialog first, so at most one is on screen.
            if (mLoading.getTaskId() == loadTaskId) {
                if (!mLoading.isShowing()) {
                    try {
                        mLoading.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return loadTaskId;
            } else {
                mLoading.cancel();
            }
        }

        // For example, showLoad(3) while task 0 shows cancels task 0, creates a LoadingImpl for 3
        // and stores it. A later showLoad(0) reuses the cached task-0 dialog.
        Loading loading = mLoadingArray.get(loadTaskId,null);
        if(loading == null) {
            mLoading = new LoadingImpl(this, loadTaskId);
            mLoadingArray.put(loadTaskId, mLoading);
        }else {
            mLoading = loading;
        }
        try {
            mLoading.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        return loadTaskId;
    }


    @Override
    public void dismissLoad() {
        // Dismisses whichever dialog was shown last, whatever its task id.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public void dismissLoad(int loadTaskId) {
        // Only dismisses when the id matches the current dialog, so a finished task cannot close
        // another task's dialog.
        if (mLoading != null && mLoading.getTaskId() == loadTaskId) {
            mLoading.dismiss();
        }
    }

    @Override
    public boolean isloading() {
        return mLoading != null && mLoading.isShowing();
    }

    @Override
    public boolean isloading(int loadTaskId) {
        return mLoading != null && mLoading.getTaskId() == loadTaskId && mLoading.isShowing();
    }

    @Override
    public int getloadingTaskId() {
        // Returns -1 when no dialog exists or the current one is hidden.
        if (mLoading != null && mLoading.isShowing()) {
            return mLoading.getTaskId();
        }
        return -1;
    }

    protected void showUpdateDialog(UpdateData.VersionData versionData) {
        // Cancels any previous dialog so only one update dialog is open at a time.
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        mUpdateDialog = new UpdateDialog(this, versionData);
        mUpdateDialog.show();
    }

    protected UnDoubleClickListenerEx mUnDoubleClickListener;//这里表示不抽象化,重写实现点击事件统一处理
    /**
     * Only set at the end of onCreate, so onClick depends on onCreate having run; it forwards
     * clicks to onUnDoubleClick after double-click filtering.
     */
    private UnDoubleClickListenerEx mAgentClickListener;
    @Override
    public void onClick(View view) {
        mAgentClickListener.onClick(view);
    }

    protected BroadcastReceiver baseBroadcastReceiver;

    protected HostInterfaceImpl mHostInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything else, because onResume, onDestroy and the broadcast receiver
        // all use mHostInterface.
        mHostInterface = HostImpl.getHostInterface(this);
        mHostInterface.activityCreate(this);
        DesktopUnreadUtils.sendBadgeNumber(this, 0);
        mUnDoubleClickListener  = getUnDoubleClickListener();
        // Subclasses may supply their own receiver. Whatever is returned is registered here for
        // the version-info action and unregistered in onDestroy.
        baseBroadcastReceiver = getBroadCastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action.get_newest_version_info");
        registerReceiver(baseBroadcastReceiver,filter);
        //检查版本
        if(UpdateData.isValid() && UpdateData.NeedUpdate()){//有新版本
            // At creation, a dialog appears when the cached update data is valid, newer and not an
            // ignored version. Unlike needShowUpdate, the notification state is not checked here.
            if(!EduYunClientApp.getInstance(this).isVersionRemind(UpdateData.getInstance().data.version)){//当前不是忽略提醒的版本
                //显示升级界面
                showUpdateDialog(UpdateData.getInstance().data);
            }
        }
        BaseData.getInstance(this).addOnIdentityChangeListener(this);

          mAgentClickListener = new UnDoubleClickListenerEx() {
              @Override
              public void onUnDoubleClick(View v) {
                  BaseActivity.this.onUnDoubleClick(v);
              }
          };
    }

    /**
     * Override hook for filtered clicks; views call it by using this activity as their
     * OnClickListener.
     */
    public void onUnDoubleClick(View v){

    }
    @Override
    protected void onStart() {
        super.onStart();
        // isWater makes the watermark show once per activity instance, not on every onStart.
        if(!isWater) {
            isWater = true;
            WaterMarkUtil.showTestWater(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Records this as the top activity; the broadcast receiver uses this to decide whether it
        // may show a dialog.
        mHostInterface.setTopActivity(this);
        // Since && binds tighter than ||, version info is requested when the flag says it is
        // needed, or else whenever this is neither a WebViewActivity nor an AliPayActivity.
        if(UpdateData.isNeedGetVersionInfo() || !(this instanceof WebViewActivity) && !(this instanceof AliPayActivity)){
            UpdateData.RequestGetVersionInfo(this, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    protected BroadcastReceiver getBroadCastReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if("action.get_newest_version_info".equals(data.getAction())){
                    //此时需要判断当前activity是否是最上层activity，如果不是则不弹升级窗口
                    if(!mHostInterface.isTopActivity(BaseActivity.this)){//不是最上层activity,不处理
                        return;
                    }
                    //收到获取新版本返回的广播，需要时弹升级对话框
                    if(data.getBooleanExtra("success",true)){//获取成功
                        if(needShowUpdate()) {
                            //显示升级界面
                            showUpdateDialog(UpdateData.getInstance().data);
                        }
                    }
                }
            }
        };
    }

    /**
     * Checks run in order: valid data, a newer version, no update notification showing. Then a
     * mandatory update returns true even for an ignored version, while an optional update returns
     * false if that version is ignored.
     */
    protected boolean needShowUpdate(){
        if(!UpdateData.isValid()){
            return false;
        }
        if(!UpdateData.NeedUpdate()){
            return false;
        }
        //如果当前通知升级显示中，则不显示弹窗
        if(UpdateNotification.isShow(this)){
            return false;
        }
        if(UpdateData.isMandatory()){//强制升级，无论何时都弹
            return true;
        }
        if (EduYunClientApp.getInstance(this).isVersionRemind(UpdateData.getInstance().data.version)) {//当前是忽略提醒的版本
            return false;
        }
        return true;
    }

    public UnDoubleClickListenerEx getUnDoubleClickListener(){
        return null;
    }
    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate. The loading dialog is dismissed before
        // super.onDestroy so it does not outlive the window.
        BaseData.getInstance(this).removeOnIdentityChangeListener(this);
        mHostInterface.activityDestroy(this);
        dismissLoad();
        unregisterReceiver(baseBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onIdentityChange(IdentityBean curBean) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the UMShareAPI share SDK so share and login callbacks complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 跳转到登录界面
     */
    protected void goLoginActivity() {
        ActivityListUtil.goLoginActivity(this);
    }

    /**
     * 跳转到主界面
     *
     * @param cls 主界面class
     */
    protected void BackActivity(Class<?> cls) {
        ActivityListUtil.BackActivity(this, cls);
    }

    /**
     * 沉浸式状态栏 白色背景
     */
    protected void setStatusBarColor() {
        setStatusBarColor(0xffffffff, true);
    }

    /**
     * 沉浸式状态栏
     * @param statusBarColor 状态栏背景色
     * @param isLight  是否为亮色状态栏（深色文字）
     */
    protected void setStatusBarColor(int statusBarColor, boolean isLight) {
        // Only on API 23+, where light status-bar icons exist. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is set and translucency cleared because setStatusBarColor has no effect otherwise.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
            setLightStatusBar(isLight);
        }
    }

    protected void setLightStatusBar(boolean light) {
        setLightStatusBar(getWindow(), light);
    }

    /*沉浸式状态栏-布局预留状态栏高度*/

    public static void setViewFitStatusBar(View viewFitBar){
        setViewFitStatusBar(null,viewFitBar);
    }
    public static void setViewFitStatusBar(Window window , View viewFitBar) {
        // On API 19+, a non-null window gets a translucent status bar so content draws under it.
        // The view then gets top padding equal to the status-bar height, and its left, right and
        // bottom padding are reset to 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if(window != null){
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            viewFitBar.setPadding(0, ScreenlUtil.getStatusBarHeight(viewFitBar.getContext()),0,0);
        }
    }

    public static void setLightStatusBar(Window window, boolean light) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//6.0+
            View decorView = window.getDecorView();
            // Read-modify-write keeps the other system UI flags. Only bit 0x2000 (light status
            // bar) is set or cleared.
            int oldSystemUiFlags = decorView.getSystemUiVisibility();
            int newSystemUiFlags = oldSystemUiFlags;
            if (light) {//需要亮色状态栏
                newSystemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192/0x2000
            } else {
                newSystemUiFlags &= ~0x2000;
            }

            decorView.setSystemUiVisibility(newSystemUiFlags);
        }
    }

    private UpdateDialog mUpdateDialog;//升级提示窗口

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_INSTALL_PACKAGES_CODE) {
            // each is true only when at least one result came back and the first is granted; an
            // empty array, as on a cancelled request, counts as denied.
            boolean each = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            UpdateNotification.requestInstallResult(this, each);
        }
    }
}

package garneRio.EduYunClient.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.PlayerReleaseObserver;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.databinding.ActivityHomeFragmentBinding;
import garneRio.EduYunClient.databinding.ViewHomeTabItemBinding;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.OnlineHomeFragment;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.growth.util.GrowthPublishUtil;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.bean.show.publish.video.ShowLocalVideoCache;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.home.fragment.HomeFragment;
import garneRio.EduYunClient.ui.home.fragment.SmallClassFragment;
import garneRio.EduYunClient.ui.home.fragment.SmallWorldFragment;
import garneRio.EduYunClient.ui.home.fragment.UserCenterFragment;
import garneRio.EduYunClient.util.NoticeUtils;
import garneRio.EduYunClient.util.StartFromShareUtil;
import garneRio.EduYunClient.util.VisitorUtils;

public class HomeFragmentActivity extends BaseActivity implements OnNetRequestListListener<IdentityBean> {

    private ActivityHomeFragmentBinding mBinding;
    private final static String HOME_PAGE_SET_FLAGS = "action:home_page_set_flags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityHomeFragmentBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        SDKOptions sdkOptions = new SDKOptions();
        sdkOptions.dynamicLoadingConfig = new NEDynamicLoadingConfig();
        sdkOptions.dynamicLoadingConfig.isArmeabiv7a = true;
        PlayerManager.init(this, sdkOptions);
        //注册观察者，监听播放器的释放
        PlayerManager.registerPlayerReceiver(this, observer, true);
        EduYunClientApp.getInstance(this).setLoginStatus(true);
        initView();
        setNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        initData();
        initPushSetting();
        getWyUserInfo();
        initReceiver();
        setTabSelection(HOME_INDEX_MAIN);
        sendPhoneVersionRecord();
        //检查是否有需要上传的微信圈发布
        GrowthPublishUtil.getInstance(this).check();
        //检查是否有需要上传的共享微信圈发布
        ShowDBImpl.check(this);
        AlbumDBDataCenter.init(this);
        String shareUrl = getIntent().getStringExtra("start_app_from_share_extra");
        if (!TextUtils.isEmpty(shareUrl)) {
            Uri uri = Uri.parse(shareUrl);
            String startTypeStr = uri.getQueryParameter("start_type");
            try {
                StartFromShareUtil.skipToActivity(Integer.parseInt(startTypeStr), uri, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PushInfoEntity pushinfo = (PushInfoEntity) getIntent().getSerializableExtra("IntentData");
            if (pushinfo != null) {//跳转到通知详情页面
                PushUtils.goPushDetailActivity(this, pushinfo);
            }
        }
        mHomePageSet = new HomePageSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HOME_PAGE_SET_FLAGS);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHomePageSet, intentFilter);
        IdentityBeanDB.getUserIdentity(this, BaseData.getInstance(this).uid, this);
    }

    public static void setHomePage(Context context, int index) {
        Intent intent = new Intent(HOME_PAGE_SET_FLAGS);
        intent.putExtra("IntentData", index);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void setNotification() {
        boolean isOpened = NoticeUtils.isNotificationEnabled(this);
        if (!isOpened) {
            CommonDialog.Build(this)
                    .setMessage(getString(R.string.tips_notice_setting))
                    .setConfirm(getString(R.string.go_to), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoticeUtils.toSetting(HomeFragmentActivity.this);
                        }
                    })
                    .showconfirm();
        }
    }

    @Override
    public void onNetRequestList(List<IdentityBean> list, int code, String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() > 0) {
                    BaseData.getInstance(HomeFragmentActivity.this).setIdentity(list);
                }
            }
        });
    }

    @Override
    public void onIdentityChange(IdentityBean desktopIdentity) {
        super.onIdentityChange(desktopIdentity);
        if (mHomePageFragment != null) {
            mHomePageFragment.onIdentityChange(desktopIdentity);
        }
        if (mUserCenterFragment != null) {
            mUserCenterFragment.onIdentityChange(desktopIdentity);
        }
    }

    private void initView() {
        setItem(mBinding.homepage, EduYunClientApp.isGlobaltech() ? R.drawable.selector_home_icon_course : R.drawable.selector_home_icon_home, EduYunClientApp.isGlobaltech() ? R.string.str_course_room : R.string.str_home);
        setItem(mBinding.smallClass, R.drawable.selector_home_icon_small_class, R.string.str_small_class);
        setItem(mBinding.message, R.drawable.selector_home_icon_message, R.string.str_msg);
        setItem(mBinding.smallWorld, R.drawable.selector_home_icon_small_world, R.string.str_small_world);
        setItem(mBinding.userCenter, R.drawable.selector_home_icon_me, R.string.str_char_i);
        fragmentManager = getSupportFragmentManager();
        setTabSelection(HOME_INDEX_MAIN);
    }

    private void setItem(ViewHomeTabItemBinding binding, int imgRes, int textRes) {
        binding.getRoot().setOnClickListener(this);
        binding.image.setImageResource(imgRes);
        binding.text.setText(textRes);
    }

    private void initData() {
        checkUpdateDB();
        initMsgChangeListener();
        ChatUtils.initXMPPConnection(this);
        TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, BaseData.getInstance(this).uid, 0, 0, 0, new OnResultListener<TeacherDetailEntity>() {
            @Override
            public void onResult(TeacherDetailEntity teacherDetailEntity, String err) {
                if (teacherDetailEntity == null) {
                    showMessage(err);
                } else {
                    FrameSharePreferenceUtil.saveToSp(HomeFragmentActivity.this, "teacher", "teacher_id", teacherDetailEntity.teacher_id);
                    FrameSharePreferenceUtil.saveToSp(HomeFragmentActivity.this, "teacher", "popup_status", teacherDetailEntity.popup_status);
                    FrameSharePreferenceUtil.saveToSp(HomeFragmentActivity.this, "teacher", "status", teacherDetailEntity.status);
                }
            }
        });
    }

    private void sendPhoneVersionRecord(){
        NetworkRequest.sendPhoneVersionRecord(this);
    }

    /**
     * 初始化广播监听者
     */
    private void initReceiver() {
        msgNotifyReceiver = new MsgNotifyClickReceiver(this);
        IntentFilter xmpp_filter = new IntentFilter();
        xmpp_filter.addAction("EduYunClient.XMPPMessage.Chat");
        xmpp_filter.addAction("EduYunClient.XMPPMessage.Validate");
        xmpp_filter.addAction("EduYunClient.XMPPMessage.Coach");
        registerReceiver(msgNotifyReceiver, xmpp_filter);
    }

    /**
     * 消息未读数变动监听
     */
    private void initMsgChangeListener() {
        listenerData = new ReceiveMessageListenerData();
        listenerData.listener = onReceiveMessageListener;
        ReceiveMessageUtil.addMsgReceiveListener(listenerData);
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!StringFormatUtil.isStringEmpty(BaseData.getInstance(this).weixin)) {//如果存在授权登录，并且微信授权登录access_token不为空,同步用户信息
            WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(this, "weixin_login", "weixin_info");
            if (weiXinInfoEntity != null && !StringFormatUtil.isStringEmpty(weiXinInfoEntity.getAccess_token())) {
                getWeiXinUserInfo(weiXinInfoEntity);
            }
        }
        DesktopUnreadUtils.sendBadgeNumber(getApplicationContext(),0);
        setMessageUnreadCount();
        if (mCurrentIndex == HOME_INDEX_MESSAGE)
            NoticeUtils.cancelNotify(this);
        if (VisitorUtils.isVisitor(this) && mCurrentIndex != HomeFragmentActivity.HOME_INDEX_MAIN && mCurrentIndex != HomeFragmentActivity.HOME_INDEX_USER_CENTER) {//如果是访客
            setTabSelection(HomeFragmentActivity.HOME_INDEX_MAIN);
        }
    }

    private void getWeiXinUserInfo(WeiXinInfoEntity weiXinInfoEntity) {//获取微信用户信息
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weiXinInfoEntity.getAccess_token() + "&openid=" + weiXinInfoEntity.getOpenid();
        NetUtils.okGet(url, null, new Callback<WeiXinUserInfoEntity>() {
            @Override
            public WeiXinUserInfoEntity parseNetworkResponse(Response response, int id) throws Exception {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    return new WeiXinUserInfoEntity(jsonObject);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(WeiXinUserInfoEntity response, int id) {
                if (response != null) {
                    response.setUid(BaseData.getInstance(HomeFragmentActivity.this).uid);
                    WeiXinUserInfoEntityDBImpl.getInstance(HomeFragmentActivity.this).delete(response);
                    WeiXinUserInfoEntityDBImpl.getInstance(HomeFragmentActivity.this).insert(response);
                }
            }
        });
    }

    /**
     * 消息通知控制
     */
    private void initPushSetting() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.removeAlias(null, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                bindAlias();
            }

            @Override
            public void onFailed(String s, String s1) {
                bindAlias();
            }
        });
    }

    private void bindAlias() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.addAlias(getAlias(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }

    private String getAlias() {
        String format = EduYunClientApp.isTest() ? "cloudxxt_aliyun%d" : "cloudxxt_ali_offi%d";
        return String.format(Locale.getDefault(), format, BaseData.getInstance(this).uid);
    }

    public final static int HOME_INDEX_MAIN = 1;
    public final static int HOME_INDEX_MESSAGE = 3;
    public final static int HOME_INDEX_SMALL_CLASS = 2;
    public final static int HOME_INDEX_SMALL_WORLD = 4;
    public final static int HOME_INDEX_USER_CENTER = 5;
    private BaseFragment mHomePageFragment;
    private BaseFragment mSmallClassFragment;
    private HomeMessageFragment mMessageFragment;
    private BaseFragment mSmallWorldFragment;
    private BaseFragment mUserCenterFragment;
    private FragmentManager fragmentManager;
    private int mCurrentIndex;

    private void setTabSelection(int index) {
        if (mCurrentIndex == index) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case HOME_INDEX_MAIN:
                if (mHomePageFragment == null) {
                    if (EduYunClientApp.isGlobaltech()) {
                        mHomePageFragment = new OnlineHomeFragment();
                    } else {
                        mHomePageFragment = new HomeFragment();
                    }
                    transaction.add(R.id.page_content, mHomePageFragment);
                } else {
                    transaction.show(mHomePageFragment);
                }
                hideFragments(transaction, mHomePageFragment);
                setIconSelection(mBinding.homepage);
                break;
            case HOME_INDEX_SMALL_CLASS:
                if (mSmallClassFragment == null) {
                    mSmallClassFragment = new SmallClassFragment();
                    transaction.add(R.id.page_content, mSmallClassFragment);
                } else {
                    transaction.show(mSmallClassFragment);
                }
                hideFragments(transaction, mSmallClassFragment);
                setIconSelection(mBinding.smallClass);
                break;
            case HOME_INDEX_MESSAGE:
                NetworkRequest.recordUserModule(this, BaseData.getInstance(this).getIdentity(), 1000);
                if (mMessageFragment == null) {
                    mMessageFragment = new HomeMessageFragment();
                    transaction.add(R.id.page_content, mMessageFragment);
                } else {
                    transaction.show(mMessageFragment);
                    mMessageFragment.refreshMsgStatte();
                }
                hideFragments(transaction, mMessageFragment);
                setIconSelection(mBinding.message);
                break;
            case HOME_INDEX_SMALL_WORLD:
                if (mSmallWorldFragment == null) {
                    mSmallWorldFragment = new SmallWorldFragment();
                    transaction.add(R.id.page_content, mSmallWorldFragment);
                } else {
                    transaction.show(mSmallWorldFragment);
                }
                hideFragments(transaction, mSmallWorldFragment);
                setIconSelection(mBinding.smallWorld);
                break;
            case HOME_INDEX_USER_CENTER:
                if (mUserCenterFragment == null) {
                    mUserCenterFragment = new UserCenterFragment();
                    transaction.add(R.id.page_content, mUserCenterFragment);
                } else {
                    transaction.show(mUserCenterFragment);
                }
                hideFragments(transaction, mUserCenterFragment);
                setIconSelection(mBinding.userCenter);
                break;
        }

        transaction.commitAllowingStateLoss();
        mCurrentIndex = index;
    }

    private boolean canClickTab() {
        return !VisitorUtils.isVisitorTips(this);
    }

    private void setIconSelection(ViewHomeTabItemBinding v) {
        _setIconSelection(mBinding.homepage, mBinding.homepage == v);
        _setIconSelection(mBinding.smallClass, mBinding.smallClass == v);
        _setIconSelection(mBinding.message, mBinding.message == v);
        _setIconSelection(mBinding.smallWorld, mBinding.smallWorld == v);
        _setIconSelection(mBinding.userCenter, mBinding.userCenter == v);
    }

    private void _setIconSelection(ViewHomeTabItemBinding v, boolean isSelect) {
        v.image.setSelected(isSelect);
        v.text.setSelected(isSelect);
    }


    //隐藏未选中的界面
    private void hideFragments(FragmentTransaction transaction, BaseFragment fragment) {
        if (mHomePageFragment != null && mHomePageFragment != fragment) {
            transaction.hide(mHomePageFragment);
        }
        if (mSmallClassFragment != null && mSmallClassFragment != fragment) {
            transaction.hide(mSmallClassFragment);
        }
        if (mMessageFragment != null && mMessageFragment != fragment) {
            transaction.hide(mMessageFragment);
        }
        if (mSmallWorldFragment != null && mSmallWorldFragment != fragment) {
            transaction.hide(mSmallWorldFragment);
        }
        if (mUserCenterFragment != null && mUserCenterFragment != fragment) {
            transaction.hide(mUserCenterFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_class:
                if (canClickTab()) {
                    setTabSelection(HomeFragmentActivity.HOME_INDEX_SMALL_CLASS);
                }
                break;
            case R.id.message:
                if (canClickTab()) {
                    setTabSelection(HomeFragmentActivity.HOME_INDEX_MESSAGE);
                }
                break;
            case R.id.small_world:
                if (canClickTab()) {
                    setTabSelection(HomeFragmentActivity.HOME_INDEX_SMALL_WORLD);
                }
                break;
            case R.id.user_center:
                setTabSelection(HomeFragmentActivity.HOME_INDEX_USER_CENTER);
                break;
            case R.id.homepage:
                setTabSelection(HomeFragmentActivity.HOME_INDEX_MAIN);
                break;
        }
    }


    private void checkUpdateDB() {
        checkUserDB();
    }

    /**
     * 检查更新用户数据库
     */
    private void checkUserDB() {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = new UserDBHelper(HomeFragmentActivity.this, BaseData.getInstance(HomeFragmentActivity.this).uid).getWritableDatabase();
                if (db != null) {
                    db.close();
                }
                DBCacheUtil.initDBCache(HomeFragmentActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mHomePageSet != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHomePageSet);
        }
        PlayerManager.registerPlayerReceiver(this, observer, false);
        ReceiveMessageUtil.removeMsgReceiveListener(listenerData);
        DBCacheChange.removeDBCacheChangeListener(listener);
        new Thread(new Runnable() {
            public void run() {
                try {
                    XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(HomeFragmentActivity.this, eduHandler);
                    ReceiveMessageUtil.getInstance().clearChatListener();
                    NoticeUtils.cancelNotify(HomeFragmentActivity.this);
                    if (xmppConnection != null) {
                        xmppConnection.disconnect();
                    }
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if (msgNotifyReceiver != null) {
            unregisterReceiver(msgNotifyReceiver);
        }
        DBCache.clean();
        GrowthLocalVideoCache.clean();
        ShowDBImpl.clean();
        ShowLocalVideoCache.clean();
        super.onDestroy();
    }

    public final static ExecutorService MESSAGE_NOREAD_SEXEC = Executors.newSingleThreadExecutor();
    public Handler eduHandler = new Handler();
    protected MsgNotifyClickReceiver msgNotifyReceiver;

    public void setMessageUnreadCount() {
        MESSAGE_NOREAD_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                int noReadCount = 0;
                if (DBCache.unreadCount != null) {
                    for (Integer count : DBCache.unreadCount.values()) {
                        noReadCount += count;
                    }
                }
                final int noReadCount_ = noReadCount;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (noReadCount_ > 0) {
                            if (noReadCount_ > 99) {
                                mBinding.message.count.setVisibility(View.VISIBLE);
                                mBinding.message.count.setText("99");
                            } else {
                                mBinding.message.count.setVisibility(View.VISIBLE);
                                mBinding.message.count.setText(String.valueOf(noReadCount_));
                            }
                        } else {
                            mBinding.message.count.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    private ReceiveMessageUtil.OnReceiveMessageListener onReceiveMessageListener = new ReceiveMessageUtil.OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(ChatMsgInfo info, boolean oneRead, boolean isInChat) {
            setMessageUnreadCount();
        }
    };

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int key, int subKey, long unRead) {
            if (key == 12) {
                setMessageUnreadCount();
            }
        }
    };

    private ReceiveMessageListenerData listenerData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.equals(mUserCenterFragment)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mCurrentIndex != HOME_INDEX_MAIN) {
            setTabSelection(HOME_INDEX_MAIN);
        } else {
            //moveTaskToBack(true)，是将Activity从任务栈的前台并且置到后台执行
            moveTaskToBack(true);
        }
    }

    private void getWyUserInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this, 25, 1, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            final String token = jsonObject.optString("token");
                            final String accid = jsonObject.optString("accid");
                            login(accid, token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void login(String accid, String token) {
        LoginInfo loginInfo = new LoginInfo(accid, token);
        NIMClient.getService(AuthService.class).login(loginInfo)
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        registerAVChatIncomingCallObserver(true);
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.i("CHAT_LOGIN", "onFailed==" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                    }
                });
    }

    /**
     * 监听音视频通话
     *
     * @param register 是否注册
     */
    private void registerAVChatIncomingCallObserver(boolean register) {
        AVChatManager.getInstance().observeIncomingCall(new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                Intent intent = new Intent(HomeFragmentActivity.this, AVChatActivity.class);
                intent.putExtra("IntentData", data);
                intent.putExtra("KEY_IN_CALLING", true);
                startActivity(intent);
            }
        }, register);
    }

    private PlayerReleaseObserver observer = new PlayerReleaseObserver() {
        @Override
        public void onReceiver() {
            Log.i("---", "onEvent -> NELivePlayer RELEASE SUCCESS!");

        }
    };

    private HomePageSetReceiver mHomePageSet;

    private class HomePageSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (HOME_PAGE_SET_FLAGS.equals(action)) {
                int index = intent.getIntExtra("IntentData", 0);
                setTabSelection(index);
            }
        }
    }

}

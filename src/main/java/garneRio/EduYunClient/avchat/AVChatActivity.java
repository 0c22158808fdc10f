/*
 * Runs a one-to-one audio or video call screen on the AVChat SDK, for either the caller or the
 * callee. onCreate reads the call setup from the intent and checks runtime permissions, then
 * doTask registers every call observer and takes the caller path (outGoingCall, outCall, call2) or
 * the callee path (inComingCall, then receiveInComingCall when the user accepts). The SDK
 * callbacks, the observers and the button handlers share the callingState, isCallEstablish and
 * avChatData fields to decide what to show and how to end the call. Every hang-up path ends in
 * doHungUp, which releases the SDK resources, stops sounds, unregisters the observers and finishes
 * the activity.
 */
package garneRio.EduYunClient.avchat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Live;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.receiver.PhoneCallStateObserver;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * The activity registers itself as the AVChatStateObserver through registerObservers, so the SDK's
 * call-state callbacks further down arrive here.
 */
public class AVChatActivity extends BaseActivity implements AVChatStateObserver{

    /**
     * These extras are read in onCreate; only KEY_IN_CALLING is read on both paths, while the
     * other three are used only when no "IntentData" call object was passed.
     */
    public static final String KEY_IN_CALLING = "KEY_IN_CALLING"; //是否被叫方
    public static final String KEY_ACC_ID = "KEY_ACC_ID";//被叫方云信id
    public static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";//通话类型
    public static final String KEY_UID = "KEY_UID";//被呼叫方对方id
    /**
     * On the callee path this comes from the "IntentData" extra. On the caller path it stays null
     * until call2 succeeds, and doHungUp uses that null to skip hangUp2.
     */
    private AVChatData avChatData;  //主叫方收被叫方信息, 被叫方收主叫方信息
    /**
     * This is set true by onCallEstablished or by an agree ack, and reset in doHungUp after
     * hangUp2. It gates the audio in-call hang-up button, the video teardown, and the messages in
     * onLeaveChannel and the timeout observer.
     */
    private boolean isCallEstablish = false;
    /**
     * This changes only through onCallStateChange. receiveInComingCall and onUserJoined branch on
     * it.
     */
    private CallStateEnum callingState;
    private boolean mIsInComingCall = false;// 是否是被叫方（主叫或被叫）
    private String mAccid; //对方的accid
    /**
     * Without the extra this defaults to -1, which isVideo treats as audio. onCreate finishes
     * early only when the account id or the target id is missing, not on this value.
     */
    private int avChatTypeValue;
    /**
     * A value of 0 means the extra was missing, and onCreate then finishes. On the callee path it
     * is never read from the intent, so it stays 0 there.
     */
    private long mTargetId;
    private LinearLayout avChat_audio;
    private LinearLayout avChat_video;
    // 语音
    private ImageView head;
    private TextView receiverName;
    private TextView audioIntro;
    private LinearLayout audio_in_root;
    private LinearLayout audio_out_root;
    private LinearLayout audio_chatting_root;
    private ImageView img_hangUp; //语音通话挂断
    private Chronometer chatTime; //语音通话计时器
    // 视频
    private LinearLayout topLl;
    private ImageView receiverHead;
    private TextView videoReceiverName;
    private View kong;
    private LinearLayout videoIn;
    private LinearLayout videoOut;
    private RelativeLayout videoChatting;
    private Chronometer videoChatTime; // 视频对话计时器
    private FrameLayout mSmallLayout;
    private FrameLayout mLargeLayout;
    /**
     * These two renderer views are moved between mLargeLayout and mSmallLayout by swicthRender, so
     * their parents change during a call.
     */
    private AVChatSurfaceViewRenderer mLargeRender;
    private AVChatSurfaceViewRenderer mSmallRender;
    private ImageView mSmallRenderCover;
    private ImageView videoChattingHungUp;
    /**
     * This is created lazily in updateAVChatOptionalConfig and reused on every later call.
     */
    private AVChatParameters parameters;
    /**
     * This is created once by outCall or receiveInComingCall, whichever runs. handSwitchCamera
     * calls it with no null check.
     */
    private AVChatCameraCapturer mVideoCapturer;  //摄像头
    private static final int PERMISSION_REQ_CODE = 4112;  //权限请求码
    /**
     * The remote hang-up observer sets this, and the small-window touch listener checks it so that
     * renderers are not swapped after the call has ended.
     */
    private boolean isHungUp = false;

    /**
     * checkPermissions fills this list, and onRequestPermissionsResult later walks the same list.
     * So the result handler relies on the list from the last check, not on the permissions array
     * it receives.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the "IntentData" extra is present, the call data (account and type) comes from it.
        // When it is absent, the explicit extras below describe an outgoing call.
        avChatData = (AVChatData) intent.getSerializableExtra("IntentData");
        mIsInComingCall = getIntent().getBooleanExtra(KEY_IN_CALLING, false);
        if (avChatData == null) {
            mAccid = intent.getStringExtra(KEY_ACC_ID);
            avChatTypeValue = getIntent().getIntExtra(KEY_CALL_TYPE, -1);
            //用于显示通话方头像和名称
            mTargetId = intent.getLongExtra(KEY_UID, 0);
            // For example, if KEY_UID is missing, mTargetId is 0 and the activity finishes before
            // setContentView. The parameter message appears only in debug builds.
            if (TextUtils.isEmpty(mAccid) || mTargetId == 0) {//参数有问题
                if (EduYunClientApp.getInstance(this).isDebug()) {
                    showMessage(getString(R.string.tips_out_param_ex,mAccid,avChatTypeValue,mTargetId));
                }
                finish();
                return;
            }
        } else {
            mAccid = avChatData.getAccount();
            avChatTypeValue = avChatData.getChatType().getValue();
        }

        setContentView(R.layout.activity_avchat);
        // The window flags let the call screen light up and show over the lock screen, and keep
        // the screen on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                //keep screen on
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // initView must run before doTask, because initAudio and initVideo change the visibility
        // of the two root layouts it looks up.
        initView();
         // 如果权限申请Ok
        if (checkPermissions()) {
            doTask();
        } else {// 权限申请不Ok, 去申请权限
            // The missing permissions are requested together. The answer arrives in
            // onRequestPermissionsResult, which runs doTask only if all of them were granted.
            ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[tempPermissions.size()]), PERMISSION_REQ_CODE);
        }
    }

    private void doTask() {
        // The observers are registered before the call is placed or the ringtone starts, so the
        // SDK events for this call reach this activity.
        registerObservers(true);   // 注册各项监听事件, true为打开, false为关闭
        // The callee path only rings and waits for the user. The caller path places the call at
        // once.
        if (mIsInComingCall) {//是被叫
            inComingCall();
        } else {// 是主叫
            outGoingCall();
        }
        // inComingCall or outGoingCall has already bound the views that setTargetInfo fills. The
        // callee looks up the peer on the server by account id, because mTargetId is 0 there; the
        // caller reads local friend data by mTargetId.
        if(mIsInComingCall){
            getTargetInfo();
        } else {
            getTargetData();
        }
    }

    /**
     * 检查需要的相机和音频权限
     */
    private boolean checkPermissions() {
        // Below Android M, permissions are granted at install time, so the check returns true
        // without touching tempPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            // CAMERA is requested only for video calls. RECORD_AUDIO is checked for both call
            // types.
            if (isVideo()) {
                if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                    tempPermissions.add(Manifest.permission.CAMERA);
                }
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            // Example: in a video call where the camera is granted but the microphone is not, the
            // list becomes [RECORD_AUDIO] and the method returns false.
            return tempPermissions.size() == 0;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {

            boolean bOk = true;
            String failed_permission = null; // 用来标记失败的权限, 文案提示使用
            // The loop stops at the first permission that was not granted and keeps it for the
            // rationale check. One denial is enough to take the failure branch.
            for (String permission : tempPermissions) {
                if (PermissionUtils.permissionGranted(permission, permissions, grantResults)) {
                    continue;
                }
                bOk = false;
                failed_permission = permission;
                break;
            }

            if (bOk) {
                doTask();
            } else {
                // When a rationale can still be shown, the call just ends. When it returns false,
                // as happens after the user blocks further prompts, a dialog offers to open the
                // app settings first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(AVChatActivity.this, failed_permission)) {
                    permissionsCancelChat();
                } else {
                    showRemind();
                }
            }
        }
    }

    /**
     * 二次请求权限或进入权限设置界面
     */
    private void showRemind() {
        // The dialog message names the call type, video or voice, through a format argument.
        String type = isVideo() ? getString(R.string.video_call): getString(R.string.voice_call);
        String msg = getString(R.string.tips_some_need_camera_and_record_power_to_setting,type);
        CommonDialog.Build(this).setMessage(msg)
        .setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsCancelChat();
            }
        })
        .setConfirm(getString(R.string.str_go_set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is opened and the call is ended anyway. Returning from
                // settings does not resume this call.
                startAppSetting();
                permissionsCancelChat();
            }
        }).showconfirm();
    }

    /**
     * 异常退出
     */
    private void permissionsCancelChat(){
        // The reason code differs by side. In doHungUp, reason 5 leaves RTC enabled, while 20 also
        // calls disableRtc.
        if (mIsInComingCall) {
            doHungUp(5);
        } else {
            doHungUp(20);
        }
    }

    /**
     * 是否是视频通话
     */
    private boolean isVideo() {
        return avChatTypeValue == AVChatType.VIDEO.getValue();
    }

    /**
     * 获取对方联系人信息
     */
    private void getTargetData() {
        // The callback fills the name and avatar only when relationData is non-null. Otherwise the
        // layout keeps its default content.
        FriendImpl.getPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData relationData, PersonEx personEx) {
                if (relationData != null) {
                    PersonData personData = relationData.getPersonData();
                    setTargetInfo(personData.nick_name, personData.img_thumbnail);
                }
            }
        }, mTargetId);
    }

    //从服务器获取对方联系人信息
    private void getTargetInfo(){
        //接口实现
        try {
            // The request asks for room members with roomid 0 and the peer's account id, and the
            // reply arrives asynchronously in onTcpListener.
            JSONObject json = new JSONObject();
            json.put("roomid", 0);
            json.put("accid", mAccid);
            mHostInterface.startTcp(this, 25, Sub_Live.GET_ROOM_MEMBER,
                    json.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(tcpResult.getContent());
                                    JSONArray list = json.optJSONArray("list");
                                    // Only the first entry of "list" is used. A missing or empty
                                    // list leaves the views unchanged.
                                    if (list != null && list.length() > 0) {
                                        JSONObject user = list.getJSONObject(0);
                                        String photo = user.optString("img_thumbnail");
                                        String name = user.optString("nick_name");
                                        setTargetInfo(name,photo);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTargetInfo(String name, String photo) {
        ImageView head;
        TextView receiverName;
        // The avatar and name views are chosen by call type, because only one of findAudioViews or
        // findVideoViews has bound its views.
        if (isVideo()){
            head = receiverHead;
            receiverName=videoReceiverName;
        } else {
            head = this.head;
            receiverName = this.receiverName;
        }
        Drawable defaultImg = getResources().getDrawable(R.drawable.default_head);
        // An empty URL clears the tag and shows the default image. The tag is cleared so that a
        // later real URL is not skipped by the comparison below.
        if (TextUtils.isEmpty(photo)) {
            head.setTag(null);
            head.setImageDrawable(defaultImg);
        } else if (!photo.equals(head.getTag())) {
            head.setTag(photo);
            FileCacheForImage.DownloadImage(photo, head, new FileCacheForImage.SimpleDownCaCheListener(defaultImg));
        }
        receiverName.setText(name);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     *  主叫
     */
    private void outGoingCall() {
        // Without a network the activity unregisters the observers that doTask registered and
        // finishes before RTC is touched. That is why only registerObservers(false) is needed
        // here.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage(R.string.network_is_not_available);
            registerObservers(false);
            finish();
            return;
        }
        // The layout is bound before outCall, because the call2 success callback uses
        // mSmallRender.
        if (isVideo()) {
            initVideo();
        } else {
            initAudio();
        }
        outCall();
    }

    /**
     * 主叫请求通话连接
     */
    private void outCall() {
        // The connecting tone keeps playing until a callee ack, a failure or doHungUp stops it.
        AVChatSoundPlayer.instance(this).play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
        AVChatNotifyOption option = new AVChatNotifyOption();
        option.extendMessage = "extra_data";
        // RTC is enabled first, then the capturer, the parameters and video are set up, and only
        // then is call2 made.
        AVChatManager.getInstance().enableRtc();

        // A camera capturer is set up for audio calls too. Only enableVideo is limited to video
        // calls.
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        updateAVChatOptionalConfig();
        AVChatManager.getInstance().setParameters(parameters);
        if (isVideo()) {
            AVChatManager.getInstance().enableVideo();
        }
        // The stored int is turned back into the SDK enum for call2. If the value is unknown, what
        // typeOfValue returns depends on the SDK.
        AVChatType type = AVChatType.typeOfValue(avChatTypeValue);
        AVChatManager.getInstance().call2(mAccid, type, option, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // From here on avChatData holds this call's id, so a later doHungUp sends hangUp2
                // and closeVolte for it.
                avChatData = data;
                PushVolteEntity.pushVolte(AVChatActivity.this, avChatData.getChatId(), mAccid, mTargetId, avChatTypeValue);
                // 主叫显示自己的画面, 在拨出的时候为小画布
                AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false, 2);
                if (isVideo()) {
                    onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
                }else {
                    onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
                }
            }

            @Override
            public void onFailed(int code) {
                // Only code 403 gets its own message. Every failure code then releases RTC, stops
                // the tone, unregisters and finishes.
                if (code == 403) {
                    showMessage(R.string.tips_fail_code_403);
                }//发起失败自动挂断（释放硬件资源）
                // The release runs only while an AVChatActivity is still listed, so a callback
                // that arrives after the screen is gone does nothing.
                if(ActivityListUtil.isActivityExists(AVChatActivity.this,AVChatActivity.class)){
                    AVChatManager.getInstance().disableRtc();
                    AVChatSoundPlayer.instance(AVChatActivity.this).stop();
                    registerObservers(false);
                    finish();
                }
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                if(ActivityListUtil.isActivityExists(AVChatActivity.this,AVChatActivity.class)){
                    AVChatManager.getInstance().disableRtc();
                    AVChatSoundPlayer.instance(AVChatActivity.this).stop();
                    registerObservers(false);
                    finish();
                }
            }
        });
    }

    /**
     * 注册通话各项状态事件
     *
     * @param register  true为开启监听, false为关闭监听
     */
    private void registerObservers(boolean register) {
        // One flag turns all five registrations on or off together. doTask passes true, and each
        // exit path after doTask passes false before finish.
        AVChatManager.getInstance().observeAVChatState(this, register);  //音视频通话state的监听
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);  //通话通知的监听
        // The timeout observer also receives the call side, and onCallEstablished unregisters it
        // separately once the call connects.
        AVChatTimeoutObserver.getInstance(this).observeTimeoutNotification(timeoutObserver, register, mIsInComingCall); //通话超时的监听
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);  //被叫应答的监听
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
    }

    /**
     * Attached to mSmallLayout. Returning true consumes every touch event so the ACTION_UP that
     * triggers the swap is delivered.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if(!isHungUp) //防止挂断后切换屏幕崩溃
                    {
                        swicthRender(mLargeRender, mSmallRender);
                        // swicthRender reads isLarge before it is flipped. Starting from false,
                        // the first tap puts the remote stream in the small view and the local one
                        // in the large view, and the second tap restores the original layout.
                        isLarge ^= true;
                    }
            }
            return true;
        }
    };
    boolean isLarge = false;
    /**
     * This only records the state. Screens and engine setup are driven by the code that reads
     * callingState afterwards.
     */
    public void onCallStateChange(CallStateEnum state){
        callingState = state;
    }

    private void initAudio() {
        avChat_audio.setVisibility(View.VISIBLE);
        avChat_video.setVisibility(View.GONE);
        findAudioViews(avChat_audio);
    }

    private void initVideo() {
        avChat_audio.setVisibility(View.GONE);
        avChat_video.setVisibility(View.VISIBLE);
        findVideoViews(avChat_video);
    }

    /**
     * 被叫方是来电
     */
    private void inComingCall() {
        // The ringtone plays until receiveInComingCall or doHungUp stops it.
        AVChatSoundPlayer.instance(this).play(AVChatSoundPlayer.RingerTypeEnum.RING);
        switch (avChatTypeValue) {
            // Value 1 binds the audio layout and 2 the video layout. Any other value binds
            // neither, so their views stay null.
            case 1:
                initAudio();
                onCallStateChange(CallStateEnum.INCOMING_AUDIO_CALLING);
                break;
            case 2:
                initVideo();
                onCallStateChange(CallStateEnum.INCOMING_VIDEO_CALLING);
                break;
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        // Only the two root layouts are found here. Their child views are bound later, for the
        // chosen call type only.
        avChat_audio = (LinearLayout) findViewById(R.id.layout_audio);
        avChat_video = (LinearLayout) findViewById(R.id.layout_vedio);
    }

    /**
     * 音频通话view
     */
    private void findAudioViews(View root) {
        head = (ImageView) root.findViewById(R.id.audio_head);
        receiverName = (TextView) root.findViewById(R.id.receiverName);
        audioIntro = (TextView) root.findViewById(R.id.audio_chat_intro);
        // 被叫
        audio_in_root = (LinearLayout) root.findViewById(R.id.id_layout_audio_in);
        ImageView accept = (ImageView) audio_in_root.findViewById(R.id.img_in_accept);
        ImageView inhangUp = (ImageView) audio_in_root.findViewById(R.id.img_in_hangUp);
        // The accept and reject buttons share mUnDoubleClickListener, which tells them apart by
        // view id.
        accept.setOnClickListener(mUnDoubleClickListener);
        inhangUp.setOnClickListener(mUnDoubleClickListener);
        // 主叫
        audio_out_root = (LinearLayout) root.findViewById(R.id.id_layout_audio_out);
        ImageView hungUp_out = (ImageView) audio_out_root.findViewById(R.id.img_out_hangUp);
        hungUp_out.setOnClickListener(mUnDoubleClickListener);
        // 正在通话
        audio_chatting_root = (LinearLayout) root.findViewById(R.id.id_layout_audio_chatting);
        chatTime = (Chronometer) audio_chatting_root.findViewById(R.id.tv_chatting_time);
        // No click listener is attached to img_hangUp yet. showAudioConnectedUi attaches it once
        // the call is connected.
        img_hangUp = (ImageView) audio_chatting_root.findViewById(R.id.img_chatting_hangUp);

        // Exactly one of the three panels starts visible. The in-call panel appears only through
        // showAudioConnectedUi.
        if (mIsInComingCall) { // 是被叫方
            audio_in_root.setVisibility(View.VISIBLE);
            audio_chatting_root.setVisibility(View.GONE);
            audio_out_root.setVisibility(View.GONE);
            audioIntro.setText(R.string.invite_you_voice_chat);
        } else {    // 是主叫方
            audio_in_root.setVisibility(View.GONE);
            audio_chatting_root.setVisibility(View.GONE);
            audio_out_root.setVisibility(View.VISIBLE);
            audioIntro.setText(R.string.being_waiting_to_receive_invite);
        }
    }

    /**
     * 视频通话view
     */
    private void findVideoViews(View root) {
        topLl = (LinearLayout) root.findViewById(R.id.video_top_ll);
        receiverHead = (ImageView) root.findViewById(R.id.receiver_head);
        videoReceiverName = (TextView) root.findViewById(R.id.receiver_Name);
        kong = root.findViewById(R.id.kong_view);
        TextView waitTip = (TextView) root.findViewById(R.id.video_chat_intro);
        //被叫
        videoIn = (LinearLayout) root.findViewById(R.id.id_layout_video_in);
        ImageView inHungUp = (ImageView) videoIn.findViewById(R.id.img_videoIn_hungUp);
        ImageView inAccept = (ImageView) videoIn.findViewById(R.id.img_videoIn_accept);
        inHungUp.setOnClickListener(mUnDoubleClickListener);
        inAccept.setOnClickListener(mUnDoubleClickListener);
        //主叫
        videoOut = (LinearLayout) root.findViewById(R.id.id_layout_video_out);
        ImageView outHungUp = (ImageView) videoOut.findViewById(R.id.video_out_img_hangUp);
        outHungUp.setOnClickListener(mUnDoubleClickListener);

        videoChatting = (RelativeLayout) root.findViewById(R.id.id_layout_video_chatting);
        mLargeRender = (AVChatSurfaceViewRenderer) videoChatting.findViewById(R.id.mLargeRender);
        mSmallRender = (AVChatSurfaceViewRenderer) videoChatting.findViewById(R.id.mSmallRender);
        mLargeLayout = (FrameLayout) videoChatting.findViewById(R.id.mLargeLayout);
        mSmallLayout = (FrameLayout) videoChatting.findViewById(R.id.mSmallLayout);
        // The small frame, not the renderer, receives the touches. So the swap works whichever
        // stream is currently drawn in it.
        mSmallLayout.setOnTouchListener(touchListener);
        mSmallRenderCover = (ImageView) videoChatting.findViewById(R.id.mSmallRenderCover);
        // The cover stays over the small view until onUserJoined hides it for a video call.
        mSmallRenderCover.setVisibility(View.VISIBLE);
        videoChatTime = (Chronometer) videoChatting.findViewById(R.id.chat_totalTime);
        // Like the audio hang-up, this button gets its listener only in showVideoChattingUi.
        videoChattingHungUp = (ImageView) videoChatting.findViewById(R.id.video_chatting_hungUp);
        ImageView switchCamera = (ImageView) videoChatting.findViewById(R.id.switchCamera);
        switchCamera.setOnClickListener(mUnDoubleClickListener);

        if (mIsInComingCall) { // 如果是被叫
            topLl.setVisibility(View.VISIBLE);
            kong.setVisibility(View.VISIBLE);
            videoIn.setVisibility(View.VISIBLE);
            videoOut.setVisibility(View.GONE);
            videoChatting.setVisibility(View.GONE);
            waitTip.setText(R.string.invite_you_video_chat);
        } else { // 是主叫方
            topLl.setVisibility(View.VISIBLE);
            kong.setVisibility(View.VISIBLE);
            videoIn.setVisibility(View.GONE);
            videoOut.setVisibility(View.VISIBLE);
            videoChatting.setVisibility(View.GONE);
            waitTip.setText(R.string.being_waiting_to_receive_invite);
        }
    }

    // 视频通话正式开始, 页面切换为正在通话页面
    private void showVideoChattingUi() {
        // The header, spacer and call buttons are hidden so that the in-call panel with both
        // renderers is the only visible part.
        topLl.setVisibility(View.GONE);
        kong.setVisibility(View.GONE);
        videoIn.setVisibility(View.GONE);
        videoOut.setVisibility(View.GONE);
        videoChatting.setVisibility(View.VISIBLE);
        videoChattingHungUp.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the call can be left only through the hang-up paths. All
        // other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Reason codes by button: the audio in/out hang-up and the video cancel send 20,
                // the incoming video reject sends 5, and the in-call buttons send 2. The audio
                // in-call hang-up does nothing until isCallEstablish is true.
                switch (v.getId()) {
                    case R.id.img_out_hangUp:
                    case R.id.img_in_hangUp://挂断
                        doHungUp(20);
                        break;
                    case R.id.img_videoIn_hungUp:
                        doHungUp(5);
                        break;
                    case R.id.video_out_img_hangUp://取消拨打
                        doHungUp(20);
                        break;
                    case R.id.img_in_accept://接听
                    case R.id.img_videoIn_accept:
                        receiveInComingCall();   //设置各项参数接听通话
                        break;
                    case R.id.img_chatting_hangUp://正在通话的挂断 --挂断音频
                        if(isCallEstablish){
                            doHungUp(2);  //挂断
                        }
                        break;
                    case R.id.video_chatting_hungUp://正在通话的挂断 --挂断视频
                        doHungUp(2);
                        break;
                    case R.id.switchCamera://切换摄像头
                        handSwitchCamera();  //切换摄像头 前置/后置 摄像头
                        break;
                }
            }
        };
    }

    private void handSwitchCamera() {
        // The switch button is in the video in-call panel, which is shown only after outCall or
        // receiveInComingCall has created the capturer.
        mVideoCapturer.switchCamera();
    }

    /**
     * 主动方挂断通话
     */
    private void doHungUp(int reason){
        //如果正在视频通话, 挂断前关闭视频相关采集
        if(isVideo() && isCallEstablish){
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        // Reasons 2, 5, 19 and 20 also end the call on the server. Any other value, such as 6 from
        // the local phone observer, goes straight to the local release below.
        if(reason == 2
                || reason == 5
                || reason == 19
                || reason == 20
        ){
            // avChatData is still null when the caller hangs up before call2 succeeds, so there is
            // no chat id to send and only local resources are released.
            if(avChatData == null){
                //没有通话数据时直接释放资源并退出
                if(ActivityListUtil.isActivityExists(this,AVChatActivity.class)){
                    AVChatManager.getInstance().disableRtc();
                    AVChatSoundPlayer.instance(AVChatActivity.this).stop();
                    registerObservers(false);
                    finish();
                }
                return;
            }
            // The hangUp2 result is only logged. The activity goes on to release resources and
            // finish without waiting for it.
            AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailed(int code) {
                    Log.d("jd","hangup onFailed->"+code);
                }

                @Override
                public void onException(Throwable exception) {
                    Log.d("jd","hangup onException->"+exception);
                }
            });
            // The flag is cleared right after the hang-up request, so any later callback sees the
            // call as not established.
            isCallEstablish = false;
            PushVolteEntity.closeVolte(this, avChatData.getChatId(), mTargetId, avChatTypeValue);
        }
        // Reason 5 is the only value that skips disableRtc. On the callee side RTC is enabled only
        // in receiveInComingCall, which a reject sent before accepting never reached.
        if(reason != 5){
            AVChatManager.getInstance().disableRtc();
        }
        AVChatSoundPlayer.instance(this).stop();
        registerObservers(false);
        finish();
    }

    /**
     * 被叫方接听来电
     */
    private void receiveInComingCall() {
        // Any state other than incoming audio is treated as video, so the engine setup below
        // follows the promoted state.
        if (callingState == CallStateEnum.INCOMING_AUDIO_CALLING) {
            onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
        } else {
            // 视频通话
            onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
        }
        AVChatManager.getInstance().enableRtc(); // 打开Rtc模块
        // 设置音视频引擎参数
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        // The channel profile is set only on the callee path, with value 0, before the parameters
        // are applied.
        AVChatManager.getInstance().setChannelProfile(0);
        updateAVChatOptionalConfig();
        AVChatManager.getInstance().setParameters(parameters);

        // For video, the camera and preview are started before accept2, so local frames already
        // exist when the call connects.
        if (callingState == CallStateEnum.VIDEO_CONNECTING) {
            // 如果是视频通话, 打开摄像头和预览即画面采集
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        }

        // 接听通话
        AVChatManager.getInstance().accept2(avChatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The local render is attached only after accept2 succeeds. Failures and
                // exceptions are ignored, and the screen stays on the incoming layout.
                AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false, 2);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        // The ringtone stops as soon as accept is pressed, without waiting for the accept2 result.
        AVChatSoundPlayer.instance(this).stop();
    }

    // 显示音频正在通话的页面
    private void showAudioConnectedUi() {
        // The microphone is explicitly unmuted when the audio in-call panel appears.
        AVChatManager.getInstance().muteLocalAudio(false);  //开启麦克风, 声音正常输出到远端
        audioIntro.setText(R.string.is_voice_call_ing);
        audio_in_root.setVisibility(View.GONE);
        audio_out_root.setVisibility(View.GONE);
        audio_chatting_root.setVisibility(View.VISIBLE);
        img_hangUp.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 设置音视频引擎参数
     */
    private void updateAVChatOptionalConfig() {
        // The parameters object is created once, and the same five values are written on every
        // call, so calling this again leaves the same configuration.
        if (parameters == null) {
            parameters = new AVChatParameters();
        }
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false);
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, true);
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, true);
        // The maximum video bitrate is passed to the engine as the number 500.
        parameters.setInteger(AVChatParameters.KEY_VIDEO_MAX_BITRATE, 500);
    }

    /**
     * 用户加入回调
     */
    @Override
    public void onUserJoined(String account) {
        // Only a video call in VIDEO_CONNECTING draws the remote stream in the large view, hides
        // the cover and re-parents both renderers. An audio call only switches its screen and
        // starts the timer.
        if (callingState == CallStateEnum.VIDEO_CONNECTING) {
            AVChatManager.getInstance().setupRemoteVideoRender(account, mLargeRender, false, 2);
            AVChatManager.getInstance().startVideoPreview();
            mSmallRenderCover.setVisibility(View.GONE);
            AVChatManager.getInstance().muteLocalVideo(false);

            initSmallRender(mSmallRender);
            initLargeRender(mLargeRender);
        }
        // The chronometer base is the current elapsedRealtime, so the timer counts from 00:00 at
        // the moment the peer joins.
        long base = SystemClock.elapsedRealtime();
        if (isVideo()) {
            // 视频通话正式开始
            showVideoChattingUi();
            videoChatTime.setBase(base);
            videoChatTime.start();

        } else {
            // 音频通话
            showAudioConnectedUi();  //显示音频正在通话的页面
            chatTime.setBase(base);
            chatTime.start();
        }
    }

    private void swicthRender(AVChatSurfaceViewRenderer large, AVChatSurfaceViewRenderer small) {
        // Both renders are detached with null first, so neither stream is bound to two views while
        // they are reassigned.
        AVChatManager.getInstance().setupRemoteVideoRender(mAccid, null, false, 0);
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        // With isLarge false the remote stream goes to the small view and the local stream to the
        // large one. With isLarge true the original layout returns.
        if (isLarge) {
            AVChatManager.getInstance().setupRemoteVideoRender(mAccid, large, false, 2);
            AVChatManager.getInstance().setupLocalVideoRender(small, false, 2);
        } else {

            AVChatManager.getInstance().setupRemoteVideoRender(mAccid, small, false, 2);
            AVChatManager.getInstance().setupLocalVideoRender(large, false, 2);
        }
        // The view passed as large is always put into mLargeLayout and the small one into
        // mSmallLayout. Only the stream bindings move.
        initLargeRender(large);
        initSmallRender(small);
    }

    private void initLargeRender(AVChatSurfaceViewRenderer surfaceView) {
        // A view can have only one parent, and addView on a view that is still attached throws. So
        // the view is removed from its current container first.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        surfaceView.setZOrderMediaOverlay(false);
        mLargeLayout.addView(surfaceView);
    }

    private void initSmallRender(SurfaceView surfaceView) {

        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        // The small view is layered above the large SurfaceView, so it stays visible as an
        // overlay.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.setZOrderOnTop(true);
        mSmallLayout.addView(surfaceView);
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
    }

    @Override
    public void onLeaveChannel() {
        // When a connected call drops, a message chosen by local network availability is shown and
        // the call is ended with reason 19. Before the call connects, only a no-response message
        // appears and nothing is released here.
        if(isCallEstablish){
            if(Utility.isNetworkAvailable(this)){ //网络连接
                showMessage(getString(R.string.peer_net_state_error));
            } else {
                showMessage(getString(R.string.address_error_set));   // 网络无法使用
            }
            doHungUp(19); //通话异常无论主叫或被叫都需要挂断
        }else{//没打通
            showMessage(R.string.tips_other_no_response);
        }
    }

    @Override
    public void onUserLeave(String account, int event) {

    }

    @Override
    public void onDisconnectServer(int event) {

    }

    @Override
    public void onProtocolIncompatible(int status) {

    }

    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
        Log.e("AVChatStateObserver","onNetworkQuality--" + account + "--" + quality + "audioLostRate" + stats.audioLostRate + "rtt" + stats.rtt + "videoLostRate" + stats.videoLostRate);
    }

    @Override
    public void onCallEstablished() {
        // The timeout observer is unregistered as soon as the call connects, so the call-setup
        // timeout cannot end an active call.
        AVChatTimeoutObserver.getInstance(this).observeTimeoutNotification(timeoutObserver, false, mIsInComingCall);
        isCallEstablish = true;
        // Audio is routed to the loudspeaker for both call types once the call is established.
        AVChatManager.getInstance().setSpeaker(true);//开启扬声器
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
        Log.e("AVChatStateObserver", "onDeviceEvent" + code +  desc);
    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {
        Log.e("AVChatStateObserver", "onTakeSnapshotResult" + account +  success + file);
    }

    @Override
    public void onConnectionTypeChanged(int netType) {
        // 网络衰弱
        if (50 == netType || 40 == netType || 30 == netType) {
            showMessage(getString(R.string.net_state));
        } else if (70 == netType || netType == 0) {
            showMessage(getString(R.string.address_error_set));   // 网络无法使用
        }
    }

    @Override
    public void onAVRecordingCompletion(String account, String filePath) {
        Log.e("AVChatStateObserver", "onAVRecordingCompletion" + account +  filePath);
    }

    @Override
    public void onAudioRecordingCompletion(String filePath) {
        Log.e("AVChatStateObserver", "onAudioRecordingCompletion" + filePath);
    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {
        Log.e("AVChatStateObserver", "onLowStorageSpaceWarning" + availableSize);
    }

    @Override
    public void onAudioMixingProgressUpdated(long current, long total) {
        Log.e("AVChatStateObserver", "onAudioMixingProgressUpdated" + current + total);
    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {
        Log.e("AVChatStateObserver", "onFirstVideoFrameAvailable" + account);
    }

    @Override
    public void onFirstVideoFrameRendered(String account) {
        Log.e("AVChatStateObserver", "onFirstVideoFrameRendered" + account);
    }

    @Override
    public void onVideoFrameResolutionChanged(String account, int width, int height, int rotate) {
        Log.e("AVChatStateObserver", "onVideoFrameResolutionChanged" + account +
                    width + height + rotate);
    }

    @Override
    public void onVideoFpsReported(String account, int fps) {
        Log.e("AVChatStateObserver", "onVideoFpsReported" + account + fps);
    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybe) {
        Log.e("AVChatStateObserver", "onVideoFrameFilter");
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        Log.e("AVChatStateObserver", "onAudioFrameFilter");
        return false;
    }

    @Override
    public void onAudioDeviceChanged(int device) {
        Log.e("AVChatStateObserver", "onAudioDeviceChanged");

    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
        Log.e("AVChatStateObserver", "onReportSpeaker");
    }

    @Override
    public void onAudioMixingEvent(int event) {
        Log.e("AVChatStateObserver", "onAudioMixingEvent" + event);
    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {
        Log.e("AVChatStateObserver", "onSessionStats" + sessionStats.toString() + "appCpuRate" + sessionStats.appCpuRate + "audioFreeze" + sessionStats.audioFreeze + "rxBytes" + sessionStats.rxBytes + "sessionDuration" + sessionStats.sessionDuration + "sysCpuRate" + sessionStats.sysCpuRate + "txBytes" + sessionStats.txBytes);
    }

    @Override
    public void onLiveEvent(int event) {
        Log.e("AVChatStateObserver", "onLiveEvent" + event);
    }

    /**
     * 被叫方应答通知观察者
     */
    Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo){
            // The connecting tone stops on every ack before the ack type is checked.
            AVChatSoundPlayer.instance(AVChatActivity.this).stop(); //收到被叫应答后停止铃声
            // A busy ack plays the busy tone and ends the call with reason 19, which also sends
            // hangUp2 and disables RTC. An agree ack only marks the call as established.
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY){
                AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.PEER_BUSY);
                doHungUp(19);
                showMessage(getString(R.string.video_busy));
            }else if(ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT){
                AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
                // A reject uses reason 20, which sends hangUp2 and also disables RTC.
                doHungUp(20);
                showMessage(getString(R.string.video_reject));
            }else if(ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE){
                //对方同意通话
                isCallEstablish = true;
            }
        }
    };

    /**
     * 通话过程中通话通知观察者
     */
    Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent avChatHungUpInfo) {
            // isHungUp is set before doHungUp, so touches on the small window that arrive while
            // the activity finishes no longer swap renderers.
            isHungUp = true;
            showMessage(R.string.tips_other_hand_up_and_over);
            doHungUp(2);
        }
    };
    /**
     * 超时通知观察者
     */
    Observer<Integer> timeoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            // The message depends on state: an established call shows a timeout, an unanswered
            // callee shows that the other side hung up, and an unanswered caller shows no
            // response. All three end with reason 20.
            if(isCallEstablish){
                showMessage(R.string.tips_call_time_out);
            }else if(mIsInComingCall){
                showMessage(R.string.tips_other_hand_up_and_over);
            }else{
                showMessage(R.string.tips_other_no_response);
            }
            doHungUp(20);
        }
    };

    /**
     * 本地来电时自动挂断
     */
    Observer<Integer> autoHangUpForLocalPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer valid) {
            // Reason 6 is not in doHungUp's server hang-up list, so a local phone call skips
            // hangUp2 and closeVolte and only disables RTC, stops sounds, unregisters and
            // finishes.
            showMessage(R.string.tips_other_busy);
            doHungUp(6);
        }
    };

    /**
     * This returns the activity itself as its Context.
     */
    public Context getContext(){
        return this;
    }
}

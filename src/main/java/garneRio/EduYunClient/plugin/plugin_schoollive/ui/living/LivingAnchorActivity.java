/*
 * Runs the broadcaster side of a school live stream, from camera preview through countdown, RTMP
 * push, chat and audience updates to ending the live. It has two entry paths: with a live_id in
 * the intent it resumes that live at once, and without one it shows a setup panel where the anchor
 * enters a title and may upload a cover before start_living creates the live. Both paths load the
 * member list, join the IM room and run a short countdown through MesHandler, which ends in
 * startAV. startAV opens the push and starts a Timer for the on-screen clock and batched like
 * uploads. IM custom messages and capture-library callbacks arrive on this object and change the
 * shared lists, counters and the m_liveStreamingOn flag. closeLiving leaves the room and ends the
 * live on the server before opening the end screen, and camera and microphone permissions must be
 * granted before the capture object and its preview exist.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.render.NeteaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.AudienceAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveMoreDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.CreateVideoNameEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveThumbUpEntitiy;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.StartLivingEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.RecordFairView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.view.RoundFrameLayout;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Besides being the screen, this class is the callback target for the capture library, user taps
 * in both lists, room mute changes, kicks from the user panel and IM messages, so all of those
 * paths change the fields below directly.
 */
public class LivingAnchorActivity extends BaseActivity implements lsMessageHandler, onClickUserListener, SchoolLiveUtils.onSetMuteListener, LiveUserDialog.onLiveUserKickListener, onIMReceiveMessageListener {
    /**
     * Setup panel shown before a fresh live starts; setData and the begin-live success path hide
     * it and show mLayout_living_anchor instead.
     */
    private android.widget.RelativeLayout mLayout_begin_living;
    private android.widget.RelativeLayout rl_all;
    private android.widget.ImageView mIv_cover;
    private android.widget.EditText mEt_title;
    private android.widget.RelativeLayout mLayout_living_anchor;
    /**
     * Countdown overlay; startAV hides it whether the countdown ran out or was skipped.
     */
    private android.widget.RelativeLayout mLayout_count_down;
    private android.widget.TextView mCountDownText;

    /**
     * String form of the current uid, compared with IM sender names so this anchor's own chat
     * echoes are dropped.
     */
    private String s_myuid;
    private NeteaseView mNeteaseView;
    /**
     * Built once in initLiveParam and reused by every startAV call, including network retries;
     * onResume reads its stream type.
     */
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    /**
     * Present only on the fresh-start path; null when resuming an existing live, in which case the
     * convention text comes from mConvention and the protocol link and begin button do nothing.
     */
    private CreateVideoNameEntity mCreateEntity;

    /**
     * Stays null until permissions are granted and initLiveParam runs, so every use outside the
     * streaming path checks for null.
     */
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * Set true by startAV before the push is confirmed, and flipped by capture callbacks; it
     * decides whether closing asks for confirmation, whether the push is stopped on close and
     * whether onResume resumes encoding.
     */
    private boolean m_liveStreamingOn = false;

    /**
     * Defaults handed to startVideoPreview; frontCamera is flipped only by the setup-panel switch
     * button, not by the switch in the more dialog.
     */
    boolean frontCamera = true;
    boolean uploadLog = false;
    lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
    boolean isScale_16x9 = true;
    boolean useFilter = true;


    /**
     * Whether all required permissions are held; checked before either path may call start_living.
     */
    private boolean bPermission = false;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's permission
     * request.
     */
    private final int WRITE_PERMISSION_REQ_CODE = 100;
    /**
     * Filled only by checkPublishPermission on API 23 and above; checkPer reads it only after that
     * method returned false, which can only happen on those versions.
     */
    private List<String> permissions;
    /**
     * Server reply to start_living holding the push URL, room ids, counts and mute flag; null
     * until a start call succeeds, so many handlers guard on it.
     */
    private StartLivingEntity mStartLivingEntity;

    private MesHandler mHandler;
    private static final int TIMER_MSG = 1;
    /**
     * Set when the network dialog opens and cleared by startAV; while set, showClose finishes
     * instead of restarting the push.
     */
    private boolean mNet_Error = false;

    /**
     * Zero means no live exists yet on the server; closeLiving and showUserInfo use that to skip
     * server work.
     */
    private int live_id = 0;
    private RelativeLayout mRl_menu;
    private CircleImageView mAnchor_header;
    private TextView tv_live_time;
    private TextView tv_live_number;
    private RecyclerView mRcv_audience;
    private AudienceAdapter mAudienceAdapter;
    /**
     * Convention text from the intent, used for the message list header only when mCreateEntity is
     * null.
     */
    private String mConvention;
    private TextView mTv_integration;
    private TextView mTv_room_id;
    private RelativeLayout mIv_praise;
    /**
     * Highest score seen so far; gift messages may only raise it, so a late message with a lower
     * score leaves the display unchanged.
     */
    private int mScore;
    /**
     * Likes tapped locally that the server has not yet confirmed; UploadPraiseTask subtracts what
     * each upload reports as counted.
     */
    private int praiseCount;
    private ScaleAnimation praise_anim;
    private FlowLikeView mFlv_view;
    private TextView tv_praise;
    public static final short REQUEST_CODE_COVER_PICK = 0X54A3;
    /**
     * Absolute path of the picked cover image, used for the upload, for the preview bitmap and as
     * a share thumbnail source.
     */
    String headTempPath;

    //不论是主播主动退出还是其他原因退出都要关闭，所以统一使用这个
    private void closeLiving() {
        // The IM room is left first, before and regardless of the server end call, so this happens
        // even when ending fails.
        imUtils.leaveRoom();
        // With no server-side live there is nothing to end, so the screen just closes.
        if (live_id > 0) {
            showLoad();
            EndLiveEntity.endLive(this, live_id, mStartLivingEntity.name, mStartLivingEntity.cover, new OnNetRequestListener<EndLiveEntity>() {
                @Override
                public void onRequest(EndLiveEntity entity, String message) {
                    dismissLoad();
                    if (entity != null && entity.res == 1) {
                        // The end screen receives the elapsed time exactly as the on-screen clock
                        // shows it.
                        entity.time = tv_live_time.getText().toString().trim();
                        // The push is stopped only when the flag says it is running; closing
                        // during the countdown skips this.
                        if (m_liveStreamingOn) {
                            mLSMediaCapture.stopLiveStreaming();
                        }
                        LivingEndActivity.go(LivingAnchorActivity.this, entity);
                        finish();
                    } else if (!TextUtils.isEmpty(message)) {
                        showMessage(message);
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Drives the countdown on the main thread: each TIMER_MSG shows mLeftSecond, decrements it and
     * reposts itself one second later. Starting from 3 it shows 3, 2, 1, 0 and on the fifth
     * message, about four seconds in, mLeftSecond is -1 and startAV runs instead of reposting.
     */
    private class MesHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG://计数器
                    if (mLeftSecond == -1) {
                        startAV(mStartLivingEntity.push_url);
                    } else {
                        mCountDownText.setText(String.valueOf(mLeftSecond));
                        mLeftSecond--;
                        mHandler.sendEmptyMessageDelayed(TIMER_MSG, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the Timer thread every PRAISE_TIME and sends all uncounted likes in one request. For
     * example, 5 taps are sent, 2 more arrive while the request is out, and the server reports 5,
     * leaving praiseCount at 2 for the next upload.
     */
    private class UploadPraiseTask extends TimerTask {
        @Override
        public void run() {
            // Nothing is sent when there are no new likes, so idle periods make no request.
            if (praiseCount > 0) {
                LiveThumbUpEntitiy.setLiveThumbUp(LivingAnchorActivity.this, live_id, praiseCount, new OnNetRequestListener<LiveThumbUpEntitiy>() {
                    @Override
                    public void onRequest(LiveThumbUpEntitiy entitiy, String message) {
                        if (!TextUtils.isEmpty(message)) {
                            showMessage(message);
                        }
                        if (entitiy != null && entitiy.res > 0) {
                            praiseCount -= entitiy.count;
                        }
                    }
                });
            }
        }
    }

    private LivingMsgAdapter mRecAdapter;
    public Timer timer;
    /**
     * Same list instance the AudienceAdapter displays; it is changed in place and the adapter is
     * then notified, so it must never be reassigned.
     */
    private final List<LivingMemberEntity> memberEntities = new ArrayList<>();
    /**
     * Same list instance LivingMsgAdapter displays; messages added before the adapter exists stay
     * here and show once initMsgRec attaches it.
     */
    private final List<LivingMsgBean> msgEntities = new ArrayList<>();

    /**
     * Appends a chat or system line and notifies the adapter if it exists; the list scrolls to the
     * end only while the overlay is in place, so a swiped-away overlay does not jump around.
     */
    public void MsgAdapterNotify(LivingMsgBean livingMsgBean) {
        msgEntities.add(livingMsgBean);
        final int size = msgEntities.size();
        if (mRecAdapter != null) {
            mRecAdapter.notifyItemInserted(size);
            if (!isRight)
                mRcv_message.smoothScrollToPosition(size);
        }
    }

    private XmppIMUtils imUtils;

    @Override
    public void onIMReceiveMessage(ChatMsgInfo chatMsgInfo, IMSendUserBean imSendUserBean) {
        // Own messages are added locally by sendMsg, so the room's echo of them is ignored here to
        // avoid duplicates.
        if (s_myuid.equals(chatMsgInfo.senderName)) {
            return;
        }
        LivingMsgBean entity = new LivingMsgBean(chatMsgInfo, imSendUserBean);
        MsgAdapterNotify(entity);
    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean entity) {
        // Only ext_mes_type 1 is handled; its content must be JSON, and a message that fails to
        // parse is dropped after logging.
        if (entity.ext_mes_type == 1) {
            JSONObject object = null;
            try {
                object = new JSONObject(entity.content);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            switch (entity.modify_mes_type) {
                case 0://关闭直播
                    String msg = object.optString("msg");
                    if (!TextUtils.isEmpty(msg))
                        showMessage(msg);
                    closeLiving();
                    break;
                case 3://成员进入
                    int is_first = object.optInt("is_first");
                    LivingMemberEntity memberEntity = new LivingMemberEntity(object);
                    // A uid already in the list is not added again, which keeps repeated join
                    // events from creating duplicate avatars; the join banner below is still
                    // decided separately by is_first.
                    boolean alreadyListed = false;//防止僵尸
                    for (LivingMemberEntity member : memberEntities) {
                        if (member.uid == memberEntity.uid) {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed) {
                        int oldSize = memberEntities.size();
                        // New members go to the front of the list; the helper is given the sizes
                        // before and after the insert, and the header count uses the new size.
                        memberEntities.add(0, memberEntity);
                        RecyclerUtil.notifyItemChanged(mAudienceAdapter, oldSize, oldSize + 1);
                        updateMemberSize(oldSize + 1);
                    }
                    // Only a first-time join produces a line in the chat list; repeat joins update
                    // the audience row alone.
                    if (is_first == 1)
                        MsgAdapterNotify(new LivingMsgBean(this, entity));
                    break;
                case 4://成员离开
                    long uid = object.optLong("uid");
                    // Removes the first entry with that uid and stops, so changing indices after
                    // the removal are never visited.
                    int size = memberEntities.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            if (memberEntities.get(i).uid == uid) {
                                memberEntities.remove(i);
                                RecyclerUtil.notifyItemChanged(mAudienceAdapter, size, size - 1);
                                updateMemberSize(size - 1);
                                break;
                            }
                        }
                    }
                    // If the user panel is showing the member who just left, it is closed so no
                    // action is taken on someone no longer present.
                    if (mUserPanl != null && mUserPanl.getShowUID() == uid) {
                        mUserPanl.dismiss();
                    }
                    break;
                case 5://礼物
                    IMGiftEntity imGiftEntity = new IMGiftEntity(object);
                    ll_gift_content.addImGiftEntity(imGiftEntity);
                    if (mScore < imGiftEntity.score) {
                        mTv_integration.setText(getResources().getString(R.string.integration_count_m, imGiftEntity.score));
                        mScore = imGiftEntity.score;
                    }
                    break;
                case 6://加群消息
                case 7://其他消息
                    MsgAdapterNotify(new LivingMsgBean(this, entity));
                    break;
                case 8://点赞
                    int count_all = object.optInt("count_all");
                    int count = object.optInt("count");
                    long praiseUid = object.optLong("uid");
                    // Likes from this account are skipped because the tap handler already counted
                    // and animated them locally.
                    if (praiseUid != BaseData.getInstance(this).uid) {
                        if (mStartLivingEntity != null) {
                            // The shared total only moves up, so an older batch reporting a
                            // smaller total does not roll the counter back.
                            if (count_all > mStartLivingEntity.amazing_count) {
                                SchoolLiveUtils.setPraiseCount(tv_praise, count_all);
                                mStartLivingEntity.amazing_count = count_all;
                            }
                        }
                        // One floating heart per like in the batch, so a batch with count 3
                        // produces three hearts.
                        for (int i = 0; i < count; i++) {
                            mFlv_view.addLikeViewCount();
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_anchor);
        // Keeps the screen on and makes the status and navigation bars translucent before the
        // views are used.
        initWindow();
        live_id = getIntent().getIntExtra("live_id", 0);
        // Keeps the live_id the screen was opened with, because live_id is later replaced by the
        // server value; shareLive uses this copy to tell the resume path from the fresh path.
        intentLiveid = live_id;
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);
        initView();
        // Views must exist first because initLiveParam draws the preview into mNeteaseView; when a
        // system permission prompt is shown, bPermission stays false until the result arrives.
        checkPer();
        mHandler = new MesHandler();
        // Resuming needs permissions already held; without them a message is shown and nothing
        // else starts, not even the setup panel.
        if (live_id != 0) {
            if (!bPermission) {
                showMessage(R.string.tips_not_open_phone_power);
                return;
            }
            mConvention = getIntent().getStringExtra("convention");
            // An existing live is restarted with empty title, cover and name, and the reply's
            // live_id replaces the intent value.
            StartLivingEntity.start_living(this, live_id, "", "", "", new OnNetRequestListener<StartLivingEntity>() {
                @Override
                public void onRequest(StartLivingEntity entity, String msg) {
                    if (entity != null) {
                        live_id = entity.live_id;
                        mStartLivingEntity = entity;
                        // The countdown, member load, IM join and view fill all wait for the reply
                        // because each reads mStartLivingEntity or the new live_id.
                        startCountDown();
                        getMemberList();
                        JoinIM();
                        setData(entity);
                    } else {
                        showMessage(msg);
                    }
                }
            });
        } else {
            // Fresh path: only the setup panel is prepared; nothing reaches the server until the
            // begin button is pressed.
            initData();
        }
        // Registered here and removed in onDestroy so mute changes made elsewhere reach onSetMute.
        SchoolLiveUtils.addOnSetMuteListener(this);
    }

    /**
     * When permissions are already held the preview starts at once; otherwise initLiveParam waits
     * for onRequestPermissionsResult.
     */
    private void checkPer() {
        bPermission = checkPublishPermission();
        if (!bPermission) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), WRITE_PERMISSION_REQ_CODE);
        } else {
            initLiveParam();
        }
    }

    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Fills the live overlay from the start reply; the clock fields are seeded from the server's
     * elapsed seconds, so a resumed live keeps counting from its real running time instead of
     * zero.
     */
    private void setData(StartLivingEntity entity) {
        FileCacheForImage.DisplayImage(entity.img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
        mTv_integration.setText(getResources().getString(R.string.integration_count_m, entity.score));
        mTv_room_id.setText(getResources().getString(R.string.living_room_id, entity.anchor_room_id));
        SchoolLiveUtils.setPraiseCount(tv_praise, entity.amazing_count);
        mHour = StringFormatUtil.getHour(entity.seconds);
        mMinute = StringFormatUtil.getMinuteNoHour(entity.seconds);
        mSecond = StringFormatUtil.getSecond(entity.seconds);
        tv_live_time.setText(getLiveTime(mHour, mMinute, mSecond));
        mLayout_living_anchor.setVisibility(View.VISIBLE);
        mLayout_begin_living.setVisibility(View.GONE);
    }

    /**
     * initMsgRec must run before enterRoom because the adapter header reads mStartLivingEntity;
     * the cover file is also fetched ahead of time.
     */
    private void JoinIM() {
        initMsgRec();
        enterRoom();
        if (mStartLivingEntity != null)
            FileCacheUtil.DownloadFile(this, mStartLivingEntity.cover);
    }

    /**
     * When the create entity already carries a cover, cover_str becomes empty and that cover is
     * only displayed; a picked and uploaded image later replaces cover_str with its URL.
     */
    private void initData() {
        mCreateEntity = (CreateVideoNameEntity) getIntent().getSerializableExtra("CreateVideoNameEntity");
        if (mCreateEntity != null && !TextUtils.isEmpty(mCreateEntity.cover)) {
            cover_str = "";
            FileCacheForImage.DisplayImage(mCreateEntity.cover, mIv_cover, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.shape_grey_dd)));
        }
        mLayout_begin_living.setVisibility(View.VISIBLE);
    }

    private void enterRoom() {
        // Passes this activity as the message receiver, which is how onIMReceiveMessage and
        // onIMReceiveDefineMessage get called.
        imUtils.enterRoom(live_id, mStartLivingEntity.room_id, this, false);
    }

    /**
     * Runs only once permissions are granted; registering this activity as message handler routes
     * all capture status codes to handleMessage.
     */
    private void initLiveParam() {
        lsMediaCapture.LsMediaCapturePara para = new lsMediaCapture.LsMediaCapturePara();
        para.setContext(this);
        para.setMessageHandler(this);
        para.setLogLevel(lsLogUtil.LogLevel.INFO);
        para.setUploadLog(uploadLog);

        mLSMediaCapture = new lsMediaCapture(para);

        // Audio plus video over RTMP with quality control on; the push URL is supplied later by
        // startAV.
        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
        mLiveStreamingPara.setStreamType(lsMediaCapture.StreamType.AV);
        mLiveStreamingPara.setFormatType(lsMediaCapture.FormatType.RTMP);
        mLiveStreamingPara.setQosOn(true);

        //start video preview
        mLSMediaCapture.startVideoPreview(mNeteaseView, frontCamera, useFilter, videoQuality, isScale_16x9);
    }

    private float downX;
    /**
     * Screen width used by onTouchEvent as the hidden position of the overlay and, halved, as the
     * swipe threshold.
     */
    private int mScreenWidth;
    private RecyclerView mRcv_message;

    private void initView() {
        mScreenWidth = ScreenlUtil.getScreenWidth(this);
        mNeteaseView = findViewById(R.id.video_view);
        mLayout_begin_living = findViewById(R.id.layout_begin_living);
        rl_all = findViewById(R.id.rl_all);
        RoundFrameLayout mFl_head = findViewById(R.id.item_head_layout);
        mIv_cover = findViewById(R.id.iv_cover);
        mFl_head.setRoundRadius(getResources().getDimension(R.dimen.common_dp_5));
        mEt_title = findViewById(R.id.et_title);
        // Strips every newline from typed or pasted text so the title stays on one line; returning
        // null accepts the input unchanged.
        MyTextUtils.addInputFilter(mEt_title, new InputFilter() {
            Pattern digits = Pattern.compile("\n");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = digits.matcher(source);
                if (matcher.find())
                    return matcher.replaceAll("");
                return null;
            }
        });
        // All buttons share the listener the base class builds from getUnDoubleClickListener, so
        // every tap goes through one switch on the view id.
        findViewById(R.id.iv_begin_switch).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_begin_close).setOnClickListener(mUnDoubleClickListener);
        mFl_head.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_protocol).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_beauty).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_begin_live).setOnClickListener(mUnDoubleClickListener);

        mRl_menu = findViewById(R.id.rl_menu);

        mLayout_living_anchor = findViewById(R.id.layout_living_anchor);
        mAnchor_header = findViewById(R.id.anchor_header);
        tv_live_time = findViewById(R.id.tv_live_time);
        tv_live_number = findViewById(R.id.tv_live_number);
        mRcv_audience = findViewById(R.id.rcv_audience);
        mTv_integration = findViewById(R.id.tv_integration);
        mTv_room_id = findViewById(R.id.tv_room_id);
        mIv_praise = findViewById(R.id.iv_praise);
        ll_gift_content = findViewById(R.id.ll_gift_content);
        gif_view = findViewById(R.id.gif_view);
        mFlv_view = findViewById(R.id.flv_view);
        tv_praise = findViewById(R.id.tv_praise);
        mCountDownText = findViewById(R.id.text_count_down);
        mLayout_count_down = findViewById(R.id.layout_count_down);
        mRcv_message = findViewById(R.id.rcv_message);
        mAnchor_header.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mTv_room_id.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_talk).setOnClickListener(mUnDoubleClickListener);
        mIv_praise.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_share).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_more).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.delete_count_down).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_close).setOnClickListener(mUnDoubleClickListener);

        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);

        // The gift view decides what to play and pushes the drawable, bitmap and visibility into
        // gif_view.
        ll_gift_content.setOnGiftViewListener(new LivingGiftShowView.OnGiftViewListener() {
            @Override
            public void resultDrawable(GifDrawable gifDrawable) {
                gif_view.setImageDrawable(gifDrawable);
            }

            @Override
            public void resultBitmap(Bitmap bitmap) {
                gif_view.setImageBitmap(bitmap);
            }

            @Override
            public void resultVisibility(int visibility) {
                gif_view.setVisibility(visibility);//设置GIF图控件显示与消失
            }
        });
        // The audience list is wired up here, before any live exists, so join events and the
        // member fetch always have an adapter to notify.
        initAudienceRec();
    }

    /**
     * Minus one means no countdown is pending; startCountDown sets it to 3.
     */
    private int mLeftSecond = -1;

    private void startCountDown() {
        mLeftSecond = 3;
        mCountDownText.setText(String.valueOf(3));
        mHandler.sendEmptyMessage(TIMER_MSG);
    }

    private void getMemberList() {
        // Replaces the list contents with the server's member list through the helper, then shows
        // the resulting size.
        LivingMemberEntity.getLivingMember(this, live_id, new OnNetRequestListListener<LivingMemberEntity>() {
            @Override
            public void onNetRequestList(List<LivingMemberEntity> entities, int count, String msg) {
                if (entities != null) {
                    RecyclerUtil.updateRecycler(mAudienceAdapter, memberEntities, entities);
                    updateMemberSize(memberEntities.size());
                }
            }
        });
    }

    private void updateMemberSize(int size) {
        tv_live_number.setText(getString(R.string.count_person, size));
    }

    private void initMsgRec() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcv_message.setLayoutManager(manager);
        // The header line is built from the reply's live_message, and the convention comes from
        // the create entity on the fresh path or the intent extra when resuming.
        mRecAdapter = new LivingMsgAdapter(this, msgEntities, getResources().getString(R.string.school_msg_tip, mStartLivingEntity.live_message), mCreateEntity == null ? mConvention : mCreateEntity.convention);
        mRecAdapter.setOnClickUserListener(this);
        mRcv_message.setAdapter(mRecAdapter);
    }

    /**
     * Horizontal row stacked from the end, so the layout starts from the last item.
     */
    private void initAudienceRec() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setStackFromEnd(true);
        mRcv_audience.setLayoutManager(manager);
        mAudienceAdapter = new AudienceAdapter(this, memberEntities);
        mAudienceAdapter.setOnClickUserListener(this);
        mRcv_audience.setAdapter(mAudienceAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener(){
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.item_head_layout:
                        // The picked image returns through onActivityResult with
                        // REQUEST_CODE_COVER_PICK.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_COVER_PICK);
                        break;
                    case R.id.tv_protocol:
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        // The protocol page opens only when the create entity supplies a non-empty
                        // URL; otherwise the tap does nothing.
                        if (mCreateEntity != null && !StringFormatUtil.isStringEmpty(mCreateEntity.protocol)) {
                            data.url = mCreateEntity.protocol;
                            data.title = getResources().getString(R.string.title_live_protocol);
                            WebViewActivity.webActivity(LivingAnchorActivity.this, data);
                        }
                        break;
                    case R.id.iv_begin_switch:
                        if (mLSMediaCapture != null) {
                            // The local flag is flipped together with the camera so it keeps
                            // matching the active camera.
                            frontCamera = !frontCamera;
                            mLSMediaCapture.switchCamera();
                        }
                        break;

                    case R.id.iv_begin_close:
                        // On the setup panel nothing has been started on the server, so closing
                        // needs no confirmation.
                        finish();
                        break;
                    case R.id.iv_close:
                        showClose();
                        break;
                    case R.id.tv_beauty:
                        beauty();
                        break;
                    case R.id.btn_begin_live:
                        // Checks run in order: non-empty title, permissions, then a create entity
                        // with a name; without a name the tap silently does nothing.
                        String title = mEt_title.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            showMessage(R.string.tips_please_input_title);
                            return;
                        }

                        if (!bPermission) {
                            showMessage(R.string.tips_not_open_phone_power);
                            return;
                        }
                        if (mCreateEntity != null && !TextUtils.isEmpty(mCreateEntity.name)) {
                            // Live id 0 asks the server to create a new live with this title, the
                            // uploaded cover URL and the create entity's name.
                            StartLivingEntity.start_living(LivingAnchorActivity.this, 0, title, cover_str, mCreateEntity.name, new OnNetRequestListener<StartLivingEntity>() {
                                @Override
                                public void onRequest(StartLivingEntity entity, String msg) {
                                    if (entity != null) {
                                        live_id = entity.live_id;
                                        mStartLivingEntity = entity;
                                        getMemberList();
                                        JoinIM();
                                        // On this path the clock fields are still zero, so the
                                        // overlay starts at 00:00:00.
                                        tv_live_time.setText(getLiveTime(mHour, mMinute, mSecond));
                                        FileCacheForImage.DisplayImage(entity.img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
                                        mTv_integration.setText(getResources().getString(R.string.integration_count_m, entity.score));
                                        mTv_room_id.setText(getResources().getString(R.string.living_room_id, entity.anchor_room_id));
                                        startCountDown();
                                        mLayout_living_anchor.setVisibility(View.VISIBLE);
                                        mLayout_begin_living.setVisibility(View.GONE);
                                    } else {
                                        showMessage(msg);
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.iv_more:
                        clickMoreButton();
                        break;
                    case R.id.iv_praise:
                        // One tap adds one like to the upload batch, animates the button, floats a
                        // heart and raises the shown total at once without waiting for the server.
                        praiseCount++;
                        mIv_praise.startAnimation(praise_anim);
                        praise_anim.setDuration(300);
                        mFlv_view.addLikeView();
                        if (mStartLivingEntity != null) {
                            mStartLivingEntity.amazing_count++;
                            SchoolLiveUtils.setPraiseCount(tv_praise, mStartLivingEntity.amazing_count);
                        }
                        break;
                    case R.id.iv_share:
                        shareLive();
                        break;
                    case R.id.iv_talk:
                        showKeyBoard();
                        break;
                    case R.id.anchor_header:
                        showUserInfo(BaseData.getInstance(LivingAnchorActivity.this).uid);
                        break;
                    case R.id.tv_integration:
                        if (mStartLivingEntity == null)
                            return;
                        RankingListActivity.go(LivingAnchorActivity.this, mStartLivingEntity.nick_name, live_id);
                        break;
                    case R.id.delete_count_down:
                        // Skips the countdown; startAV removes the pending TIMER_MSG so the
                        // handler does not start the push a second time.
                        if (mStartLivingEntity != null)
                            startAV(mStartLivingEntity.push_url);
                        break;
                }
            }
        };
    }

    private int intentLiveid = 0;

    ShareUtil uMmanager;

    /**
     * The share helper is built once, so the URL, title and listener set on the first call are
     * kept for later shares.
     */
    private void shareLive() {
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object o) {
                    if (o instanceof Integer) {
                        int type = (int) o;
                        SchoolLiveUtils.shareLiveCallback(LivingAnchorActivity.this, type);
                    }
                }
            });
            uMmanager.setFinishCallBack(live_id);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = NetworkUtils.getShareSchoolLiveUrl(BaseData.getInstance(this).uid, live_id);
            shareEntity.title = mStartLivingEntity.name;
            shareEntity.content = getResources().getString(R.string.school_living_share);
            uMmanager.setShare(shareEntity);
        }
        // A thumbnail is chosen only while none is set: on the fresh path the uploaded cover
        // decoded at 100 by 100, or the account avatar from cache when no cover was uploaded; when
        // resuming, the cached live cover.
        if (uMmanager.getShareBitmap() == null) {
            Bitmap bitmap = null;
            if (intentLiveid == 0) {
                if (TextUtils.isEmpty(cover_str)) {
                    String head = BaseData.getInstance(this).img_thumbnail;
                    if (!TextUtils.isEmpty(head))
                        bitmap = FileCacheForImage.getInstance(this).getBitmap(head);
                } else {
                    bitmap = FileCacheForImage.decodeStream(headTempPath, 100, 100);
                }
            } else {
                if (mStartLivingEntity != null)
                    bitmap = FileCacheForImage.getInstance(this).getBitmap(mStartLivingEntity.cover);
            }
            if (bitmap != null)
                uMmanager.setBitmap(bitmap);
        }
        uMmanager.openShare();
    }


    private LiveMoreDialog mLiveMoreDialog;

    /**
     * Needs the start reply because the mute toggle and the silence state read it; the dialog is
     * built once and refreshed each time it opens.
     */
    private void clickMoreButton() {
        if (mStartLivingEntity == null)
            return;
        if (mLiveMoreDialog == null) {
            mLiveMoreDialog = new LiveMoreDialog(LivingAnchorActivity.this);
            mLiveMoreDialog.setOnClickTypeListener(new LiveMoreDialog.OnClickTypeListener() {
                @Override
                public void onClickType(int type) {
                    switch (type) {
                        case 0:
                            beauty();
                            break;
                        case 1:
                            if (mLSMediaCapture != null)
                                mLSMediaCapture.switchCamera();
                            break;
                        case 2:
                            // Uid 0 is the value onSetMute treats as the room-wide mute flag; the
                            // current is_muted is passed so the helper can toggle it.
                            SchoolLiveUtils.setMute(LivingAnchorActivity.this, live_id, 0L, mStartLivingEntity.is_muted);
                            break;
                    }
                }
            });
        }
        mLiveMoreDialog.show();
        mLiveMoreDialog.updateSilence(mStartLivingEntity.is_muted);
    }

    @Override
    public void onSetMute(long uid, int mute) {
        // Only room-wide changes, with uid 0, are stored here, and the more dialog's silence
        // indicator is refreshed to match.
        if (uid == 0 && mStartLivingEntity != null) {
            mStartLivingEntity.is_muted = mute;
            mLiveMoreDialog.updateSilence(mStartLivingEntity.is_muted);
        }
    }

    private RecordFairView recordFairView;

    //美颜设置
    private void beauty() {
        // The beauty popup is built once around the capture object and reused; the live overlay is
        // hidden while it shows and comes back on dismiss only if streaming is on.
        if (recordFairView == null) {
            recordFairView = new RecordFairView(LivingAnchorActivity.this, mLSMediaCapture);
            recordFairView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (m_liveStreamingOn)
                        mLayout_living_anchor.setVisibility(View.VISIBLE);
                }
            });
            recordFairView.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mLayout_living_anchor.setVisibility(View.GONE);
        } else {
            recordFairView.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mLayout_living_anchor.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        showClose();
    }

    private void showClose() {
        // While streaming, the anchor must confirm before the live is ended; not streaming with a
        // start reply and no network error, the push starts at once, for example backing out
        // during the countdown starts the stream; otherwise the screen closes.
        if (m_liveStreamingOn) {
            CommonDialogImpl.Build(this).setTitle(false).setMessage(getString(R.string.tips_over_live)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLiving();
                }
            }).showconfirm();
        } else {
            if (mStartLivingEntity != null && !mNet_Error) {
                startAV(mStartLivingEntity.push_url);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClickUser(final long uid) {
        showUserInfo(uid);
    }

    private LiveUserDialog mUserPanl;

    private void showUserInfo(final long uid) {
        // User details need a live id for the panel, so taps before the live exists do nothing.
        if (live_id == 0)
            return;
        if (mUserPanl == null) {
            // The panel is created once per screen and reports kicks back through onLiverUserKick.
            mUserPanl = new LiveUserDialog(this, live_id, BaseData.getInstance(this).uid);
            mUserPanl.setOnLiveUserKickListener(this);
        }
        mUserPanl.showUserPanl(uid);
    }

    @Override
    public void onLiverUserKick(long uid) {
        // Removes the first member with that uid, notifies the exact position and updates the
        // count; nothing changes when the uid is not listed.
        int size = memberEntities.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (memberEntities.get(i).uid == uid) {
                    memberEntities.remove(i);
                    mAudienceAdapter.notifyItemRemoved(i);
                    updateMemberSize(size - 1);
                    return;
                }
            }
        }
    }

    /**
     * Called from the countdown end, the skip button, showClose and a network retry; a new Timer
     * is created each call, uploading likes every 30 s after a 30 s delay and ticking the clock
     * every second.
     */
    private void startAV(String url) {
        mHandler.removeMessages(TIMER_MSG);
        mLayout_count_down.setVisibility(View.GONE);
        timer = new Timer();
        timer.schedule(new UploadPraiseTask(), PRAISE_TIME, PRAISE_TIME);

        timer.schedule(new LivingTimeTask(), 1000, 1000);
        // The flag and the network error are reset before the push is attempted, so showClose
        // treats the live as running from this point.
        m_liveStreamingOn = true;
        mNet_Error = false;
        // initLiveStream is only tried when the capture object exists, and the push starts only
        // when it returns true.
        boolean ret = mLSMediaCapture != null && mLSMediaCapture.initLiveStream(mLiveStreamingPara, url);

        if (mLSMediaCapture != null && ret) {
            mLSMediaCapture.startLiveStreaming();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Encoding resumes only while a push is active, picking video or audio by the stream type
        // set in initLiveParam.
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO)
                mLSMediaCapture.resumeVideoEncode();
            else
                mLSMediaCapture.resumeAudioEncode();
        }
    }

    private LiveEmojiDialog emojiDialog;
    private GifImageView gif_view;
    private LivingGiftShowView ll_gift_content;

    private void showKeyBoard() {
        // The emoji dialog is created once and hands each typed message to sendMsg.
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    sendMsg(content);
                }
            });
        }
        emojiDialog.show();
    }

    public void sendMsg(String content) {
        // The message is sent to the room and also added locally, because the room's echo of it is
        // dropped in onIMReceiveMessage.
        LivingMsgBean entity = new LivingMsgBean(BaseData.getInstance(this), content);
        imUtils.sendMessage(content);
        MsgAdapterNotify(entity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; a picked image is resolved to a file path and uploaded
        // straight away.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COVER_PICK://封面上传
                    headTempPath = UriUtil.getImageAbsolutePath(this, data.getData());
                    UploadHead();
                    break;
            }
        }
    }

    /**
     * Cover value sent with start_living: null at first, empty when the create entity supplies a
     * cover, and the uploaded URL after a successful upload; shareLive also reads whether it is
     * empty.
     */
    private String cover_str;

    /**
     * Shows a loader, uploads the picked file and, on success, stores the returned URL and
     * displays the local image; an empty URL means failure and only a message is shown. Progress
     * updates are ignored.
     */
    private void UploadHead() {
        showLoad();
        OSSUtil.onUploadListener uploadListener = new OSSUtil.onUploadListener() {

            @Override
            public void result(String upload_url, String file, String baseUrl) {
                if (!StringFormatUtil.isStringEmpty(upload_url)) {
                    dismissLoad();
                    cover_str = upload_url;
                    Bitmap bitmap = FileCacheForImage.decodeStream(headTempPath, 1);
                    mIv_cover.setImageBitmap(bitmap);
                } else {
                    dismissLoad();
                    EduYunClientApp.getInstance(LivingAnchorActivity.this).showMessage(R.string.tips_cover_upload_fail_repeat);
                }
            }

            @Override
            public void progress(int progress, long uploadByte, long totalByte) {

            }
        };
        // Files go under the schoollive/audio/ prefix with a name derived from the local path.
        OSSImpl.getInstance(this).upload_ex("schoollive/audio/", OSSUtil.getOSSPictureName(headTempPath, false), headTempPath, uploadListener);

    }

    /**
     * 30 000 ms between like uploads, also used as the first delay.
     */
    private static final int PRAISE_TIME = 30 * 1000;

    @Override
    public void onDestroy() {
        // Listeners are removed first so no callback reaches this screen while it is being torn
        // down.
        SchoolLiveUtils.removeOnSetMuteListener(this);
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing())
                mUserPanl.dismiss();
        }
        mFlv_view.cancel();
        if (timer != null)
            timer.cancel();
        // Clearing all handler messages stops a countdown still in progress, so startAV cannot run
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mLSMediaCapture != null) {
            // The preview is stopped and destroyed before the capture object is uninitialised, and
            // the field is nulled so later null checks skip it.
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();

            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(int msg_type, final Object detail) {
        // Status codes from the capture library: the first group clears the streaming flag, shows
        // an error tip and ends the live through closeLiving.
        switch (msg_type) {
            case 0:
            case 1:
            case 2:
            case 3:
                m_liveStreamingOn = false;
                showMessage(R.string.tips_init_live_error);
                closeLiving();
                break;
            // These codes show the camera and microphone permission tip and close the screen
            // without ending the live on the server.
            case 7:
            case 12:
                showMessage(R.string.tips_open_phone_camera_and_mic_power);
                finish();
                break;
            // The push is stopped, and the retry dialog opens only if streaming was on, so this
            // code arriving when nothing was streaming only stops the push.
            case 8:
                if (mLSMediaCapture != null)
                    mLSMediaCapture.stopLiveStreaming();
                if (m_liveStreamingOn)
                    showNetDialog();
                break;
            // These two codes only set or clear the streaming flag, keeping showClose and onResume
            // in step with the library.
            case 24:
                m_liveStreamingOn = true;
                break;
            case 25:
                m_liveStreamingOn = false;
                break;
            case 34:
                showMessage(R.string.tips_not_support_flash);
                break;
        }
    }

    /**
     * Cancels the Timer so the clock and like uploads pause, and marks the network error; Exit
     * ends the live, while Retry refreshes the live from the server, reloads members and restarts
     * the push, reopening this dialog if the refresh fails.
     */
    private void showNetDialog() {
        if (timer != null)
            timer.cancel();
        mNet_Error = true;
        CommonDialogImpl.Build(this).setMessage(getResources().getString(R.string.net_no)).setCancel(getResources().getString(R.string.str_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLiving();
            }
        }).setConfirm(getResources().getString(R.string.contacts_re_try), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartLivingEntity.start_living(LivingAnchorActivity.this, live_id, "", "", "", new OnNetRequestListener<StartLivingEntity>() {
                    @Override
                    public void onRequest(StartLivingEntity entity, String msg) {
                        if (entity != null) {
                            mStartLivingEntity = entity;
                            setData(entity);
                            getMemberList();
                            startAV(mStartLivingEntity.push_url);
                        } else {
                            showNetDialog();
                        }
                    }
                });
            }
        }).showconfirm();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            // Any denied permission closes the screen. An empty result array counts as denied.
            boolean bAllGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    bAllGranted = false;
                    break;
                }
            }
            if (!bAllGranted) {
                finish();
                return;
            }
            // Permissions are granted only now, so the capture object and preview are created here
            // instead of in checkPer.
            bPermission = true;
            initLiveParam();
        }
    }

    /**
     * Below API 23 it returns true; otherwise it collects each of the four permissions not yet
     * granted and returns true only when the list is empty.
     */
    private boolean checkPublishPermission() {
        boolean bRet = true;
        if (Build.VERSION.SDK_INT >= 23) {
            permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            bRet = permissions.size() == 0;
        }
        return bRet;
    }

    /**
     * True while the live overlay is swiped off to the right; MsgAdapterNotify skips
     * auto-scrolling then.
     */
    private boolean isRight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes are handled only while the live overlay is visible; on the setup panel touches go
        // straight to the default handling.
        if (mLayout_living_anchor.getVisibility() == View.GONE)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Touching while the overlay is hidden refreshes the message list and scrolls it
                // to the end, so it is current when it comes back.
                if (isRight) {
                    mRecAdapter.notifyDataSetChanged();
                    mRcv_message.smoothScrollToPosition(msgEntities.size());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The overlay follows the finger, to the right from 0 when shown, or back in from
                // the screen width when hidden.
                float moveX = event.getX() - downX;
                if (!isRight) {
                    if (moveX > 0) {
                        mRl_menu.setX(moveX);
                    }
                } else {
                    if (moveX < 0) {
                        mRl_menu.setX(mScreenWidth - Math.abs(moveX));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moveX = event.getX() - downX;
                if (!isRight && moveX > 0) {
                    // Releasing past half the screen width snaps the overlay out, otherwise back;
                    // for a 1080 px screen a 600 px drag right exceeds 540 and hides it, while a
                    // 400 px drag snaps it back to 0.
                    if (moveX > (mScreenWidth / 2)) {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    } else {
                        mRl_menu.setX(0);
                        isRight = false;
                    }
                } else {
                    if (isRight && moveX < 0) {
                        if (Math.abs(moveX) > (mScreenWidth / 2)) {
                            mRl_menu.setX(0);
                            isRight = false;
                        } else {
                            mRl_menu.setX(mScreenWidth);
                            isRight = true;
                        }
                    }
                }
                // Once the overlay is back in place the list is refreshed and scrolled to the end,
                // making up for the scrolling skipped while it was hidden.
                if (!isRight) {
                    if (mRecAdapter != null) {
                        mRecAdapter.notifyDataSetChanged();
                        mRcv_message.smoothScrollToPosition(msgEntities.size());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;

    /**
     * Formats each part as at least two digits, so 1, 2 and 5 become 01:02:05; hours above 99
     * simply use more digits.
     */
    private static String getLiveTime(int sumHour, int sumMinute, int sumSecond) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", sumHour, sumMinute, sumSecond);
    }

    /**
     * Runs on the Timer thread and posts the tick to the UI thread, since the clock fields and the
     * text view are used there.
     */
    public class LivingTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Seconds carry into minutes and minutes into hours, so 00:59:59 becomes
                    // 01:00:00 on the next tick.
                    if (mSecond < 59) {
                        mSecond++;
                    } else {
                        mSecond = 0;
                        if (mMinute < 59) {
                            mMinute++;
                        } else {
                            mMinute = 0;
                            mHour++;
                        }
                    }
                    tv_live_time.setText(getLiveTime(mHour, mMinute, mSecond));
                }
            });

        }
    }
}

/*
 * Runs the audience side of a school live stream. It reads a live id from the launching intent and
 * fetches the live detail. Only while that detail reports live_type 0 does it join the chat room
 * and start the player on the RTMP pull URL. IM callbacks then update the member list, the message
 * list and the cached LiveDetailEntity that the header views read. Likes are counted locally and
 * flushed to the server by a background timer. Gifts and recharges go through dialogs that use the
 * cached GiftEntity. Closing, pressing back and every server-side end go through exitRoom.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.AudienceAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveThumbUpEntitiy;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SendGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.media.SchoolNEVideoView;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Acts as the click-user listener for both adapters, as the follow-state listener registered with
 * SchoolLiveUtils, and as the IM listener passed to enterRoom; the follow-state registration is
 * undone in onDestroy.
 */
public class LivingAudienceActivity extends BaseActivity implements onClickUserListener, SchoolLiveUtils.onSetConcernListener, onIMReceiveMessageListener {
    /**
     * Defaults to -1 when the intent has no "live_id" extra; every server call and the forced-end
     * check in the IM handler use this value.
     */
    private int mlive_id;
    /**
     * Set to null by exitRoom so a second exit does not call leaveRoom again.
     */
    private XmppIMUtils imUtils;
    /**
     * String form of the user's uid, because the text-message handler compares it with
     * ChatMsgInfo.senderName, which is a string.
     */
    private String s_myuid;
    /**
     * The same list instance is handed to AudienceAdapter, so it is only ever changed in place and
     * the adapter is then notified.
     */
    private final List<LivingMemberEntity> memberEntities = new ArrayList<>();
    private RecyclerView mRcv_audience, mRcv_message;
    private ImageView mIv_talk, mIv_share, mIv_gift, mIv_close;
    private TextView mTv_integration, mLive_number, mTv_room_id;
    private FlowLikeView mFlv_view;
    private TextView tv_praise;
    /**
     * Backing list of LivingMsgAdapter; messages are appended here even before the adapter exists
     * and show up once it is attached.
     */
    private final List<LivingMsgBean> messages = new ArrayList<>();
    private LivingGiftShowView ll_gift_content;
    private GifImageView gif_view;

    ShareUtil uMmanager;
    private RelativeLayout mRl_all;
    private CircleImageView mCircle_header;
    private LinearLayout mLl_anchor_leave;
    private TextView mTv_regain;
    private TextView mLive_state, mTv_follow;
    private RelativeLayout mBuffer;
    private RelativeLayout mIv_praise;

    private SchoolNEVideoView mNEVideoView;
    /**
     * Passed to the player in initVideo and checked in onResume, which restarts playback only
     * while this stays false.
     */
    private boolean mEnableBackgroundPlay = false;

    /**
     * Starts from the detail's is_muted, is flipped by IM events 1 and 2, and is checked both
     * before the keyboard opens and again before sending.
     */
    private boolean isMuted = false;
    private LivingMsgAdapter mRecAdapter;
    private View mRl_net_no;
    private LiveUserDialog mUserPanl;
    /**
     * Null until getDetail succeeds; most handlers return early or skip work while it is null.
     */
    private LiveDetailEntity mEntity;
    private ScaleAnimation praise_anim;
    private Drawable mDefaultHead;
    private GiftDialog giftDialog;
    /**
     * Null until getGift answers; the gift button does nothing until then.
     */
    private GiftEntity mGiftEntity;
    private PayDialog mPayDialog;
    private AudienceAdapter mAudienceAdapter;
    private LiveEmojiDialog emojiDialog;

    private Timer timer;
    /**
     * Milliseconds used as both the first delay and the period of the like-upload timer.
     */
    private static final int PRAISE_TIME = 5000;
    /**
     * Likes tapped but not yet confirmed by the server; raised on each tap and lowered by the
     * count the server reports as stored.
     */
    private int praiseCount;
    /**
     * Volatile because the timer thread reads it while the network callback writes it; it keeps at
     * most one upload in flight.
     */
    private volatile boolean isUploadingPraise;
    private RelativeLayout mRl_menu;
    private int mScreenWidth;
    /**
     * True while the overlay menu has been swiped fully to the right; new messages are not
     * auto-scrolled while it is set.
     */
    private boolean isRight = false;
    /**
     * X position of the last ACTION_DOWN, the origin for the swipe offsets in onTouchEvent.
     */
    private float downX;

    /**
     * Entry point for other screens; the id is passed under the "live_id" extra that initData
     * reads.
     */
    public static void goLivingAudience(Activity activity, int live_id) {
        Intent intent = new Intent(activity, LivingAudienceActivity.class);
        intent.putExtra("live_id", live_id);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in order: window flags, IM setup, intent data, the like timer, the views, and
        // only then the detail and gift requests, whose callbacks write into the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_audience);
        // Translucent status and navigation bars need KitKat or later, so older devices keep solid
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Stops the screen from sleeping while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The IM helper is bound to the logged-in uid; the room itself is joined later in
        // enterRoom, once the detail supplies room_id.
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = BaseData.getInstance(this).uid + "";
        initData();
        setTimer();
        initView();
        getDetail();
        getGift();
        SchoolLiveUtils.addOnSetConcernListener(this);
    }

    private void initData() {
        // Must run before setTimer and getDetail, since both send mlive_id.
        mlive_id = getIntent().getIntExtra("live_id", -1);
        mDefaultHead = getResources().getDrawable(R.drawable.care_default_head);
    }

    //设置定时器
    private void setTimer() {
        // Timer runs its task on its own background thread, so UploadPraise does not run on the UI
        // thread; it is cancelled in onDestroy.
        timer = new Timer();
        // First run after 5000 ms, then every 5000 ms.
        timer.schedule(new UploadPraise(), PRAISE_TIME, PRAISE_TIME);
    }

    //定时上传点赞数
    private class UploadPraise extends TimerTask {

        @Override
        public void run() {
            // Skips a tick when nothing is pending or an earlier upload has not answered. Example:
            // 7 taps send 7; if the server confirms 7 while 2 more taps arrive, praiseCount drops
            // to 2, which goes out on the next tick.
            if (praiseCount > 0 && !isUploadingPraise) {
                isUploadingPraise = true;
                LiveThumbUpEntitiy.setLiveThumbUp(LivingAudienceActivity.this, mlive_id, praiseCount, new OnNetRequestListener<LiveThumbUpEntitiy>() {
                    @Override
                    public void onRequest(LiveThumbUpEntitiy liveThumbUpEntitiy, String message) {
                        // The flag is cleared whatever the outcome, and only a positive res
                        // subtracts, so a failed upload leaves the total to be sent again with
                        // later taps.
                        isUploadingPraise = false;
                        if (!TextUtils.isEmpty(message))
                            showMessage(message);
                        if (liveThumbUpEntitiy != null && liveThumbUpEntitiy.res > 0)
                            praiseCount -= liveThumbUpEntitiy.count;
                    }
                });
            }
        }
    }

    private void getGift() {
        // A null result leaves any earlier GiftEntity in place.
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {
            @Override
            public void onRequest(GiftEntity mGiftEntity, String message) {
                if (mGiftEntity != null)
                    LivingAudienceActivity.this.mGiftEntity = mGiftEntity;
            }
        });
    }

    private void getMemberList() {
        // Loads the current room members; called after entering the IM room, and later join and
        // leave events then edit the same list.
        LivingMemberEntity.getLivingMember(this, mlive_id, new OnNetRequestListListener<LivingMemberEntity>() {
            @Override
            public void onNetRequestList(List<LivingMemberEntity> list, int count, String serr) {
                // A non-null list replaces the contents through RecyclerUtil and the counter shows
                // the new size; a null list shows 0 without clearing the old rows.
                if (list != null) {
                    RecyclerUtil.updateRecycler(mAudienceAdapter, memberEntities, list);
                    updateMemberSize(memberEntities.size());
                } else
                    updateMemberSize(0);
            }
        });
    }

    private void updateMemberSize(int size) {
        // Formats the count into the count_person string resource.
        mLive_number.setText(getString(R.string.count_person, size));
    }

    private void getDetail() {
        // Has three outcomes: no entity shows the error text; res 1 either starts the live or
        // closes the screen; any other res shows the server's reason and closes the screen.
        LiveDetailEntity.getLiveDetail(this, mlive_id, new LiveDetailEntity.onLiveDetailEntityListener() {
            @Override
            public void onLiveDetailEntity(LiveDetailEntity detailEntity, String err) {
                if (detailEntity == null) {
                    showMessage(err);
                } else if (detailEntity.res == 1) {
                    // Only live_type 0 continues; any other type is treated as an ended live and
                    // the activity closes.
                    if (detailEntity.live_type == 0) {
                        // Has to be assigned before joinIM and initVideo, because initMsgRec,
                        // enterRoom and the view updates all read mEntity.
                        mEntity = detailEntity;
                        joinIM();
                        initVideo(mEntity);
                    } else {
                        showMessage(R.string.live_has_over);
                        finish();
                    }
                } else {
                    showMessage(detailEntity.reason);
                    finish();
                }
            }
        });
    }

    private void joinIM() {
        // The message adapter is created before entering the room so that room traffic has a list
        // view to land in.
        initMsgRec();
        enterRoom();
    }

    @Override
    public void onIMReceiveMessage(ChatMsgInfo msgInfo, IMSendUserBean sendUserBean) {
        // Drops echoes of the user's own texts, since sendMsg has already added a local copy.
        if (s_myuid.equals(msgInfo.senderName))
            return;
        msgAdapterNotify(new LivingMsgBean(msgInfo, sendUserBean));
    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean extMesBean) {
        // Only extension type 1 is handled, and its content must parse as JSON; otherwise the
        // event is dropped.
        if (extMesBean.ext_mes_type != 1) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(extMesBean.content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // modify_mes_type picks the event; the cases below keep the cached detail, the member list
        // and the overlays in step with the room.
        switch (extMesBean.modify_mes_type) {
            //直播结束
            case 0:
                showMessage(object.optString("message"));
                exitRoom();
                break;
            //包含禁言（自己被禁言，所有人被禁言)
            case 1:
                // A uid of 0 (whole room) or the user's own uid mutes the user; events for other
                // uids are ignored.
                long banUID = object.optLong("uid");
                if (banUID == BaseData.getInstance(this).uid || banUID == 0) {
                    isMuted = true;
                    if (mEntity != null)
                        mEntity.is_muted = 1;
                }
                break;
            // 取消禁言
            case 2:
                // Mirrors case 1 with the same uid rule, clearing the mute.
                long banNotUID = object.optLong("uid");
                if (banNotUID == BaseData.getInstance(this).uid || banNotUID == 0) {
                    isMuted = false;
                    if (mEntity != null)
                        mEntity.is_muted = 0;
                }
                break;
            //进入房间
            case 3:
                // A join adds the member only when no entry with the same uid exists, inserting it
                // at the front. The chat line is shown only when is_first is 1, so a re-join is
                // not announced twice.
                int is_first = object.optInt("is_first");
                LivingMemberEntity addMemberEntity = new LivingMemberEntity(object);
                boolean isSame = false;
                for (LivingMemberEntity entity : memberEntities) {
                    if (entity.uid == addMemberEntity.uid) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    memberEntities.add(0, addMemberEntity);
                    int itemPosition = memberEntities.size() - 1;
                    RecyclerUtil.notifyItemChanged(mAudienceAdapter, itemPosition, memberEntities.size());
                    updateMemberSize(memberEntities.size());
                }
                if (is_first == 1) {
                    msgAdapterNotify(new LivingMsgBean(this, extMesBean));
                }
                break;
            //离开房间
            case 4:
                // Removes the first member whose uid matches, then closes the user panel if it is
                // showing that member, even when the member was not in the list.
                long quitUid = object.optLong("uid");
                int itemCount = memberEntities.size();
                if (itemCount > 0) {
                    for (int i = 0; i < itemCount; i++) {
                        if (memberEntities.get(i).uid == quitUid) {
                            memberEntities.remove(i);
                            RecyclerUtil.notifyItemChanged(mAudienceAdapter, itemCount, memberEntities.size());
                            updateMemberSize(memberEntities.size());
                            break;
                        }
                    }
                }
                if (mUserPanl != null && mUserPanl.getShowUID() == quitUid) {
                    mUserPanl.dismiss();
                }
                break;
            //刷新礼物
            case 5:
                // Queues the gift for display. The room score is only ever raised, so a late event
                // with a lower score cannot move the total back.
                IMGiftEntity mImGiftEntity = new IMGiftEntity(object);
                ll_gift_content.addImGiftEntity(mImGiftEntity);
                if (mEntity != null && mEntity.score < mImGiftEntity.score) {
                    mEntity.score = mImGiftEntity.score;
                    updateScoreCount();
                }
                break;
            case 6:
            case 7:
                msgAdapterNotify(new LivingMsgBean(this, extMesBean));
                break;
            //点赞
            case 8:
                // The user's own like events are ignored because local taps already counted them.
                // count_all only raises the shown total, and one floating heart is added per liked
                // unit, so count 3 gives three hearts.
                int count_all = object.optInt("count_all");
                int count = object.optInt("count");
                long otherUid = object.optLong("uid");
                if (otherUid != BaseData.getInstance(this).uid) {
                    if (mEntity != null && count_all > mEntity.amazing_count) {
                        mEntity.amazing_count = count_all;
                        updatePraiseCount();
                    }
                    for (int i = 0; i < count; i++) {
                        mFlv_view.addLikeView();
                    }
                }
                break;
            //流切换
            case 9:
                // Status 0 shows the anchor-left overlay. Status 1 reloads the stream from the
                // cached URL, or fetches the detail again when there is none yet, which then
                // starts the video.
                int status = object.optInt("status");
                if (status == 0) {
                    mLl_anchor_leave.setVisibility(View.VISIBLE);
                } else if (status == 1) {
                    if (mEntity != null)
                        mNEVideoView.refreshing(mEntity.pull_url_rtmp);
                    else
                        getDetail();
                }
                break;
            //强制结束直播
            case 10:
                // Acts only when the event names this live; an empty message falls back to
                // live_has_over, and the live is also removed from the school-live list.
                int live_id = object.optInt("live_id");
                String msg = object.optString("message");
                if (mlive_id == live_id) {
                    if (TextUtils.isEmpty(msg))
                        msg = getString(R.string.live_has_over);
                    showMessage(msg);
                    exitRoom();
                    SchoolLiveUtils.noticeSchoolliveListRemove(live_id);
                }
                break;
        }
    }

    @Override
    public void onClickUser(long uid) {
        // Called from both adapters when a user's avatar or name is tapped.
        showUserInfo(uid);
    }

    //展示用户信息
    private void showUserInfo(long show_uid) {
        // Needs mEntity because the panel is built with the anchor's uid; one panel is created and
        // reused for every user shown.
        if (mEntity == null)
            return;
        if (mUserPanl == null)
            mUserPanl = new LiveUserDialog(this, mlive_id, mEntity.uid);
        mUserPanl.showUserPanl(show_uid);
    }

    //进入房间
    private void enterRoom() {
        // Only reached from joinIM, after mEntity is set; the member list is fetched once the room
        // is joined.
        imUtils.enterRoom(mlive_id, mEntity.room_id, this, false);
        getMemberList();
    }

    //初始化视频
    private void initVideo(LiveDetailEntity live_entity) {
        // 1. 设置缓冲策略
        mNEVideoView.setBufferStrategy(1);
        // 2. 设置buffering时loading
        mNEVideoView.setBufferingIndicator(mBuffer);
        // 3. 设置视频类型
        mNEVideoView.setMediaType("livestream");
        // 4. 是否需要硬件解码 false 软解，true 硬解
        mNEVideoView.setHardwareDecoder(false);
        // 5. 播放中APP退到后台，播放是否暂停 true 不暂停，false 暂停
        mNEVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        // Also run by the retry buttons, which replay the whole setup with the cached detail and
        // restart the stream.
        mNEVideoView.setVideoPath(live_entity.pull_url_rtmp);
        mNEVideoView.requestFocus();
        mNEVideoView.start();
        FileCacheForImage.DisplayImage(live_entity.img_thumbnail, mCircle_header, new FileCacheForImage.Options(mDefaultHead));
        mLive_state.setText(live_entity.nick_name);
        updateConcern();
        updatePraiseCount();
        updateScoreCount();
        // Seeds the mute state from the server; IM events 1 and 2 change it afterwards.
        isMuted = live_entity.is_muted == 1;
        mTv_room_id.setText(getResources().getString(R.string.living_room_id, live_entity.anchor_room_id));
        // The overlay stays hidden until the first successful setup, so no blank counters show
        // while the detail loads.
        mRl_all.setVisibility(View.VISIBLE);
    }

    private void updateScoreCount() {
        // Renders the cached score through the integration_count_m format; does nothing before the
        // detail arrives.
        if (mEntity != null)
            mTv_integration.setText(getResources().getString(R.string.integration_count_m, mEntity.score));
    }

    private void updatePraiseCount() {
        // SchoolLiveUtils handles the formatting of the like count.
        if (mEntity != null)
            SchoolLiveUtils.setPraiseCount(tv_praise, mEntity.amazing_count);
    }

    /**
     * The follow label stays hidden until the detail arrives, then shows the followed text when
     * is_concerned is 1 and the follow text otherwise.
     */
    private void updateConcern() {
        if (mEntity != null) {
            mTv_follow.setVisibility(View.VISIBLE);
            if (mEntity.is_concerned == 1) {
                mTv_follow.setText(getResources().getString(R.string.str_has_attention));
            } else {
                mTv_follow.setText(getResources().getString(R.string.follow));
            }
        }
    }

    //初始化界面
    private void initView() {
        // Screen width is the swipe limit: the menu is pushed fully off to this x, and half of it
        // is the snap threshold.
        mScreenWidth = ScreenlUtil.getScreenWidth(this);
        mNEVideoView = (SchoolNEVideoView) findViewById(R.id.video_view);
        mBuffer = (RelativeLayout) findViewById(R.id.buffering_prompt);
        mRl_all = (RelativeLayout) findViewById(R.id.rl_all);
        mCircle_header = (CircleImageView) findViewById(R.id.anchor_header);
        mLive_state = (TextView) findViewById(R.id.live_state);
        mLive_number = (TextView) findViewById(R.id.live_number);
        mTv_integration = (TextView) findViewById(R.id.tv_integration);
        mTv_room_id = (TextView) findViewById(R.id.tv_room_id);
        mIv_talk = (ImageView) findViewById(R.id.iv_talk);
        mIv_praise = (RelativeLayout) findViewById(R.id.iv_praise);
        mIv_share = (ImageView) findViewById(R.id.iv_share);
        mIv_gift = (ImageView) findViewById(R.id.iv_gift);
        mIv_close = (ImageView) findViewById(R.id.iv_close);
        mRcv_audience = (RecyclerView) findViewById(R.id.rcv_audience);
        initAudienceRec();
        mFlv_view = (FlowLikeView) findViewById(R.id.flv_view);
        mRl_net_no = findViewById(R.id.rl_net_no);
        mTv_regain = (TextView) findViewById(R.id.tv_regain);
        mRl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        mTv_follow = (TextView) findViewById(R.id.tv_follow);
        mRcv_message = (RecyclerView) findViewById(R.id.rcv_message);
        ll_gift_content = (LivingGiftShowView) findViewById(R.id.ll_gift_content);
        gif_view = (GifImageView) findViewById(R.id.gif_view);
        mLl_anchor_leave = (LinearLayout) findViewById(R.id.ll_anchor_leave);
        // The retry button on the anchor-left overlay; it shares a handler branch with tv_regain
        // on the no-network overlay.
        TextView tv_regain = (TextView) findViewById(R.id.tv_regain_leave);


        mCircle_header.setOnClickListener(mUnDoubleClickListener);
        mTv_follow.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mTv_room_id.setOnClickListener(mUnDoubleClickListener);
        mIv_talk.setOnClickListener(mUnDoubleClickListener);
        tv_regain.setOnClickListener(mUnDoubleClickListener);
        // Taps are counted and animated at once, and the on-screen total is raised locally; the
        // server upload happens later in UploadPraise.
        mIv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseCount++;
                mIv_praise.startAnimation(praise_anim);
                praise_anim.setDuration(300);
                mFlv_view.addLikeView();
                if (mEntity != null) {
                    mEntity.amazing_count++;
                    updatePraiseCount();
                }
            }
        });
        mIv_share.setOnClickListener(mUnDoubleClickListener);
        mIv_gift.setOnClickListener(mUnDoubleClickListener);
        mIv_close.setOnClickListener(mUnDoubleClickListener);
        mTv_regain.setOnClickListener(mUnDoubleClickListener);

        // Loaded here, after the listener is set but before any tap can arrive, so praise_anim is
        // never null in the click handler.
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);

        // The gift view does not draw the animation itself; it passes drawables, bitmaps and
        // visibility to gif_view.
        ll_gift_content.setOnGiftViewListener(new LivingGiftShowView.OnGiftViewListener() {
            @Override
            public void resultDrawable(GifDrawable mGifFromStream) {
                gif_view.setImageDrawable(mGifFromStream);
            }

            @Override
            public void resultBitmap(Bitmap bitmap) {
                gif_view.setImageBitmap(bitmap);
            }

            @Override
            public void resultVisibility(int visibility) {
                gif_view.setVisibility(visibility);
            }
        });

        mNEVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                // For every listed code the player is stopped and released, and the no-network
                // overlay is shown if the device is offline, or the anchor-left overlay otherwise.
                switch (what) {
                    case -10000:
                    case -3001:
                    case -5002:
                    case -5001:
                    case -4002:
                    case -4001:
                    case -2002:
                    case -2001:
                    case -1004:
                    case -1003:
                    case -1002:
                    case -1001:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        mp.stop();
                        mp.release();
                        if (!Utility.isNetworkAvailable(LivingAudienceActivity.this)) {
                            mRl_net_no.setVisibility(View.VISIBLE);

                        } else {
                            mLl_anchor_leave.setVisibility(View.VISIBLE);
                        }
                        return true;
                }
                // Other codes are only marked as handled; neither overlay is shown for them.
                return true;
            }
        });
        // A prepared stream hides both failure overlays, so a retry that succeeds clears them.
        mNEVideoView.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer mp) {
                mLl_anchor_leave.setVisibility(View.INVISIBLE);
                mRl_net_no.setVisibility(View.GONE);
            }
        });
    }

    //初始化观众rec
    private void initAudienceRec() {
        // Horizontal row stacked from the end, so avatars line up from the right side of the row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        mRcv_audience.setLayoutManager(linearLayoutManager);
        mAudienceAdapter = new AudienceAdapter(this, memberEntities);
        mAudienceAdapter.setOnClickUserListener(this);
        mRcv_audience.setAdapter(mAudienceAdapter);
    }

    //初始化消息rec
    private void initMsgRec() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcv_message.setLayoutManager(manager);
        // Reads live_message and convention from mEntity, so this can only run after the detail
        // has loaded.
        mRecAdapter = new LivingMsgAdapter(this, messages, getResources().getString(R.string.school_msg_tip, mEntity.live_message), mEntity.convention);
        mRecAdapter.setOnClickUserListener(this);
        mRcv_message.setAdapter(mRecAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches clicks by view id; branches that need the detail or the gift data do nothing
        // while those are null.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_regain_leave:
                    case R.id.tv_regain:
                        if (mEntity != null) {
                            // Replays the full video setup, which works after the error listener
                            // has released the player.
                            initVideo(mEntity);
                        }
                        break;
                    case R.id.iv_gift:
                        if (mGiftEntity != null) {
                            // The dialog and its listeners are created once; the current
                            // GiftEntity is pushed on every open so the balance shown is fresh.
                            if (giftDialog == null) {
                                giftDialog = new GiftDialog(LivingAudienceActivity.this, R.style.NoBgDialog);
                                giftDialog.setOnSendGiftListener(new GiftDialog.OnSendGiftListener() {
                                    @Override
                                    public void sendGift(GiftEntity.Gift gift) {
                                        sendGiftRequest(gift);
                                    }
                                });
                                giftDialog.setOnRechargeListener(new GiftDialog.OnRechargeListener() {
                                    @Override
                                    public void recharge() {
                                        showPayDialog();
                                    }
                                });
                            }
                            giftDialog.setGiftEntity(mGiftEntity);
                            giftDialog.show();
                        }
                        break;
                    case R.id.tv_integration:
                        if (mEntity == null)
                            return;
                        RankingListActivity.go(LivingAudienceActivity.this, mEntity.nick_name, mlive_id);
                        break;
                    case R.id.iv_share:
                        shareLive();
                        break;
                    case R.id.anchor_header:
                        if (mEntity != null)
                            showUserInfo(mEntity.uid);
                        break;
                    case R.id.iv_close:
                        exitRoom();
                        break;
                    case R.id.iv_talk:
                        // The mute check is repeated in the emoji dialog's send callback, because
                        // a mute can arrive while the keyboard is open.
                        if (isMuted) {
                            showMessage(getResources().getString(R.string.banned_to_post));
                        } else {
                            showKeyBoard();
                        }
                        break;
                    case R.id.tv_follow:
                        if (mEntity != null)
                            SchoolLiveUtils.setConcern(LivingAudienceActivity.this, mEntity.uid, mEntity.is_concerned, mlive_id);
                        break;
                }
            }
        };
    }

    //分享
    private void shareLive() {
        // Needs mEntity for the share URL, title and cover.
        if (mEntity == null)
            return;
        // The share helper is built and filled once; its finish callback receives the live id
        // given to setFinishCallBack and reports the share.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object o) {
                    if (o instanceof Integer) {
                        int live_id = (int) o;
                        SchoolLiveUtils.shareLiveCallback(LivingAudienceActivity.this, live_id);
                    }
                }
            });
            uMmanager.setFinishCallBack(mlive_id);

            ShareUtil.ShareEntity mShareEntity = new ShareUtil.ShareEntity();
            mShareEntity.url = NetworkUtils.getShareSchoolLiveUrl(mEntity.uid, mlive_id);
            mShareEntity.title = mEntity.name;
            mShareEntity.content = getResources().getString(R.string.school_living_share);
            uMmanager.setShare(mShareEntity);
        }
        // The cover is attached only if the image cache already holds it; otherwise each later
        // open tries again until one is found.
        if (uMmanager.getShareBitmap() == null) {
            Bitmap cover = FileCacheForImage.getInstance(this).getBitmap(mEntity.cover);
            if (cover != null) {
                uMmanager.setBitmap(cover);
            }
        }
        uMmanager.openShare();
    }

    @Override
    public void onSetConcern(long uid, int is_concerned) {
        if (mEntity != null && mEntity.uid == uid) {
            mEntity.is_concerned = is_concerned;
            updateConcern();
        }
    }

    //送礼
    private void sendGiftRequest(GiftEntity.Gift gift) {
        // res -1 means the points balance is too low and offers a recharge. res 1 stores the new
        // balance and raises the room score only upward. Any other result shows the server text
        // when there is some.
        SendGiftEntity.sendGift(this, gift.gift_id, mEntity.uid, mlive_id, new OnNetRequestListener<SendGiftEntity>() {
            @Override
            public void onRequest(SendGiftEntity mSendGiftEntity, String chinese) {
                if (mSendGiftEntity != null && mSendGiftEntity.res == -1) {
                    CommonDialogImpl.Build(LivingAudienceActivity.this)
                            .setTitle(getString(R.string.points_not_enough))
                            .setMessage(getString(R.string.tips_score_not_enough_to_gift))
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPayDialog();
                                }
                            }).showconfirm();
                } else if (mSendGiftEntity != null && mSendGiftEntity.res == 1) {
                    mGiftEntity.remain_socre = mSendGiftEntity.remain_socre;
                    if (mEntity != null && mEntity.score < mSendGiftEntity.score) {
                        mEntity.score = mSendGiftEntity.score;
                        updateScoreCount();
                    }
                    if (giftDialog != null) {
                        giftDialog.setIntegration(mSendGiftEntity.remain_socre);
                    }
                } else if (!TextUtils.isEmpty(chinese)) {
                    showMessage(chinese);
                }
            }
        });
    }

    //去支付
    private void showPayDialog() {
        // The pay dialog is built once with the charge page from the cached GiftEntity; on each
        // dismiss the gift data is fetched again so the gift dialog shows the recharged balance.
        if (mPayDialog == null) {
            mPayDialog = new PayDialog(this, mGiftEntity.charge_web);
            mPayDialog.setOnDismissListener(new PayDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    GiftEntity.getGift(LivingAudienceActivity.this, new OnNetRequestListener<GiftEntity>() {
                        @Override
                        public void onRequest(GiftEntity mGiftEntity, String message) {
                            if (mGiftEntity != null) {
                                LivingAudienceActivity.this.mGiftEntity = mGiftEntity;
                                if (giftDialog != null)
                                    giftDialog.setIntegration(LivingAudienceActivity.this.mGiftEntity.remain_socre);
                            }
                        }
                    });
                }
            });
        }
        mPayDialog.show();
    }

    //键盘弹出发送消息
    private void showKeyBoard() {
        // The emoji dialog is created once and reused for every message.
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    if (isMuted) {
                        showMessage(getResources().getString(R.string.banned_to_post));
                    } else
                        sendMsg(content);
                }
            });
        }
        emojiDialog.show();
    }

    public void sendMsg(String content) {
        // Adds a local copy right away; the IM echo of the same text is dropped in
        // onIMReceiveMessage by sender name.
        LivingMsgBean extMesBean = new LivingMsgBean(BaseData.getInstance(this), content);
        imUtils.sendMessage(content);
        msgAdapterNotify(extMesBean);
    }


    private void msgAdapterNotify(LivingMsgBean livingMsgBean) {
        // Appends the message and notifies the adapter; it scrolls only while the menu is in view,
        // and the list catches up when the menu slides back in onTouchEvent.
        messages.add(livingMsgBean);
        int itemCount = messages.size();
        if (mRecAdapter != null) {
            mRecAdapter.notifyItemInserted(itemCount);
            if (!isRight) {
                mRcv_message.smoothScrollToPosition(itemCount);
            }
        }
    }

    @Override
    protected void onResume() {
        // Restarts playback on return unless background play is enabled, in which case the stream
        // never paused.
        if (!mEnableBackgroundPlay) {
            if (!mNEVideoView.isPaused())
                mNEVideoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the static follow listener first, so no callback reaches this activity after it
        // is gone.
        SchoolLiveUtils.removeOnSetConcernListener(this);
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing())
                mUserPanl.dismiss();
        }
        // Cancelling the timer stops the upload task, so likes still pending at this point are not
        // sent.
        if (timer != null)
            timer.cancel();
        if (mNEVideoView != null)
            mNEVideoView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitRoom, so the room is left and the quit reported before finishing.
        exitRoom();
    }

    private void exitRoom() {
        // Leaving IM and reporting the quit happen before finish; the null check lets repeat calls
        // skip leaveRoom.
        if (imUtils != null) {
            imUtils.leaveRoom();
            imUtils = null;
        }
        SchoolLiveUtils.quitLive(this, mlive_id);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags move the menu with the finger: to the right from x 0, or to the left from the
        // right edge. On release it snaps past half the width. Example with width 1080: a 600 px
        // right drag sets x to 1080 and isRight to true, while a 300 px drag snaps back to 0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float offsetX = moveX - downX;
                if (!isRight) {
                    if (offsetX > 0) {
                        mRl_menu.setX(offsetX);
                    }
                } else {
                    if (offsetX < 0) {
                        // While slid away, a left drag of 200 px places the menu at 1080 - 200 =
                        // 880 in the example width.
                        mRl_menu.setX(mScreenWidth - Math.abs(offsetX));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float offsetUX = upX - downX;
                if (!isRight && offsetUX > 0) {
                    if (offsetUX > mScreenWidth / 2) {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    } else {
                        mRl_menu.setX(0);
                        isRight = false;
                    }
                } else if (isRight && offsetUX < 0) {
                    float abs = Math.abs(offsetUX);
                    if (abs > mScreenWidth / 2) {
                        mRl_menu.setX(0);
                        isRight = false;
                    } else {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    }
                }
                // Once the menu is back in view, the list is refreshed and scrolled to the end to
                // catch up on messages that arrived while it was hidden.
                if (!isRight) {
                    if (mRecAdapter != null) {
                        mRecAdapter.notifyDataSetChanged();
                        mRcv_message.smoothScrollToPosition(messages.size());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Plays back a recorded school live stream: the video with its seek bar, a comment list kept in
 * step with the playback second, likes, gifts, follow, share and a user info panel. onCreate reads
 * the live id from the intent and requests the live details. onLiveDetailEntity stores them, joins
 * the IM room and calls updateData, which starts the video and schedules a CommentTimer every 900
 * ms on the shared mTimer. Each tick runs on the UI thread: it fetches comments at most every five
 * seconds into commentCacheList, moves them into the sorted commentList, scrolls to the current
 * second and sends pending likes. Most handlers return early until liveDetail is set, and
 * onDestroy sends any unsent likes and cancels the timers.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SendGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.view.MDrawerLayout;
import garneRio.EduYunClient.view.SeekBarVideo;
import garneRio.EduYunClient.view.SeekBarView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Description : 校园直播-回看
 */
public class SchoolLivePlayBackActivity extends BaseActivity implements LiveDetailEntity.onLiveDetailEntityListener
        , SchoolLiveUtils.onaddLiveAmazingListener, SchoolLiveUtils.onSetConcernListener, onIMReceiveMessageListener {
    /**
     * Created on first use in showUserInfo; onDestroy removes its listeners and dismisses it if
     * showing.
     */
    private LiveUserDialog mUserPanl;//用户信息面板
    private View mTopView;
    private CircleImageView mCircle_header;//直播者头像
    private TextView mLiveNickname;//直播者昵称
    private TextView mLive_number;//直播观看人数

    private FlowLikeView mFlv_view;//点赞效果显示
    private RelativeLayout iv_praise;
    private ScaleAnimation praise_anim;
    private TextView tv_praise;//赞

    private TextView mFollow;//关注
    private ImageView mIv_gift;//礼物

    /**
     * Null until onLiveDetailEntity receives res == 1; updateData, updateConcern,
     * updateAmazingCount, updateScore, showUserInfo and shareLive all return early while it is
     * null.
     */
    private LiveDetailEntity liveDetail;
    /**
     * Filled by getGift and refreshed after the pay dialog closes; the gift button does nothing
     * while it is null.
     */
    private GiftEntity mGiftEntity;

    private GiftDialog giftDialog;
    private ShareUtil uMmanager;
    private PayDialog mPayDialog;
    private LivingGiftShowView ll_gift_content;
    private GifImageView gif_view;
    private TextView mTv_integration;
    private SeekBarVideo mVideo;

    private XmppIMUtils imUtils;

    /**
     * Score shown in the integration label; starts from the live detail and, after a gift, is
     * replaced only by a larger value.
     */
    private int mScore;
    /**
     * Zero means no id has been resolved yet; onCreate then reads it from the serialized
     * SchoolLive extra.
     */
    private int mLiveId;

    /**
     * Only recorded lives start this screen; any other live_type is ignored without feedback. The
     * whole object is passed so onCreate can fill the header before the details arrive.
     */
    public static void palyBack(Activity activity, SchoolLive live) {
        if (live.live_type == SchoolLive.LIVE_TYPE_RECORED) {
            Intent intent = new Intent(activity, SchoolLivePlayBackActivity.class);
            intent.putExtra("live", live);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes only the id, so the header stays empty until the live details load.
     */
    public static void palyBack(Activity activity, int liveId) {
        Intent intent = new Intent(activity, SchoolLivePlayBackActivity.class);
        intent.putExtra("live_id", liveId);
        activity.startActivity(intent);
    }

    /**
     * One Timer runs the comment polling for the whole activity and is cancelled in onDestroy.
     */
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back_schoollive);
        InitView();
        // getIntExtra returns 0 when there is no "live_id" extra, which sends the code to the
        // "live" extra fallback.
        mLiveId = getIntent().getIntExtra("live_id", 0);

        if (mLiveId == 0) {
            SchoolLive live = (SchoolLive) getIntent().getSerializableExtra("live");
            if (live == null) {
                showMessage("live null");
                finish();
                return;
            } else {
                mLiveId = live.live_id;
                // This sets updatePanl, so the later updateView call from updateData is skipped
                // and the header keeps the intent's values.
                updateView(live.uid, live.nick_name, live.img_thumbnail);
            }
        }
        // Bound to the logged-in uid; joinIM and exitRoom use this instance.
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setViewFitStatusBar(getWindow(), findViewById(R.id.iv_close_layout));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Must exist before updateData runs, because updateData schedules the comment task on it.
        mTimer = new Timer();

        // Dismissed in onLiveDetailEntity, which runs for success and for failure.
        showLoad();
        // The result comes back through onLiveDetailEntity, because this activity is the listener.
        LiveDetailEntity.getLiveDetail(this, mLiveId, this);
        getGift();
        // Paired with the removal in onDestroy so this activity stops receiving follow changes
        // once it is gone.
        SchoolLiveUtils.addOnSetConcernListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback resumes and the screen stays on only while the activity is visible; onStop
        // reverses both.
        mVideo.resume();
        mVideo.setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        mVideo.setKeepScreenOn(false);
        mVideo.pause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        SchoolLiveUtils.removeOnSetConcernListener(this);
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        if (mPayDialog != null && mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing()) {
                mUserPanl.dismiss();
            }
        }
        // Likes tapped since the last tick are still sent. isRefresh false passes no listener, so
        // no callback reaches this finishing activity.
        if (praiseCount > 0) {
            addLiveAmazing(false);
        }
        // The task is cancelled and cleared before the Timer itself is cancelled.
        if (commentTimer != null) {
            commentTimer.cancel();
            commentTimer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes through exitRoom so the IM room is left and the server is told before finishing.
        exitRoom();
    }

    /**
     * Leaves the IM room, reports the exit for this live id, then finishes.
     */
    private void exitRoom() {
        imUtils.leaveRoom();
        SchoolLiveUtils.quitLive(this, mLiveId);
        finish();
    }

    /**
     * Placeholder avatar and name color used by the comment adapter, loaded once here instead of
     * on every bind.
     */
    private Drawable commentDrawable;
    private int commentNameColor;
    private Drawable defaultHead;
    private RecordCommentAdapter commentAdapter;
    private LinearLayoutManager commenLayoutManager;

    //初始化界面
    private void InitView() {
        Resources resources = getResources();
        commentDrawable = resources.getDrawable(R.drawable.care_default_head);
        commentNameColor = resources.getColor(R.color.app_common_color);
        defaultHead = resources.getDrawable(R.drawable.default_head);
        mTopView = findViewById(R.id.playback_top_layout);
        mCircle_header = (CircleImageView) findViewById(R.id.anchor_header);
        mLiveNickname = (TextView) findViewById(R.id.live_nickname);
        mLive_number = (TextView) findViewById(R.id.live_number);
        mFollow = (TextView) findViewById(R.id.tv_follow);
        ll_gift_content = (LivingGiftShowView) findViewById(R.id.ll_gift_content);
        gif_view = (GifImageView) findViewById(R.id.gif_view);

        RecyclerView comment = (RecyclerView) findViewById(R.id.rcv_recordComment);
        commenLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short comment list at the bottom of the panel, like a
        // chat.
        commenLayoutManager.setStackFromEnd(true);
        comment.setLayoutManager(commenLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);//防止notifyItemChanged item闪烁
        comment.setItemAnimator(itemAnimator);
        commentAdapter = new RecordCommentAdapter();
        comment.setAdapter(commentAdapter);
        comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // True only while a finger drags the list. When the list settles or goes idle,
                // auto-follow in commentMoveToSec resumes.
                mCommentDrag = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        });
        commenLayoutManager.scrollToPositionWithOffset(0, 0);

        mTv_integration = (TextView) findViewById(R.id.tv_integration);
        mIv_gift = (ImageView) findViewById(R.id.iv_gift);

        mVideo = (SeekBarVideo) findViewById(R.id.playback_video);
        SeekBarView seekBar = (SeekBarView) findViewById(R.id.live_paly_back_seekbar);
        seekBar.setShowLeft(false);
        mVideo.setSeekBar(seekBar);
        mVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mFlv_view = (FlowLikeView) findViewById(R.id.flv_view);
        iv_praise = (RelativeLayout) findViewById(R.id.iv_praise);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        mCircle_header.setOnClickListener(mUnDoubleClickListener);
        mIv_gift.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mFollow.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_talk).setOnClickListener(mUnDoubleClickListener);
        // Each tap only raises praiseCount locally; the comment timer sends the batch, and
        // updateAmazingCount shows it at once.
        iv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点赞
                praiseCount++;
                iv_praise.startAnimation(praise_anim);
                praise_anim.setDuration(300);
                mFlv_view.addLikeView();
                updateAmazingCount();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_close).setOnClickListener(mUnDoubleClickListener);

        // The gift show view hands its animation frames and visibility to gif_view, which does the
        // drawing.
        ll_gift_content.setOnGiftViewListener(new LivingGiftShowView.OnGiftViewListener() {
            @Override
            public void resultDrawable(GifDrawable drawable) {
                gif_view.setImageDrawable(drawable);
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
        // Loaded after the praise listener is set; taps can only arrive after InitView has
        // returned.
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);

        //打开右侧
        MDrawerLayout drawerLayout = (MDrawerLayout) findViewById(R.id.schoollive_palyback_drawerlayout);
        // A zero scrim color keeps the video from being dimmed, and the drawer is opened at the
        // end edge without animation.
        drawerLayout.setScrimColor(0);
        drawerLayout.openDrawer(Gravity.END, false);
    }

    /**
     * Truncates the player position to whole seconds, so 12 345 ms gives 12; comment times use
     * this second.
     */
    private int getVideoSec() {
        return mVideo.getMediaPosition() / 1000;
    }

    /**
     * A failed request leaves the previous mGiftEntity in place.
     */
    private void getGift() {
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {
            @Override
            public void onRequest(GiftEntity giftEntity, String error) {
                if (giftEntity != null) {
                    mGiftEntity = giftEntity;
                }
            }
        });
    }

    /**
     * One-shot guard: the header is filled only by the first caller, either the intent data or the
     * live details.
     */
    private boolean updatePanl = false;

    /**
     * When the stream belongs to the current user, the follow and gift buttons are hidden and a
     * playback title replaces the nickname. The avatar is downloaded only when the URL differs
     * from the view's tag, which avoids reloading the same image; an empty URL clears the tag and
     * shows the default head.
     */
    private void updateView(long uid, String nick_name, String img_thumbnail) {
        if (updatePanl) {
            return;
        }
        long my_uid = BaseData.getInstance(this).uid;
        boolean isSelfUid = uid == my_uid;
        mFollow.setVisibility(isSelfUid ? View.GONE : View.VISIBLE);
        mIv_gift.setVisibility(isSelfUid ? View.GONE : View.VISIBLE);
        if (isSelfUid) {
            mLiveNickname.setText(R.string.str_play_back);
        } else {
            mLiveNickname.setText(nick_name);
        }
        if (TextUtils.isEmpty(img_thumbnail)) {
            mCircle_header.setTag(null);
            mCircle_header.setImageDrawable(defaultHead);
        } else if (!img_thumbnail.equals(mCircle_header.getTag())) {
            mCircle_header.setTag(img_thumbnail);
            FileCacheForImage.DownloadImage(img_thumbnail, mCircle_header, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
        }
        updatePanl = true;
    }

    /**
     * Fills the header, follow state, like count and score, starts the recorded video, then starts
     * comment polling with no delay and a 900 ms period.
     */
    private void updateData() {
        if (liveDetail == null) {
            return;
        }
        updateView(liveDetail.uid, liveDetail.nick_name, liveDetail.img_thumbnail);
        updateConcern();
        updateAmazingCount();
        mTopView.setVisibility(View.VISIBLE);
        mTv_integration.setVisibility(View.VISIBLE);
        updateScore();
        mLive_number.setText(getString(R.string.count_ci, liveDetail.view_count));
        mVideo.setVideoUrl(liveDetail.record_url, 0, true);//播放

        // A cancelled TimerTask cannot be scheduled again, so any earlier task is stopped and a
        // new one is made; this also keeps two tasks from polling at once.
        if (commentTimer != null) {
            commentTimer.cancel();
        }
        //评论
        commentTimer = new CommentTimer();
        mTimer.schedule(commentTimer, 0, 900);//请求评论
    }

    /**
     * Only is_concerned == 1 shows the followed text; any other value shows the follow text.
     */
    private void updateConcern() {
        if (liveDetail == null) return;
        if (liveDetail.is_concerned == 1) {
            mFollow.setText(getResources().getString(R.string.str_has_attention));//已关注
        } else {
            mFollow.setText(getResources().getString(R.string.follow));//关注
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener serves the header, gift, score, share, follow, close and comment buttons
        // and dispatches on the view id. Branches that need liveDetail return early while it is
        // null.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_gift://礼物点击
                        if (mGiftEntity != null) {
                            // The dialog and its send and recharge listeners are made once; the
                            // latest gift entity is set on it before every show.
                            if (giftDialog == null) {
                                giftDialog = new GiftDialog(SchoolLivePlayBackActivity.this, R.style.NoBgDialog);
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
                    case R.id.tv_integration://积分,跳转排行榜
                        if (liveDetail == null) return;
                        RankingListActivity.go(SchoolLivePlayBackActivity.this, liveDetail.nick_name, mLiveId);
                        break;
                    case R.id.iv_share://分享
                        shareLive();
                        break;
                    case R.id.anchor_header://头像信息
                        if (liveDetail == null) return;
                        showUserInfo(liveDetail.uid);
                        break;
                    case R.id.tv_follow://关注
                        if (liveDetail != null) {
                            if (liveDetail.uid != BaseData.getInstance(SchoolLivePlayBackActivity.this).uid) {
                                // Sends the current follow state; the new state arrives later
                                // through onSetConcern. Tapping follow on your own stream does
                                // nothing.
                                SchoolLiveUtils.setConcern(SchoolLivePlayBackActivity.this, liveDetail.uid, liveDetail.is_concerned, mLiveId);
                            }
                        }
                        break;
                    case R.id.iv_close://关闭直播
                        exitRoom();
                        break;
                    case R.id.iv_talk://评论
                        showKeyBoard();
                        break;
                }
            }
        };
    }

    /**
     * ShareUtil is built on the first share, with the URL and title from liveDetail at that
     * moment, and reused afterward. The cover bitmap is taken from the image cache only if it is
     * already there; when it is missing, the next share tries again.
     */
    private void shareLive() {
        if (liveDetail == null) return;
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(SchoolLivePlayBackActivity.this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object result) {
                    // Only an Integer result is taken as the share type and reported for this
                    // live.
                    if (result instanceof Integer) {
                        int shareType = (Integer) result;
                        SchoolLiveUtils.shareLiveCallback(SchoolLivePlayBackActivity.this, shareType);
                    }
                }
            });
            uMmanager.setFinishCallBack(mLiveId);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = NetworkUtils.getShareSchoolLiveUrl(BaseData.getInstance(this).uid, mLiveId);
            shareEntity.title = liveDetail.name;
            shareEntity.content = getString(R.string.school_living_share);
            uMmanager.setShare(shareEntity);
        }
        if (uMmanager.getShareBitmap() == null) {
            Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(liveDetail.cover);
            if (bitmap != null) {
                uMmanager.setBitmap(bitmap);
            }
        }
        uMmanager.openShare();
    }

    /**
     * Any error text is shown first. res -1 means the balance is too low and offers the pay
     * dialog; res 1 stores the remaining balance in the gift entity and the dialog, and raises the
     * shown score only when the returned one is larger.
     */
    private void sendGiftRequest(GiftEntity.Gift gift) {
        SendGiftEntity.sendGift(this, gift.gift_id, liveDetail.uid, mLiveId, new OnNetRequestListener<SendGiftEntity>() {
            @Override
            public void onRequest(SendGiftEntity entity, String error) {
                if (!TextUtils.isEmpty(error)) {
                    showMessage(error);
                }
                if (entity != null && entity.res == -1) {//余额不足
                    CommonDialogImpl.Build(SchoolLivePlayBackActivity.this)
                            .setTitle(getString(R.string.points_not_enough))//积分不足
                            .setMessage(getString(R.string.tips_score_not_enough_to_gift))//积分不足，无法打赏
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPayDialog();
                                }
                            }).showconfirm();
                } else if (entity != null && entity.res == 1) {
                    mGiftEntity.remain_socre = entity.remain_socre;
                    if (mScore < entity.score) {
                        mTv_integration.setText(getResources().getString(R.string.integration_count_m, entity.score));
                        mScore = entity.score;
                    }
                    if (giftDialog != null) {
                        giftDialog.setIntegration(entity.remain_socre);
                    }
                }
            }
        });
    }

    /**
     * The pay dialog is made once with the recharge page from mGiftEntity. Each time it closes,
     * the gift data is fetched again so the gift dialog shows the new balance.
     */
    private void showPayDialog() {
        if (mPayDialog == null) {
            mPayDialog = new PayDialog(SchoolLivePlayBackActivity.this, mGiftEntity.charge_web);
            mPayDialog.setOnDismissListener(new PayDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    GiftEntity.getGift(SchoolLivePlayBackActivity.this, new OnNetRequestListener<GiftEntity>() {
                        @Override
                        public void onRequest(GiftEntity giftEntity, String error) {
                            if (giftEntity != null) {
                                mGiftEntity = giftEntity;
                                if (giftDialog != null) {
                                    giftDialog.setIntegration(mGiftEntity.remain_socre);
                                }
                            }
                        }
                    });
                }
            });
        }
        mPayDialog.show();
    }

    private LiveEmojiDialog emojiDialog;

    /**
     * Made once; text sent from it goes to sendComment.
     */
    private void showKeyBoard() {
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    sendComment(content);
                }
            });
        }
        emojiDialog.show();
    }

    private final static int COMMENT_OFFSET_SEC = 5;//评论偏移
    /**
     * Minimum time between two successful comment fetches, 5000 ms, checked in CommentTimer.
     */
    private final static int COMMENT_OFFSET_MSEC = COMMENT_OFFSET_SEC * 1000;//轮询评论间隔

    /**
     * Asks for comments from two seconds before start_sec, never below 0, with last_sec set to 10.
     * For example, at second 30 it sends start_sec 28; at second 1 it sends 0. Any successful
     * reply, even an empty one, sets lastCommentUpdateTime, so the next fetch waits five seconds.
     * A failed reply leaves it unchanged, so the next 900 ms tick asks again.
     */
    private void getCommentList(final int start_sec) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_sec", start_sec > 2 ? start_sec - 2 : 0);
            jsonObject.put("last_sec", COMMENT_OFFSET_SEC * 2);
            jsonObject.put("live_id", mLiveId);
            new TcpClient(this, 27, Sub_SchoolLive.GET_RECORD_COMMENT, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        lastCommentUpdateTime = System.currentTimeMillis();//记录更新时间
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            final JSONArray array = jsonObject.optJSONArray("list");
                            if (array == null) {
                                return;
                            }
                            final int len = array.length();
                            if (len > 0) {
                                List<RecordComment> list = new ArrayList<>();
                                for (int i = 0; i < len; i++) {
                                    jsonObject = array.getJSONObject(i);
                                    RecordComment comment = new RecordComment(jsonObject);
                                    // A missing id parses as 0, and such entries are never shown.
                                    if (comment.id == 0) continue;//无ID
                                    // commentIdSet filters comments already fetched or sent by
                                    // this user, so overlapping windows add nothing twice.
                                    if (!commentIdSet.contains(comment.id)) {
                                        commentIdSet.add(comment.id);
                                        list.add(comment);
                                    }
                                }
                                if (list.size() > 0) {
                                    // Fetched comments only go into the cache; the list and the
                                    // adapter change on the next tick in addSecComment.
                                    commentCacheList.addAll(list);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加区间时间段内的评论
    private void addSecComment(int videoSecond) {
        while (true) {
            RecordComment comment = getSecComment(videoSecond);
            if (comment == null) {
                return;
            }
            int index = addCommentToList(comment);//有更新
            commentAdapter.notifyItemInserted(index);
        }
    }

    //取出缓存中的下一条评论
    private RecordComment getSecComment(int videoSecond) {
        // Takes the oldest cached entry, or returns null once the cache is empty, which ends the
        // loop in addSecComment.
        if (commentCacheList.size() > 0) {
            RecordComment comment = commentCacheList.get(0);
            commentCacheList.remove(0);
            return comment;
        }
        return null;
    }

    //把评论按顺序添加
    private int addCommentToList(RecordComment comment) {
        int index;
        int size = commentList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RecordComment sub = commentList.get(i);
                if (comment.start_sec < sub.start_sec) {
                    index = i;
                    commentList.add(index, comment);
                    return index;
                }
                if (comment.start_sec == sub.start_sec && comment.id < sub.id) {
                    index = i;
                    commentList.add(index, comment);
                    return index;
                }
            }
        }
        index = size;
        commentList.add(comment);
        return index;
    }

    private boolean mCommentDrag = false;

    //评论自动跟随
    private void commentMoveToSec(int videoSecond) {
        addSecComment(videoSecond);
        if (mCommentDrag) {
            return;
        }
        int index_offset = getCommentIndex(videoSecond);
        if (index_offset >= 0) {
            commenLayoutManager.scrollToPositionWithOffset(index_offset, 0);
        }
    }

    /**
     * A linear scan that relies on commentList being sorted: it stops at the first later
     * start_sec. With seconds [2,4,4,7], second 4 gives 1 and second 5 gives -1.
     */
    private int getCommentIndex(int videoSecond) {
        int size = commentList.size();
        int index_offset = -1;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RecordComment comment = commentList.get(i);
                if (videoSecond < comment.start_sec) {
                    break;
                } else if (videoSecond == comment.start_sec) {
                    index_offset = i;
                    break;
                }
            }
        }
        return index_offset;
    }

    /**
     * Description : 用户信息面板
     */
    private void showUserInfo(long uid) {
        if (liveDetail == null) {
            return;
        }
        if (mUserPanl == null) {
            mUserPanl = new LiveUserDialog(this, mLiveId, liveDetail.uid, SchoolLive.LIVE_TYPE_RECORED);
        }
        mUserPanl.showUserPanl(uid);
    }

    @Override
    public void onLiveDetailEntity(LiveDetailEntity liveDetailEntity, String error) {
        dismissLoad();
        if (liveDetailEntity == null) {
            showMessage(error);
            finish();
        } else if (liveDetailEntity.res == 1) {
            liveDetail = liveDetailEntity;
            mScore = liveDetailEntity.score;
            // Runs before updateData and reads room_id from liveDetail, so liveDetail must be
            // assigned first.
            joinIM();
            updateData();
            SchoolLiveUtils.noticeRecordLiveViewCountChange(mLiveId, liveDetailEntity.view_count);
        } else {
            showMessage(liveDetailEntity.reason);
            finish();
        }
    }

    @Override
    public void onSetConcern(long uid, int concern) {
        if (liveDetail != null && liveDetail.uid == uid) {
            liveDetail.is_concerned = concern;
            updateConcern();
        }
    }

    @Override
    public void onIMReceiveMessage(ChatMsgInfo info, IMSendUserBean sendUserBean) {

    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean mesBean) {
        if (mesBean.ext_mes_type == 1) {//直播消息
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(mesBean.content);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            switch (mesBean.modify_mes_type) {
                case 5://礼物展示(所有人)
                    IMGiftEntity imGiftEntity = new IMGiftEntity(jsonObject);
                    ll_gift_content.addImGiftEntity(imGiftEntity);
                    if (liveDetail.score < imGiftEntity.score) {
                        liveDetail.score = imGiftEntity.score;
                        updateScore();
                    }
                    break;
                case 8://点赞
                    long uid = jsonObject.optLong("uid");
                    if (uid != 0) {
                        long mUid = BaseData.getInstance(this).uid;
                        if (mUid != uid) {
                            // count_all replaces the total from the server, and count controls how
                            // many floating hearts are spawned.
                            int count_all = jsonObject.optInt("count_all");
                            int count = jsonObject.optInt("count");
                            liveDetail.amazing_count = count_all;
                            updateAmazingCount();
                            for (int i = 0; i < count; i++) {
                                mFlv_view.addLikeView();
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void joinIM() {
        imUtils.enterRoom(mLiveId, liveDetail.room_id, this, false);
    }

    /**
     * praiseCount holds taps not yet sent; praiseSendCount holds taps sent and waiting for a
     * reply. Both are added to the shown count.
     */
    private int praiseCount = 0;
    private int praiseSendCount = 0;

    private void addLiveAmazing() {
        addLiveAmazing(true);
    }

    /**
     * Moves the pending taps into the in-flight count before sending. With 3 taps, praiseCount
     * goes 3→0 and praiseSendCount 0→3, so the shown total does not change. isRefresh false passes
     * a null listener.
     */
    private void addLiveAmazing(boolean isRefresh) {
        int count = praiseCount;
        praiseCount = 0;
        praiseSendCount += count;
        SchoolLiveUtils.addLiveAmazing(this, mLiveId, count, isRefresh ? this : null);
    }

    @Override
    public void onAddLiveAmazing(boolean isRefresh, int addNum, String error) {
        praiseSendCount -= addNum;
        if (isRefresh) {
            if (liveDetail != null) {
                liveDetail.amazing_count += addNum;
            }
        } else {
            praiseCount += addNum;
        }
    }

    /**
     * Server total plus pending plus in-flight taps. For example, 100 + 2 + 3 shows 105 while a
     * send is in progress.
     */
    public void updateAmazingCount() {
        if (liveDetail == null) return;
        int count = liveDetail.amazing_count + praiseCount + praiseSendCount;
        SchoolLiveUtils.setPraiseCount(tv_praise, count);
    }

    public void updateScore() {
        if (liveDetail == null) return;
        mTv_integration.setText(getString(R.string.integration_count_m, liveDetail.score));
    }

    /************************** 评论 ******************************/

    public void sendComment(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            final int start_sec = getVideoSec();
            jsonObject.put("start_sec", start_sec);
            jsonObject.put("content", content);
            jsonObject.put("live_id", mLiveId);
            new TcpClient(this, 27, Sub_SchoolLive.COMMENT, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        //提交成功
                        try {

                            JSONObject jsonObject = new JSONObject(result.getContent());
                            if (jsonObject.optInt("res") == 1) {
                                int comment_id = jsonObject.optInt("comment_id", 0);
                                if (comment_id == 0) {
                                    getCommentList(start_sec);//重新获取评论
                                } else if (!commentIdSet.contains(Integer.valueOf(comment_id))) {
                                    commentIdSet.add(comment_id);
                                    RecordComment comment = new RecordComment(BaseData.getInstance(context));
                                    comment.start_sec = start_sec;
                                    comment.content = content;
                                    comment.id = comment_id;
                                    int index = addCommentToList(comment);//有更新
                                    commentAdapter.notifyItemInserted(index);
                                    // The list jumps to the user's own new comment unless the user
                                    // is dragging it.
                                    if (!mCommentDrag) {
                                        commenLayoutManager.scrollToPositionWithOffset(index, 0);
                                    }
                                }
                            } else {
                                // Without a reason from the server, the default failure text is
                                // shown.
                                if (jsonObject.isNull("reason")) {
                                    showMessage(R.string.tips_comment_fail);//评论失败
                                } else {
                                    showMessage(jsonObject.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private CommentTimer commentTimer;
    /**
     * Starts at 0, so the first tick always fetches comments.
     */
    private long lastCommentUpdateTime = 0;

    /**
     * Runs every 900 ms on the Timer's background thread and posts its work to the UI thread,
     * because it reads the player and changes the list and its views.
     */
    private class CommentTimer extends TimerTask {

        @Override
        public void run() {//定时更新评论
            runOnUiThread(runnable);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final int video_second = getVideoSec();
                long sinceLastUpdate = System.currentTimeMillis() - lastCommentUpdateTime;
                // Fetches only when at least 5000 ms have passed since the last successful fetch;
                // between fetches the tick still drains the cache and follows playback.
                if (sinceLastUpdate >= COMMENT_OFFSET_MSEC) {
                    getCommentList(video_second);//获取评论
                }
                commentMoveToSec(video_second);//滚动到当前视频时间
                // Unsent likes are sent about once per tick, not once per tap.
                if (praiseCount > 0) {
                    addLiveAmazing();
                }
            }
        };
    }

    /**
     * commentList backs the adapter and stays sorted by start_sec and id. commentCacheList holds
     * fetched comments waiting to be inserted. commentIdSet keeps every id seen, from fetches and
     * from own sends, and is never cleared, so seeking back does not duplicate comments.
     */
    private final List<RecordComment> commentList = new ArrayList<>();
    private final List<RecordComment> commentCacheList = new ArrayList<>();
    private final Set<Integer> commentIdSet = new HashSet<>();

    /**
     * Built either from the current user's BaseData for a comment just sent, or from a server JSON
     * entry. In that case fields that are absent or null stay null, and a missing id or start_sec
     * becomes 0.
     */
    static private class RecordComment {
        RecordComment(BaseData baseData) {
            uid = baseData.uid;
            img = baseData.img;
            img_thumbnail = baseData.img_thumbnail;
            nick_name = baseData.nick_name;
        }

        public int id;
        public String content;
        public long uid;
        public String img;
        public String img_thumbnail;
        public String nick_name;
        int start_sec;

        RecordComment(JSONObject jsonObject) {
            id = jsonObject.optInt("id");
            if (!jsonObject.isNull("content"))
                content = jsonObject.optString("content");
            uid = jsonObject.optLong("uid");
            if (!jsonObject.isNull("img")) img = jsonObject.optString("img");
            if (!jsonObject.isNull("img_thumbnail"))
                img_thumbnail = jsonObject.optString("img_thumbnail");
            if (!jsonObject.isNull("nick_name")) nick_name = jsonObject.optString("nick_name");
            start_sec = jsonObject.optInt("start_sec");
        }
    }

    /**
     * Binding skips reloading an avatar whose URL already matches the view's tag. An empty
     * nickname is replaced by the uid, and the first nick_name.length() characters of the
     * formatted line are shown in the app color.
     */
    private class RecordCommentAdapter extends RecyclerView.Adapter<CommontHolder> {
        @Override
        public int getItemCount() {
            return commentList.size();
        }

        @Override
        public void onBindViewHolder(CommontHolder holder, int position) {
            RecordComment comment = commentList.get(position);
            holder.mComment = comment;
            String img = comment.img_thumbnail;
            if (TextUtils.isEmpty(img)) {
                holder.iv_header.setTag(null);
                holder.iv_header.setImageDrawable(commentDrawable);
            } else if (!img.equals(holder.iv_header.getTag())) {
                holder.iv_header.setTag(img);
                FileCacheForImage.DownloadImage(img, holder.iv_header, new FileCacheForImage.SimpleDownCaCheListener(commentDrawable));
            }
            String nick_name = comment.nick_name;
            boolean nullName = TextUtils.isEmpty(nick_name);
            if (nullName) {
                nick_name = String.valueOf(comment.uid);//空昵称，显示uid
            }
            String content = comment.content;

            SpannableString span = new SpannableString(getString(R.string.str_colon_with_str, nick_name, content));
            //设置高亮样式
            span.setSpan(new ForegroundColorSpan(commentNameColor), 0, nick_name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_message.setText(span);
        }

        @Override
        public CommontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CommontHolder viewHolder = new CommontHolder(LayoutInflater.from(SchoolLivePlayBackActivity.this).inflate(R.layout.item_message_chat, parent, false));
            return viewHolder;
        }
    }

    /**
     * mComment is replaced on every bind, so tapping the avatar opens the panel for the comment
     * now shown in this recycled row.
     */
    class CommontHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_header;//头像
        private TextView tv_message;//内容
        private RecordComment mComment;

        CommontHolder(View view) {
            super(view);
            iv_header = (CircleImageView) view.findViewById(R.id.iv_header);
            tv_message = (TextView) view.findViewById(R.id.tv_message);
            iv_header.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mComment != null) {
                        showUserInfo(mComment.uid);
                    }
                }
            });
        }
    }
}

/*
 * Profile card for a member of a live room. showUserPanl shows the dialog and displays the cached
 * UserInfoEntity for that uid, or a spinner if none is cached. It then requests fresh data, and
 * onRequest caches the result but renders it only for the uid requested last. The action buttons
 * depend on who is looking at whom: the room's anchor gets mute and kick, others viewing the
 * anchor get report, and follow appears on every card except one's own. The constructor registers
 * this dialog as a follow and mute listener in SchoolLiveUtils, and removeAllListeners unregisters
 * it.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.UserInfoEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 直播间成员信息弹出框
 */
public class LiveUserDialog extends LiveBaseDialog implements View.OnClickListener, SchoolLiveUtils.onSetConcernListener, OnNetRequestListener<UserInfoEntity>, SchoolLiveUtils.onSetMuteListener {
    private GifImageView loadingView;
    private View contentLayout;
    private ImageView genderImage;
    private CircleImageView headView;
    private TextView nameText, roomText, addrText, attentionText, fensText;
    private LinearLayout buttonLayout;
    private TextView button1, button2, attentionBtn;
    /**
     * Users fetched so far, keyed by uid; entries are only added or replaced, never removed here.
     */
    private final LongSparseArray<UserInfoEntity> cacheInfos = new LongSparseArray<>();
    private int mLiveId;
    /**
     * Uid of the room's anchor; it is compared with the viewer's uid to decide who may mute and
     * kick.
     */
    private long mLiveUid;
    /**
     * Uid of the latest showUserPanl call; replies for other uids are cached but not drawn.
     */
    private long mRequestUid;
    /**
     * Entity currently drawn on the card; it is null while the spinner shows.
     */
    private UserInfoEntity mShowEntity;
    private Activity mActivity;
    private onLiveUserKickListener mKickListener;
    private LiveAccusationDialog liveAccusationDialog;
    private Drawable mDrawable;
    /**
     * Only SchoolLive.LIVE_TYPE_LIVING shows the anchor's mute and kick buttons.
     */
    private int mLiveType;

    public void setOnLiveUserKickListener(onLiveUserKickListener listener) {
        mKickListener = listener;
    }

    public interface onLiveUserKickListener {
        void onLiverUserKick(long uid);
    }

    public LiveUserDialog(Activity activity, int liveId, long LiveUid) {
        this(activity, liveId, LiveUid, SchoolLive.LIVE_TYPE_LIVING);
    }

    /**
     * Registering here means the dialog receives follow and mute events from its creation, even
     * before it is shown.
     */
    public LiveUserDialog(Activity activity, int liveId, long LiveUid, int liveType) {
        super(activity);
        mActivity = activity;
        mLiveId = liveId;
        mLiveUid = LiveUid;
        mLiveType = liveType;
        // Default avatar, shown for users with no thumbnail and as the placeholder while a
        // thumbnail downloads.
        mDrawable = activity.getResources().getDrawable(R.drawable.defaultimg);
        SchoolLiveUtils.addOnSetConcernListener(this);
        SchoolLiveUtils.addOnSetMuteListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_live_head_dialog);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.head_dialog_content_layout_root);

        loadingView = new GifImageView(mActivity);
        loadingView.setImageResource(R.drawable.bottomloading_small);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The spinner is inserted at index 0 of the root, vertically centred, and is toggled
        // opposite contentLayout.
        root.addView(loadingView, 0, layoutParams);

        contentLayout = findViewById(R.id.head_dialog_content_layout);
        headView = (CircleImageView) findViewById(R.id.head_dialog_head);
        headView.setBorderColor(Color.WHITE);
        headView.setBorderWidth(getContext().getResources().getDimensionPixelSize(R.dimen.common_dp_2));
        genderImage = (ImageView) findViewById(R.id.head_dialog_gender);
        nameText = (TextView) findViewById(R.id.head_dialog_name);
        roomText = (TextView) findViewById(R.id.head_dialog_roomid);
        addrText = (TextView) findViewById(R.id.head_dialog_addr);
        attentionText = (TextView) findViewById(R.id.head_dialog_attention);
        fensText = (TextView) findViewById(R.id.head_dialog_fens);
        buttonLayout = (LinearLayout) findViewById(R.id.head_dialog_buttons);
        button1 = (TextView) findViewById(R.id.head_dialog_button_1);
        button1.setOnClickListener(this);
        button2 = (TextView) findViewById(R.id.head_dialog_button_2);
        button2.setOnClickListener(this);
        attentionBtn = (TextView) findViewById(R.id.head_dialog_button_attention);
        attentionBtn.setOnClickListener(this);
        findViewById(R.id.head_dialog_close).setOnClickListener(this);
    }

    /**
     * 当前弹窗显示的用户的uid
     *
     */
    public long getShowUID() {
        // Returns 0 when the card is hidden or still loading; showUserPanl also treats uid 0 as no
        // user.
        if (isShowing() && mShowEntity != null) {
            return mShowEntity.uid;
        }
        return 0;
    }

    /**
     * 关闭举报弹窗，取消监听
     */
    public void removeAllListeners() {
        if (liveAccusationDialog != null && liveAccusationDialog.isShowing()) {
            liveAccusationDialog.dismiss();
        }
        SchoolLiveUtils.removeOnSetConcernListener(this);
        SchoolLiveUtils.removeOnSetMuteListener(this);
    }

    /**
     * 显示该用户面板
     */
    public void showUserPanl(long uid) {
        if (uid == 0) return;
        if (!isShowing()) {
            // show() must come before updatePanl, because the first show runs onCreate, which
            // creates loadingView and the other views updatePanl uses.
            show();
        }
        mRequestUid = uid;
        // A cached entry is drawn at once and then refreshed by the request. For example, open A,
        // then B, and A's reply comes late: A is cached, but B stays on the card.
        updatePanl(uid);
        UserInfoEntity.getUserInfo(mActivity, mLiveId, uid, this);
    }

    private void updatePanl(long uid) {
        mShowEntity = cacheInfos.get(uid, null);
        if (mShowEntity == null) {
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            setData(mShowEntity);
        }
    }

    private void setData(@NonNull UserInfoEntity entity) {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        String img_thumbnail = entity.img_thumbnail;
        if (TextUtils.isEmpty(img_thumbnail)) {
            headView.setTag(null);
            headView.setImageDrawable(mDrawable);
        } else if (!img_thumbnail.equals(headView.getTag())) {
            headView.setTag(img_thumbnail);
            FileCacheForImage.DownloadImage(img_thumbnail, headView,
                    new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
        }
        // 0 shows the female icon and 1 the male icon; any other value hides the icon but keeps
        // its space.
        switch (entity.gender) {
            case 0:
                genderImage.setVisibility(View.VISIBLE);
                genderImage.setImageResource(R.drawable.icon_gender_woman);
                break;
            case 1:
                genderImage.setVisibility(View.VISIBLE);
                genderImage.setImageResource(R.drawable.icon_gender_man);
                break;
            default:
                genderImage.setVisibility(View.INVISIBLE);
                break;
        }
        nameText.setText(entity.nick_name);
        // A room id of 0 hides the room line.
        if (entity.anchor_room_id == 0) {
            roomText.setVisibility(View.GONE);
        } else {
            roomText.setText(getContext().getResources().getString(R.string.living_room_id, entity.anchor_room_id));
            roomText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(entity.addr)) {
            addrText.setVisibility(View.GONE);
        } else {
            addrText.setVisibility(View.VISIBLE);
            addrText.setText(entity.addr);
        }
        attentionText.setText(getContext().getResources().getString(R.string.atten_number, entity.concern_count));
        updateFens(entity.fans_count);
        // On one's own card the whole button row is hidden, including follow.
        if (entity.uid == BaseData.getInstance(mActivity).uid) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            // The viewer is the anchor: button1 toggles mute and button2 kicks. Outside live
            // broadcasts both are hidden, but their text is still set.
            if (BaseData.getInstance(mActivity).uid == mLiveUid) {
                if (mLiveType == SchoolLive.LIVE_TYPE_LIVING) {
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                } else {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                }
                button2.setText(R.string.str_kick_person);
                updateMute();
            } else if (mLiveUid == entity.uid) {
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
                button2.setText(R.string.str_tip_off);
            } else {
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
            }
            updateConcern();
        }
    }

    /**
     * Changes only the label; it does nothing while no entity is shown.
     */
    private void updateMute() {
        if (mShowEntity != null) {
            if (mShowEntity.is_muted == 1) {
                button1.setText(R.string.str_relieve_silence);
            } else {
                button1.setText(R.string.str_forbidden_words);
            }
        }
    }

    private void updateFens(int fens) {
        fensText.setText(mActivity.getString(R.string.fans_with_count_c, fens));
    }

    private void updateConcern() {
        if (mShowEntity != null) {
            if (mShowEntity.is_concerned == 1) {
                attentionBtn.setText(R.string.str_has_attention);
            } else {
                attentionBtn.setText(R.string.str_add_attention);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_dialog_button_1:
                // Each action checks again that a user is loaded and is not the viewer.
                if (mShowEntity == null) return;
                long uid1 = mShowEntity.uid;
                if (uid1 == BaseData.getInstance(mActivity).uid) return;
                // Only muting asks for confirmation; unmuting is sent at once. The current
                // is_muted is passed along, and the new state comes back through onSetMute.
                if (mShowEntity.is_muted == 0) {
                    CommonDialogImpl.Build(mActivity).setMessage(mActivity.getString(R.string.tips_forbidden_ta_word)).setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchoolLiveUtils.setMute(mActivity, mLiveId, mShowEntity.uid, mShowEntity.is_muted);
                        }
                    }).showconfirm();
                } else {
                    SchoolLiveUtils.setMute(mActivity, mLiveId, uid1, mShowEntity.is_muted);
                }
                break;
            case R.id.head_dialog_button_2:
                if (mShowEntity == null) return;
                long uid2 = mShowEntity.uid;
                if (uid2 == BaseData.getInstance(mActivity).uid) return;
                // The kick result's uid goes to mKickListener.
                if (BaseData.getInstance(mActivity).uid == mLiveUid) {
                    CommonDialogImpl.Build(mActivity).setMessage(mActivity.getString(R.string.tips_kick_ta_out)).setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchoolLiveUtils.doKick(mActivity, mLiveId, uid2, new OnResultListener<Long>() {
                                @Override
                                public void onResult(Long uid, String message) {
                                    if (mKickListener != null) {
                                        mKickListener.onLiverUserKick(uid);
                                    }
                                }
                            });
                        }
                    }).showconfirm();
                } else {
                    // Reached only when a non-anchor views the anchor, since button2 is hidden
                    // otherwise. The report dialog is created once and reused, so its type list is
                    // fetched only once.
                    if (liveAccusationDialog == null) {
                        // Without an activity that implements Loading.LoadUtil, the report runs
                        // without a loading view.
                        Loading.LoadUtil loadUtil = mActivity instanceof Loading.LoadUtil ? (Loading.LoadUtil) mActivity : null;
                        liveAccusationDialog = new LiveAccusationDialog(mActivity, loadUtil, mLiveId);
                    }
                    //被举报者为主播
                    liveAccusationDialog.doAccusation(1, uid2);
                }
                break;
            case R.id.head_dialog_button_attention:
                if (mShowEntity == null) return;
                long uid3 = mShowEntity.uid;
                if (uid3 == BaseData.getInstance(mActivity).uid) return;
                // The new follow state arrives later through onSetConcern.
                SchoolLiveUtils.setConcern(mActivity, uid3, mShowEntity.is_concerned, mLiveId);
                break;
            case R.id.head_dialog_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onSetConcern(long uid, int is_concerned) {
        // Only cached users are updated, and their fan count is adjusted locally: following adds
        // 1, unfollowing subtracts 1 but never goes below 0 (0 becomes -1, then is reset to 0).
        UserInfoEntity entity = cacheInfos.get(uid, null);
        if (entity != null) {
            entity.is_concerned = is_concerned;
            if (entity.is_concerned == 1) {
                entity.fans_count++;
            } else {
                entity.fans_count--;
                if (entity.fans_count < 0) {
                    entity.fans_count = 0;
                }
            }
            if (mShowEntity != null && mShowEntity.uid == uid) {
                updateFens(mShowEntity.fans_count);
                updateConcern();
            }
        }
    }

    @Override
    public void onRequest(UserInfoEntity result, String message) {
        // If an older entity is still shown, the card keeps it after a failed request.
        if (result == null) {
            HostImpl.getHostInterface(mActivity).showMessage(message);
            //没有拿到内容时，头像也是空的，所以需要关闭
            if (mShowEntity == null) {
                dismiss();
            }
        } else {
            cacheInfos.put(result.uid, result);
            if (result.uid != mRequestUid) return;
            mShowEntity = result;
            // The fresh entity replaces the cached one and, for the requested user, becomes
            // mShowEntity. The two therefore stay the same object, which onSetMute relies on.
            setData(mShowEntity);
        }
    }

    @Override
    public void onSetMute(long uid, int is_muted) {
        // uid 0 sets is_muted on every cached user, which includes the shown entity when one is
        // loaded. Otherwise only the shown user is changed, and other cached users keep their old
        // value.
        if (uid == 0) {
            int size = cacheInfos.size();
            for (int i = 0; i < size; i++) {
                cacheInfos.valueAt(i).is_muted = is_muted;
            }
            updateMute();
        } else if (mShowEntity != null && mShowEntity.uid == uid) {
            mShowEntity.is_muted = is_muted;
            updateMute();
        }
    }
}

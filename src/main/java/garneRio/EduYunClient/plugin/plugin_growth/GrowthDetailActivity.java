/*
 * Shows one growth record and lets the user like it, comment on it, reply to comments, delete it,
 * share it or send a gift. The record can be its text, pictures, a video or a shared-page card,
 * with its author, mentions, likes, gifts and comments. onCreate takes the record from the intent
 * or fetches it by id, and setData draws the list header from it. Both adapters read the shared
 * growthData field directly, so every redraw depends on that one field. Requests go through
 * GrowthRequestUtils with this activity as the OnRequestListener, and onResult only hides the
 * loading view or reports a failure. Local broadcasts copy data into growthData and redraw all or
 * part of the screen, while selectCommentId ties the long-press highlight to the clip popups that
 * clear it on dismiss.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentDel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthNameClickableSpan;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.bean.growth.util.GrowthRequestUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.image.ImageViewMult;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class GrowthDetailActivity extends BaseTitleActivity implements PopupWindow.OnDismissListener, OnRequestListener, TextPopupWindow.OnTextClipDeletePopupDeleteListener {
    private GrowthData growthData;//为空就从intent中取growth的id查询
    private ImageView avatar;
    private TextView nameText, dateText, contentText;
    private GrowthImageView nImageView;
    private GrowthVideo growthVideo;
    private TextView addrText, aboutuid, deleteText;
    private LinearLayout zancommentLayout, zanLayout;
    private View line;
    private GrowthCommentPanel growthCommentPanel;
    private AmazeAdapter amazeAdapter;
    private CommentAdapter commentAdapter;
    private ImageView zanCountImage;
    private TextView zanText, commentText;
    private LinearLayout giftLayout;
    private TextView giftText, giftMyself;
    private LinearLayout shareLayout;
    private TextView shareText;
    private ImageView shareImage;
    private ListView detailListview;
    /**
     * Pixel side of one like avatar, computed in init; comment avatars and the comment and like
     * icons reuse it so both sections line up.
     */
    private int amazeAvaSize;
    /**
     * Which item is highlighted: 0 for none, COMMENT_ID_FOR_CONTENT_ID for the record text,
     * otherwise a comment id; only updateSelected changes it.
     */
    private int selectCommentId = 0;

    /**
     * Both clip popups are created on first use and then kept, so later long presses reuse the
     * same window and its dismiss listener.
     */
    TextPopupWindow.TextClipPopup growthTextPopOne;
    TextPopupWindow.TextClipDeletePopup growthTextPopTwo;
    private GrowthCommentDel growthCommentDel;

    /**
     * Marker stored in selectCommentId when the record text itself, not a comment, is
     * long-pressed.
     */
    private static final int COMMENT_ID_FOR_CONTENT_ID = -1;//内容点击时
    /**
     * True while zanAnimation runs; during that time like updates from the broadcast are held
     * back, and a tap on the like panel clears the animation instead of sending another request.
     */
    private boolean bAnimation = false;
    private TextView bottomgiftText;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_detail);
        setDefaultBack();
    }

    /**
     * Read from the intent; when true, finish plays the retroflexion transition instead of the
     * default one.
     */
    private boolean needRetroflexion = false;
    /**
     * Set when the gift mall is opened for someone else's record, so onResume fetches the details
     * once more on return.
     */
    private boolean bUpdate = false;

    /**
     * Action of the publish-result broadcast handled by broadcastReceiver; its extra named growth
     * carries the result as a JSON string.
     */
    static final String ACTION_PUB_RESULT = "action:publish_result_growth";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_detail);
        // Pan mode shifts the window instead of resizing it when the keyboard of the comment panel
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The publish result and the delete and update events come through LocalBroadcastManager,
        // to two receivers. Both are unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUB_RESULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(GrowthBroadcastAction.ACTION_DELETE);
        filter1.addAction(GrowthBroadcastAction.ACTION_UPDATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, filter1);


        // Sending a comment or reply shows the loading view; onResult hides it when the request
        // reports back.
        growthCommentPanel = new GrowthCommentPanel(this, new GrowthCommentPanel.OnSendListener() {
            @Override
            public void send(String content, GrowthData growthData, CommentData commentData) {
                showLoad();
                GrowthRequestUtils.sendcomment(GrowthDetailActivity.this, growthData, commentData, content, GrowthDetailActivity.this);
            }

            @Override
            public void emoji(RelativeLayout layout, EditText editText) {
                //键盘表情切换
                if (layout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        });

        // Handles the delete chosen from the panel shown when the user taps a comment of their
        // own.
        growthCommentDel = new GrowthCommentDel(this, new GrowthCommentDel.OnDelListener() {
            @Override
            public void del(GrowthData growthData, CommentData commentData) {
                showLoad();
                GrowthRequestUtils.deletecomment(GrowthDetailActivity.this, growthData, commentData, GrowthDetailActivity.this);
            }
        });
        // Scales the like icon from 1.0 to 1.5 about its centre over 200 ms, with the start scale
        // applied before it runs. The listener keeps bAnimation in step, and on end it redraws the
        // likes that an update broadcast may have skipped meanwhile.
        zanAnimation = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        zanAnimation.setDuration(200L);
        zanAnimation.setFillBefore(true);
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimation = false;
                updateAmaze();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // init has to run before setData, because setData writes into the views and adapters that
        // init creates.
        init();
        Intent data = getIntent();
        needRetroflexion = data.getBooleanExtra("needRetroflexion", false);
        // A parcelled record is shown at once and then refreshed, while an intent with only an id
        // shows the loading state and waits. For example, an intent with id 42 and no growth extra
        // requests detail 42, and one with neither extra closes at once.
        growthData = data.getParcelableExtra("growth");
        int growth_id = 0;
        if (growthData == null) {
            growth_id = data.getIntExtra("id", 0);
            if ((growth_id == 0)) {
                showMessage("no param");
                finish();
                return;
            } else {
                showLoad();
            }
        } else {
            growth_id = growthData.id;
            // Only a positive id gets the share button and the detail request; a record with an id
            // of zero or below is shown as given, and a publish-result broadcast whose client_sign
            // matches that id can replace it later.
            if (growth_id > 0) {
                setShareButton();
            }
            setData();
        }
        if (growth_id > 0) {
            GrowthRequestUtils.requestDetail(this, growth_id, this);
        }
    }

    /**
     * Shows the title-bar share icon whose tap arrives in onClickRight; it is called again on each
     * full update.
     */
    private void setShareButton() {
        setTitleRightImage(R.drawable.web_share_button);
    }

    @Override
    public void onDestroy() {
        // Both receivers stay registered for the whole life of the activity, so they are removed
        // here, before the base class is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Runs when either clip popup closes; clearing the selection removes the highlight the
        // long press set.
        resetSelected();
    }

    /**
     * Copy-only popup, used for the record text and for comments the user may not delete.
     */
    private void showTextPopOne(View view, String text) {
        if (growthTextPopOne == null) {
            growthTextPopOne = new TextPopupWindow.TextClipPopup(this);
            growthTextPopOne.setOnDismissListener(this);
        }
        growthTextPopOne.show(view, text);
    }

    /**
     * Popup with copy and delete; data is handed back to onTextClipDeletePopupDelete when delete
     * is chosen.
     */
    private void showTextPopTwo(View view, String text, Object data) {
        if (growthTextPopTwo == null) {
            growthTextPopTwo = new TextPopupWindow.TextClipDeletePopup(this, this);
            growthTextPopTwo.setOnDismissListener(this);
        }
        growthTextPopTwo.show(view, text, data);
    }

    @Override
    public void onTextClipDeletePopupDelete(Object o) {
        // Only comment payloads lead to a delete request; any other object is ignored.
        if (o instanceof CommentData) {
            showLoad();
            CommentData commentData = (CommentData) o;
            GrowthRequestUtils.deletecomment(this, growthData, commentData, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the video that onPause paused. When the gift mall set bUpdate, the detail is
        // fetched again with no listener, so no loading view is shown or cleared for it.
        growthVideo.resume();
        if (bUpdate) {
            bUpdate = false;
            if (growthData != null && growthData.id > 0) {
                GrowthRequestUtils.requestDetail(this, growthData.id, null);
            }
        }
    }

    @Override
    public void onPause() {
        growthVideo.pause();
        super.onPause();
    }

    @Override
    public void finish() {
        // The custom transition is applied right after super.finish, so every exit through finish
        // gets it, the one caused by the delete broadcast included.
        super.finish();
        if (needRetroflexion) {
            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
        }
    }

    private void init() {
        // Looks up colours and views once. The record itself is the ListView's header view, so
        // list position 0 is the header and comment n sits at list position n + 1; checkPosForMenu
        // relies on that offset.
        Resources resources = getResources();
        content_select_bg = resources.getColor(R.color.growth_content_text_selected_bg);
        comment_normal_bg = resources.getColor(R.color.growth_item_background);
        comment_select_bg = resources.getColor(R.color.growth_comment_selected_bg);
        drawHead = resources.getDrawable(R.drawable.default_head);
        int dp3 = resources.getDimensionPixelOffset(R.dimen.common_dp_3);
        detailListview = (ListView) findViewById(R.id.detail_listview);
        View headview = LayoutInflater.from(this).inflate(R.layout.view_growth_detail_head, detailListview, false);
        detailListview.addHeaderView(headview);
        commentAdapter = new CommentAdapter();
        detailListview.setAdapter(commentAdapter);
        avatar = (ImageView) headview.findViewById(R.id.growth_item_avatar);
        avatar.setOnClickListener(mUnDoubleClickListener);
        nameText = (TextView) headview.findViewById(R.id.growth_item_sender_name);
        dateText = (TextView) headview.findViewById(R.id.growth_item_send_time);
        contentText = (TextView) headview.findViewById(R.id.growth_item_content);
        MyTextUtils.addInputFilter(contentText, new DefaultTopicShowInputFilter(contentText));
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // A long press on the record text marks it selected and scrolls the list to the
                // top. The popup is posted so that it is placed after that scroll has been laid
                // out; with no record loaded the press is not consumed.
                if (growthData != null) {
                    updateSelected(COMMENT_ID_FOR_CONTENT_ID);
                    detailListview.setSelection(0);
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextPopOne(v, growthData.context);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        int screen_s = ScreenlUtil.getScreenWidth(this);
        // Picture cells take a third of the width left after 130dp; on a 1080 px screen at density
        // 3 that is (1080 - 390) / 3 = 230 px each.
        int mImageWidth = (screen_s - resources.getDimensionPixelSize(R.dimen.common_dp_130)) / 3;
        nImageView = (GrowthImageView) headview.findViewById(R.id.growth_item_pics);
        nImageView.setImageSize(mImageWidth, dp3);
        nImageView.setDefaultDrawable(resources.getDrawable(R.drawable.defaultimg));
        nImageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult view, int index, String image) {
                if (growthData != null) {
                    // Opens the image viewer on the full picture list at the tapped index.
                    mHostInterface.imageDetail(GrowthDetailActivity.this, growthData.pic_url_s, index, true);
                }
            }
        });
        addrText = (TextView) headview.findViewById(R.id.growth_item_addr);
        aboutuid = (TextView) headview.findViewById(R.id.growth_item_about_uid);
        deleteText = (TextView) headview.findViewById(R.id.growth_item_delete);
        deleteText.setOnClickListener(mUnDoubleClickListener);
        zancommentLayout = (LinearLayout) headview.findViewById(R.id.zan_comment_layout);
        zanLayout = (LinearLayout) headview.findViewById(R.id.zan_layout);
        GridView amazeView = (GridView) headview.findViewById(R.id.growth_item_zan_avatars);
        // Like avatars are sized so that seven of them and six dp3 gaps fill the width left after
        // 80dp. At 1080 px and density 3 that is (1080 - 240 - 54) / 7 = 112 px after integer
        // division, and the like icon next to the grid gets the same height.
        int avatarWidth = (ScreenlUtil.getScreenWidth(this) - resources
                .getDimensionPixelSize(R.dimen.common_dp_80) - dp3 * 6) / 7;
        amazeAvaSize = avatarWidth;
        amazeView.setHorizontalSpacing(dp3);
        amazeView.setVerticalSpacing(dp3);
        amazeAdapter = new AmazeAdapter(amazeAvaSize);
        amazeView.setAdapter(amazeAdapter);
        line = headview.findViewById(R.id.growth_zan_line);
        ImageView zanicon = (ImageView) headview.findViewById(R.id.zan_iamge);
        ViewGroup.LayoutParams layoutParams = zanicon.getLayoutParams();
        layoutParams.height = avatarWidth;
        giftLayout = (LinearLayout) headview.findViewById(R.id.growth_item_gift_count_layout);
        giftText = (TextView) headview.findViewById(R.id.growth_item_gift_count);
        giftMyself = (TextView) headview.findViewById(R.id.growth_item_gift_myself);
        shareLayout = (LinearLayout) headview.findViewById(R.id.growth_item_share_layout);
        shareText = (TextView) headview.findViewById(R.id.growth_item_share_text);
        shareImage = (ImageView) headview.findViewById(R.id.growth_item_share_image);
        shareLayout.setOnClickListener(mUnDoubleClickListener);

        growthVideo = (GrowthVideo) headview.findViewById(R.id.growth_item_video);
        growthVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (growthData != null) {
                    VideoPreviewActivity.play(GrowthDetailActivity.this, growthData);
                }
            }
        });

        // The like, comment and gift panels and their count views are looked up from the activity
        // rather than from the header view.
        findViewById(R.id.growth_item_like_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_item_comment_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_item_comment_gift).setOnClickListener(mUnDoubleClickListener);
        zanCountImage = (ImageView) findViewById(R.id.growth_item_likes_image);
        zanText = (TextView) findViewById(R.id.growth_item_likes_count);
        commentText = (TextView) findViewById(R.id.growth_item_comment_count);
        bottomgiftText = (TextView) findViewById(R.id.growth_item_bottom_gift_count);
    }

    private boolean checkPosForMenu(View view, int pos) {
        // Makes room above a long-pressed comment row for the popup. The row's top is measured
        // against the list's top, and if that is less than the popup height h, the row for comment
        // pos (list position pos + 1) is moved down by h - viewtop. For example, with h = 120 and
        // the row 40 px below the list top it is pushed 80 px lower. Returns true only when it
        // scrolled, so the caller can post the popup until after relayout; mLocation is reused for
        // both readings.
        detailListview.getLocationOnScreen(mLocation);
        int listtop = mLocation[1];
        view.getLocationOnScreen(mLocation);
        int viewtop = mLocation[1] - listtop;
        int h = TextPopupWindow.getWindowHeight(this);
        if (viewtop < h) {
            //本条number+就在顶部，向下移动
            View v = detailListview.getChildAt(pos + 1 - detailListview.getFirstVisiblePosition());
            if (v != null) {
                detailListview.setSelectionFromTop(detailListview.getPositionForView(v), v.getTop() + h - viewtop);
                return true;
            }
        }
        return false;
    }

    private void setData() {
        // Redraws the whole header from growthData and refreshes both adapters. It returns at once
        // while no record is loaded and runs on the first show and on each full update.
        if (growthData == null) {
            return;
        }
        BaseData baseData = BaseData.getInstance(this);
        long uid = baseData.uid;
        long send_id = growthData.uid_send;
        // On the user's own record the avatar comes from the account data, not from the record.
        String headurl = (send_id == uid) ? baseData.img_thumbnail : growthData.img_thumbnail;
        FileCacheForImage.setImageUrl(avatar, headurl, drawHead);
        nameText.setText(growthData.nick_name);
        String content;
        // Types 0 to 4 read context; any other type falls back to old_version_context.
        switch (growthData.grow_up_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                content = growthData.context;
                break;
            default:
                content = growthData.old_version_context;
                break;

        }
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            CharSequence sequence = CommonUtilsManager.getExpressionString(content, contentText);
            contentText.setText(sequence);
        }
        // Picks one media block: pictures for type 0 when thumbnails exist, the video for type 1,
        // the shared-page card for types 2 to 4, and none otherwise. Each branch also hides the
        // other blocks, because a full update can redraw a screen already drawn with another type.
        switch (growthData.grow_up_type) {
            case 0:
                growthVideo.setVisibility(View.GONE);
                if (growthData.pic_thumbnail_s != null && !growthData.pic_thumbnail_s.isEmpty()) {
                    nImageView.setVisibility(View.VISIBLE);
                    nImageView.setGrowthData(growthData);
                } else {
                    nImageView.setVisibility(View.GONE);
                }
                shareLayout.setVisibility(View.GONE);
                break;
            case 1:
                shareLayout.setVisibility(View.GONE);
                nImageView.setVisibility(View.GONE);
                growthVideo.setVisibility(View.VISIBLE);
                growthVideo.setGrowthData(growthData);
                break;
            case 2:
            case 3:
            case 4:
                growthVideo.setVisibility(View.GONE);
                nImageView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                FileCacheForImage.setImageUrl(shareImage, growthData.web_share_pic_url, getResources().getDrawable(R.drawable.defaultimg));
                shareText.setText(growthData.web_share_title);
                break;
            default:
                growthVideo.setVisibility(View.GONE);
                nImageView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                break;
        }
        if (TextUtils.isEmpty(growthData.addr)) {
            addrText.setVisibility(View.GONE);
        } else {
            addrText.setVisibility(View.VISIBLE);
            addrText.setText(growthData.addr);
        }
        // Hidden first so that a redraw with no mentions, or one still waiting on the database
        // thread, does not keep older text.
        aboutuid.setVisibility(View.GONE);
        if (growthData.about_me_ids != null && growthData.about_me_ids.size() > 0) {
            // The sender sees every mentioned person, while others see a line only when they are
            // among those mentioned.
            if (growthData.uid_send == uid) {
                // Name lookup runs on the database thread and hands the finished text to the UI
                // thread through runOnUiThread.
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each id is shown by the first of these found: the user's remark from
                        // RelationDBImpl, the nickname from PersonDBImpl, or the bare id. For ids
                        // [5, 7] where only 5 has a remark, the first query gets "5,7" and the
                        // second only "7". The result is the mention prefix, the remark for 5, a
                        // full-width comma, then the nickname of 7 or the number 7 itself.
                        final StringBuilder builder = new StringBuilder();
                        for (long aid : growthData.about_me_ids) {
                            builder.append(aid);
                            builder.append(',');
                        }
                        // about_me_ids is non-empty here, so there is always a trailing comma to
                        // remove.
                        builder.deleteCharAt(builder.length() - 1);
                        BaseData baseData = BaseData.getInstance(GrowthDetailActivity.this);
                        RelationDBImpl relationDB = new RelationDBImpl(GrowthDetailActivity.this, baseData.uid);
                        LongSparseArray<String> remarksArray = relationDB.getRemarksArray(builder);
                        builder.delete(0, builder.length());
                        for (long aid : growthData.about_me_ids) {
                            String remark = remarksArray.get(aid);
                            if (remark == null) {
                                builder.append(aid);
                                builder.append(',');
                            }
                        }
                        LongSparseArray<String> nicknamesArray = null;
                        // The nickname query is skipped when every id already has a remark, which
                        // leaves nicknamesArray null.
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                            PersonDBImpl dbImpl = new PersonDBImpl(GrowthDetailActivity.this);
                            nicknamesArray = dbImpl.getNicknamesArray(builder);
                            builder.delete(0, builder.length());
                        }
                        // The builder is reused for the output, starting with the mention prefix.
                        // Names are joined with full-width commas and the final comma is removed,
                        // which still leaves the prefix and at least one name.
                        builder.append(getString(R.string.str_mentions_m));
                        for (long aid : growthData.about_me_ids) {
                            String remark = remarksArray.get(aid);
                            if (!TextUtils.isEmpty(remark)) {
                                builder.append(remark);
                                builder.append('，');
                                continue;
                            }
                            if (nicknamesArray != null) {
                                String nickname = nicknamesArray.get(aid);
                                if (!TextUtils.isEmpty(nickname)) {
                                    builder.append(nickname);
                                    builder.append('，');
                                    continue;
                                }
                            }
                            builder.append(aid);
                            builder.append('，');
                        }
                        builder.deleteCharAt(builder.length() - 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aboutuid.setVisibility(View.VISIBLE);
                                aboutuid.setText(builder);
                            }
                        });
                    }
                });

            } else {
                // Others get a fixed text that does not list names, and only when their own uid is
                // in the list.
                if (growthData.about_me_ids.contains(uid)) {
                    aboutuid.setVisibility(View.VISIBLE);
                    aboutuid.setText(R.string.str_mentions_me);
                }
            }
        }
        dateText.setText(GrowthDateUtils.getGrowthDetailDate(this, growthData.create_time));
        if (BaseData.getInstance(this).uid == growthData.uid_send) {
            //自己的成长记录
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }
        // Both adapters read growthData directly, so notifying them is what shows the copied data;
        // CheckZanCommentLayout has to come after because it reads their counts.
        amazeAdapter.notifyDataSetChanged();
        commentAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();
        ZanCount();
        CommentCount();
        // The received-gift row appears only on other people's records that have gifts; the owner
        // sees the count on the bottom bar instead, as GiftCount writes it.
        if (growthData.giftCount == 0 || growthData.uid_send == uid) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            if (growthData.gift_status != 0) {
                //只有有收到过时才需要显示**我
                giftMyself.setVisibility(View.VISIBLE);
            } else {
                giftMyself.setVisibility(View.GONE);
            }
        }
        GiftCount();
    }

    private void CheckZanCommentLayout() {
        // Shows the like and comment box with its dividing line only when both have entries, and
        // hides the whole box when both are empty. Otherwise the box shows without the line, with
        // the like row only when there are likes, so a record with only comments keeps the box but
        // hides its like row.
        if (amazeAdapter.getCount() > 0 && commentAdapter.getCount() > 0) {
            zancommentLayout.setVisibility(View.VISIBLE);
            zanLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else if (amazeAdapter.getCount() == 0 && commentAdapter.getCount() == 0) {
            zancommentLayout.setVisibility(View.GONE);
        } else {
            zancommentLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            if (amazeAdapter.getCount() > 0) {
                zanLayout.setVisibility(View.VISIBLE);
            } else {
                zanLayout.setVisibility(View.GONE);
            }
        }
    }

    private void ZanCount() {
        if (growthData == null) {
            return;
        }
        // The count is the full number of likes, not the at most 35 cells the grid shows; the icon
        // follows is_amaze.
        int count = growthData.amazingDatas == null ? 0 : growthData.amazingDatas.size();
        zanText.setText(getString(R.string.zan_witch_count, count));
        if (growthData.is_amaze) {
            zanCountImage.setImageResource(R.drawable.zandown);
        } else {
            zanCountImage.setImageResource(R.drawable.dianzan);
        }
    }

    private void CommentCount() {
        if (growthData == null) {
            return;
        }
        // The count comes from the adapter, which gives 0 when there is no record or comment list.
        commentText.setText(getString(R.string.comment_witch_count, commentAdapter.getCount()));
    }

    private void GiftCount() {
        if (growthData == null) {
            return;
        }
        // The owner's count goes to the bottom-bar text and anyone else's to the header gift row;
        // each call writes only one of the two.
        if (growthData.uid_send == BaseData.getInstance(this).uid) {
            bottomgiftText.setText(getString(R.string.reward_witch_count, growthData.giftCount));
        } else {
            giftText.setText(getString(R.string.reward_received_witch_count, growthData.giftCount));
        }
    }

    @Override
    public void onClickRight() {
        // Builds the ShareUtil and its entity only on the first tap, using the current user's id
        // and this record's id for the share link. A picture is attached once a first frame or
        // first image can be obtained; while none is ready, shareBitmap stays null and the next
        // tap tries again.
        if (growthData == null || growthData.id <= 0) {
            return;
        }
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            BaseData baseData = BaseData.getInstance(this);
            String url = NetworkUtils.getShareGrowthUrl(baseData.uid, growthData.id);
            shareEntity.url = url;
            shareEntity.title = baseData.nick_name;
            shareEntity.content = getString(R.string.tips_growth_share, growthData.nick_name);
            uMmanager.setShare(shareEntity);
        }
        if (shareBitmap == null) {
            createShareBitmap();
            if (shareBitmap != null) {
                uMmanager.setBitmap(shareBitmap);
            }
        }
        uMmanager.openShare();
    }

    private Bitmap shareBitmap;

    private void createShareBitmap() {
        Bitmap bitmap;
        // Type 1 records use the video's first frame and others the first picture of the image
        // grid; a null result leaves shareBitmap as it was.
        if (growthData.grow_up_type == 1) {
            bitmap = growthVideo.getFirstFrame();
        } else {
            bitmap = nImageView.getFirstBitmap();
        }
        if (bitmap != null) {
            shareBitmap = bitmap;
        }
    }

    private ShareUtil uMmanager;

    /**
     * Handles publish results, which carry the record as JSON, and logs and drops bad JSON. Only a
     * result with state 6 whose client_sign equals this screen's record id is applied: the new
     * record is copied in, the share button is shown and the header is redrawn.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PUB_RESULT.equals(action)) {
                String growthString = intent.getStringExtra("growth");
                if (TextUtils.isEmpty(growthString)) {
                    return;
                }
                GrowthData_p g = null;
                try {
                    g = new GrowthData_p(new JSONObject(growthString));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (g.state == 6) {
                    if (growthData != null && g.client_sign == growthData.id) {
                        growthData.copy(g.growthData);
                        setShareButton();
                        setData();
                    }
                }
            }
        }
    };

    /**
     * A delete for this record closes the screen. An update is copied into growthData, which is
     * created here when the screen was opened with only an id. Type 0 redraws everything;
     * otherwise bit 0b01 refreshes likes and bit 0b10 comments, so type 3 refreshes both.
     */
    private BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GrowthBroadcastAction.ACTION_DELETE.equals(action)) {
                int growth_id = intent.getIntExtra("growth_id", 0);
                if (growthData != null && (growth_id == growthData.id)) {
                    finish();
                }
            } else if (GrowthBroadcastAction.ACTION_UPDATE.equals(action)) {
                GrowthData data = intent.getParcelableExtra("growth");
                int type = intent.getIntExtra("type", 0);
                // Another record's update (one a detail opened before asked for) is not this one's.
                if (growthData != null && data != null && data.id != growthData.id) {
                    return;
                }
                if (growthData == null) {
                    growthData = new GrowthData();
                }
                growthData.copy(data);
                if (type == 0) {
                    setShareButton();
                    setData();
                } else {
                    // The like refresh is skipped while the like animation runs, because the
                    // animation's end listener calls updateAmaze anyway.
                    if ((type & 0b01) > 0 && !bAnimation) {
                        updateAmaze();
                    }
                    if ((type & 0b10) > 0) {
                        commentAdapter.notifyDataSetChanged();
                        CheckZanCommentLayout();
                        CommentCount();
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through the title bar's left action rather than the default back handling.
        onClickLeft();
    }

    private Drawable drawHead;

    /**
     * Lists growthData.commentDatas under the header and is empty while there is no record or no
     * comment list; item ids are always 0.
     */
    private class CommentAdapter extends BaseAdapter {
        Drawable avatardrawable = getResources().getDrawable(R.drawable.default_head);

        @Override
        public int getCount() {
            if (growthData == null) {
                return 0;
            }
            if (growthData.commentDatas == null) {
                return 0;
            }
            return growthData.commentDatas.size();
        }

        @Override
        public CommentData getItem(int position) {
            return growthData.commentDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convert, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each recycled row is inflated once. Listeners that do not depend on the row's
            // comment are set here, and those that do are set again on every bind below.
            if (convert == null) {
                viewHolder = new ViewHolder();
                convert = LayoutInflater.from(GrowthDetailActivity.this).inflate(
                        R.layout.view_growth_detail_comment_item, parent, false);
                viewHolder.mainlayout = (LinearLayout) convert.findViewById(R.id.item_comment_layout);
                viewHolder.avatar = (ImageView) convert.findViewById(R.id.item_avatar);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(amazeAvaSize, amazeAvaSize);
                viewHolder.avatar.setLayoutParams(layoutParams);
                viewHolder.name = (TextView) convert.findViewById(R.id.item_name);
                // The name listener reads the uid from the view's tag, which each bind sets, so
                // one listener serves every comment the row later shows.
                viewHolder.name.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Long uid = (Long) v.getTag();
                        if (uid != null) {
                            mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, uid);
                        }
                    }
                });
                // LinkMovementMethod lets the spans in the name and the comment text receive taps.
                viewHolder.name.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.time = (TextView) convert.findViewById(R.id.item_time);
                viewHolder.content = (TextView) convert.findViewById(R.id.item_content);
                viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.content.setTag(convert);
                viewHolder.icon = (ImageView) convert.findViewById(R.id.item_comment_iamge);
                ViewGroup.LayoutParams iconParams = viewHolder.icon.getLayoutParams();
                iconParams.height = amazeAvaSize;
                viewHolder.divider = convert.findViewById(R.id.item_divider);
                convert.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convert.getTag();
            }
            // Only the first row shows the comment icon and only the last row hides its divider;
            // position is the adapter position, so the header does not count.
            if (position == 0) {
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            if (position == (getCount() - 1)) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            final CommentData commentData = getItem(position);
            // A row is highlighted when its comment id equals selectCommentId; updateSelected
            // notifies this adapter so that the change gets redrawn.
            if (commentData.id == selectCommentId) {
                viewHolder.mainlayout.setBackgroundColor(comment_select_bg);
            } else {
                viewHolder.mainlayout.setBackgroundColor(comment_normal_bg);
            }
            FileCacheForImage.setImageUrl(viewHolder.avatar, commentData.img_thumbnail, avatardrawable);
            viewHolder.avatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, commentData.comment_uid);
                }
            });
            if (TextUtils.isEmpty(commentData.nick_name)) {
                viewHolder.name.setVisibility(View.GONE);
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setTag(commentData.comment_uid);
                viewHolder.name.setText(commentData.nick_name);
            }
            viewHolder.time.setText(GrowthDateUtils.getGrowthCommentDate(GrowthDetailActivity.this, commentData.comment_time));
            // A reply starts with the reply prefix and the target's name, and the span on that
            // name opens the target's page. start is the prefix length, so with a 2-character
            // prefix and a 3-character name the span covers 2 to 5; a full-width colon then comes
            // before the comment.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (commentData.uid2 != 0) {
                String reply = getString(R.string.str_reply);
                final int start = reply.length();
                sb.append(reply);
                if (!TextUtils.isEmpty(commentData.nick_name2)) {
                    sb.append(commentData.nick_name2);
                    GrowthNameClickableSpan nameClickableSpan = new GrowthNameClickableSpan(GrowthDetailActivity.this, commentData.uid2);
                    sb.setSpan(nameClickableSpan, start, start + commentData.nick_name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sb.append('：');
            }
            CharSequence content = CommonUtilsManager.getExpressionString(commentData.comment, viewHolder.content);
            if (!TextUtils.isEmpty(content)) {
                sb.append(content);
            }
            // ContentSpan covers the whole text, so a tap on the text does the same as a tap on
            // the row. Its empty updateDrawState keeps the text from taking the default link
            // colour and underline.
            sb.setSpan(new ContentSpan(commentData), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.content.setText(sb);
            // Click and long-click listeners are created again on every bind so they carry this
            // row's comment and position.
            viewHolder.mainlayout.setOnClickListener(new CClick(commentData));
            Clong clong = new Clong(viewHolder.mainlayout, position);
            viewHolder.content.setOnLongClickListener(clong);
            viewHolder.mainlayout.setOnLongClickListener(clong);
            return convert;
        }
    }

    /**
     * Holder kept in a comment row's tag so that a recycled row skips the findViewById lookups.
     */
    static final class ViewHolder {
        ImageView avatar;
        LinearLayout mainlayout;
        TextView name;
        TextView time;
        TextView content;
        ImageView icon;
        View divider;
    }

    private ScaleAnimation zanAnimation;
    private int content_select_bg;
    private int comment_normal_bg;
    private int comment_select_bg;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.growth_item_avatar:
                        if (growthData != null) {
                            GrowthPublishedBySomebodyActivity.go(GrowthDetailActivity.this, growthData.uid_send);
                        }
                        break;
                    case R.id.growth_item_like_panel:
                        if (bAnimation) {
                            zanCountImage.clearAnimation();
                        } else if (growthData != null) {
                            boolean bRequest;
                            if (growthData.is_amaze) {
                                bRequest = GrowthRequestUtils.requestCancelAmazing(GrowthDetailActivity.this, growthData, GrowthDetailActivity.this);
                            } else {
                                bRequest = GrowthRequestUtils.requestAmazing(GrowthDetailActivity.this, growthData, GrowthDetailActivity.this);
                            }
                            if (bRequest) {
                                zanCountImage.startAnimation(zanAnimation);
                            }
                        }
                        break;
                    case R.id.growth_item_comment_panel:
                        if (growthData != null && growthData.id > 0) {
                            growthCommentPanel.show(growthData);
                        }
                        break;
                    case R.id.growth_item_comment_gift:
                        if (growthData == null) {
                            break;
                        }
                        // On the user's own record the gift page lists the gifts received, with a
                        // mall button on the right. On anyone else's record the mall opens with
                        // this record and its sender as the receiver, and bUpdate is set so the
                        // record is fetched again on return.
                        if (growthData.uid_send == BaseData.getInstance(GrowthDetailActivity.this).uid) {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            //收到礼物在这里打开
                            StringBuilder urlbufferBuilder = new StringBuilder();
                            urlbufferBuilder.append("file:///android_asset/customer/mygift.html?uid=");
                            urlbufferBuilder.append(BaseData.getInstance(GrowthDetailActivity.this).uid);
                            urlbufferBuilder.append("&from_type=1");
                            urlbufferBuilder.append("&original_id=");
                            urlbufferBuilder.append(growthData.id);
                            urlbufferBuilder.append("&type=0");
                            data.url = urlbufferBuilder.toString();
                            data.title = getString(R.string.str_my_gift);
                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = getString(R.string.app_module_mall);
                            rightOper.nextTitle = rightOper.rightTitle;
                            StringBuilder rbufferBuilder = new StringBuilder();
                            rbufferBuilder.append("/mall/productlist.html?uid=");
                            rbufferBuilder.append(BaseData.getInstance(GrowthDetailActivity.this).uid);
                            rbufferBuilder.append("&defaultsel=0");
                            rbufferBuilder.append("&type=0");
                            rightOper.rightUrl = rbufferBuilder.toString();
                            rightOper.rightOperType = 1;
                            data.rights.add(rightOper);
                            WebViewActivity.webActivity(GrowthDetailActivity.this, data);
                        } else {
                            bUpdate = true;
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            StringBuilder urlbufferBuilder = new StringBuilder();
                            urlbufferBuilder.append("file:///android_asset/mall/productlist.html?uid=");
                            urlbufferBuilder.append(BaseData.getInstance(GrowthDetailActivity.this).uid);
                            urlbufferBuilder.append("&from_type=1");
                            urlbufferBuilder.append("&original_id=");
                            urlbufferBuilder.append(growthData.id);
                            urlbufferBuilder.append("&receive_uids=");
                            urlbufferBuilder.append(growthData.uid_send);
                            urlbufferBuilder.append("&receive_names=");
                            // Uri.encode percent-encodes the name so that spaces and non-ASCII
                            // characters stay intact inside the query string.
                            urlbufferBuilder.append(Uri.encode(growthData.real_name));
                            urlbufferBuilder.append("&type=0");
                            data.url = urlbufferBuilder.toString();
                            data.title = getString(R.string.app_module_mall);
                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = getString(R.string.str_my_order);
                            rightOper.nextTitle = rightOper.rightTitle;
                            StringBuilder rbufferBuilder = new StringBuilder();
                            rbufferBuilder.append("/mall/orderlist.html?uid=");
                            rbufferBuilder.append(BaseData.getInstance(GrowthDetailActivity.this).uid);
                            rbufferBuilder.append("&type=0");
                            rightOper.rightUrl = rbufferBuilder.toString();
                            rightOper.rightOperType = 1;
                            data.rights.add(rightOper);
                            WebViewActivity.webActivity(GrowthDetailActivity.this, data);
                        }
                        break;
                    case R.id.growth_item_share_layout:
                        if (growthData != null) {
                            // Type 2 opens the web share for web_share_id, and type 3 opens an
                            // article page built from that id; other types do nothing.
                            switch (growthData.grow_up_type) {
                                case 2:
                                    mHostInterface.launchWebShare(GrowthDetailActivity.this, GrowthDetailActivity.this, growthData.web_share_id);
                                    break;
                                case 3:
                                    ActivityWebIntentData activityWebIntentData1 = new ActivityWebIntentData();
                                    StringBuilder stringBuilder1 = new StringBuilder();
                                    stringBuilder1.append("file:///android_asset/news/detail.html?uid=");
                                    stringBuilder1.append(BaseData.getInstance(GrowthDetailActivity.this).uid);

                                    stringBuilder1.append("&article_id=");
                                    stringBuilder1.append(growthData.web_share_id);
                                    stringBuilder1.append("&type=0");
                                    activityWebIntentData1.url = stringBuilder1.toString();
                                    activityWebIntentData1.title = getString(R.string.information_detail);
                                    WebViewActivity.webActivity(GrowthDetailActivity.this, activityWebIntentData1);
                                    break;
                            }
                        }
                        break;
                    case R.id.growth_item_delete:
                        if (growthData != null) {
                            // Delete is offered only on the user's own record and needs
                            // confirmation. The screen does not close here but when the delete
                            // broadcast for this id arrives.
                            if (BaseData.getInstance(GrowthDetailActivity.this).uid == growthData.uid_send) {
                                CommonDialog.Build(GrowthDetailActivity.this)
                                        .setMessage(getString(R.string.tips_del_growth))
                                        .setConfirm(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showLoad();
                                                GrowthRequestUtils.deleteGrowthDetail(GrowthDetailActivity.this, growthData.id, GrowthDetailActivity.this);
                                            }
                                        }).showconfirm();
                            }

                        }
                        break;
                }
            }
        };
    }

    private void resetSelected() {
        // Clears any highlight; 0 is the value meaning nothing is selected.
        updateSelected(0);
    }

    private void updateSelected(int id) {
        // Moves the highlight and redraws only what changed: the record text is coloured or
        // cleared directly, and comment rows are redrawn through notifyDataSetChanged. Going from
        // comment 12 to the text (-1) colours the text and redraws the rows to clear 12, while
        // going from the text to 0 clears the colour without touching the list. Does nothing when
        // no record is loaded or the id is unchanged.
        if (growthData == null) {
            return;
        }
        if (selectCommentId == id) {
            return;
        }
        int comment_id = selectCommentId;
        selectCommentId = id;
        if (comment_id == 0) {
            if (selectCommentId == COMMENT_ID_FOR_CONTENT_ID) {
                contentText.setBackgroundColor(content_select_bg);
            } else {
                commentAdapter.notifyDataSetChanged();
            }
        } else if (comment_id == COMMENT_ID_FOR_CONTENT_ID) {
            contentText.setBackgroundColor(0);
            if (selectCommentId > 0) {
                commentAdapter.notifyDataSetChanged();
            }
        } else {
            if (selectCommentId == COMMENT_ID_FOR_CONTENT_ID) {
                contentText.setBackgroundColor(content_select_bg);
            }
            commentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Row tap listener bound to one comment, which it passes to click.
     */
    private class CClick extends UnDoubleClickListener {
        CommentData cd;

        CClick(CommentData commentData) {
            cd = commentData;
        }

        @Override
        public void onUnDoubleClick(View v) {
            click(cd);
        }
    }

    /**
     * Long-press listener that holds the row layout and its adapter position, and reads the
     * comment again through the adapter when it fires.
     */
    private class Clong implements View.OnLongClickListener {
        View parent;
        int position;

        Clong(View mainLayout, int p) {
            parent = mainLayout;
            position = p;
        }

        @Override
        public boolean onLongClick(View v) {
            CommentData commentData = commentAdapter.getItem(position);
            // The highlight is set before the possible scroll, so the row shows as selected
            // wherever it ends up.
            updateSelected(commentData.id);
            if (checkPosForMenu(parent, position)) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        showpop();
                    }
                });
            } else {
                showpop();
            }
            return true;
        }

        void showpop() {
            // Reads the comment again at call time, because when posted this runs only after the
            // list has scrolled.
            CommentData commentData = commentAdapter.getItem(position);
            BaseData baseData = BaseData.getInstance(GrowthDetailActivity.this);
            if (growthData.uid_send == baseData.uid
                    || commentData.comment_uid == baseData.uid) {
                //成长记录发表人或者评论发表人
                //删除二级弹出
                showTextPopTwo(parent, commentData.comment, commentData);
            } else {
                //删除一级单弹出
                showTextPopOne(parent, commentData.comment);
            }
        }
    }

    /**
     * Span over a comment's whole text that sends taps to click, the same as a tap on the row.
     */
    private class ContentSpan extends ClickableSpan {
        CommentData commentData;

        ContentSpan(CommentData cd) {
            commentData = cd;
        }

        @Override
        public void onClick(View widget) {
            GrowthDetailActivity.this.click(commentData);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    private void click(CommentData commentData) {
        // A tap on one's own comment opens the delete panel; any other comment opens the comment
        // panel aimed at that comment.
        if (commentData.comment_uid == BaseData.getInstance(this).uid) {//编辑界面
            growthCommentDel.show(growthData, commentData);
        } else {
            growthCommentPanel.show(growthData, commentData);
        }
    }

    /**
     * Reused buffer for the two getLocationOnScreen readings in checkPosForMenu.
     */
    final int[] mLocation = new int[2];

    @Override
    public void onResult(boolean bSuccess, String message) {
        dismissLoad();
        if (!bSuccess) {
            showMessage(message);
        }
    }


    /**
     * Grid of liker avatars, each size by size, with at most MAX_SHOW_NUM cells. When there are
     * more likes than that, the last cell becomes a more button that opens GrowthLikeListActivity:
     * 40 likes give 34 avatars and the button, while exactly 35 give 35 avatars.
     */
    private class AmazeAdapter extends BaseAdapter {
        private int size;
        static final int MAX_SHOW_NUM = 35;
        private Drawable defaulthead;

        AmazeAdapter(int w) {
            size = w;
            defaulthead = getResources().getDrawable(R.drawable.default_head);
        }

        @Override
        public int getCount() {
            if (growthData == null || growthData.amazingDatas == null) {
                return 0;
            }
            return Math.min(growthData.amazingDatas.size(), MAX_SHOW_NUM);
        }

        boolean showAll() {
            // True when every like fits in the grid, that is, fewer than 35 likes or exactly 35.
            return (getCount() < MAX_SHOW_NUM || growthData.amazingDatas.size() == MAX_SHOW_NUM);
        }

        @Override
        public AmazingData getItem(int position) {
            return growthData.amazingDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            ViewHolder holder;
            if (convert == null) {
                holder = new ViewHolder();
                convert = LayoutInflater.from(GrowthDetailActivity.this).inflate(
                        R.layout.view_growth_detail_amaze_avatar, parent, false);
                // Each cell gets a fixed square size so the grid rows line up with the avatar
                // width from init.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size, size);
                convert.setLayoutParams(layoutParams);
                holder.image = (ImageView) convert.findViewById(R.id.item_image);
                holder.more = (TextView) convert.findViewById(R.id.item_more);
                holder.more.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Intent intent = new Intent(GrowthDetailActivity.this, GrowthLikeListActivity.class);
                        // The full like list is passed by casting it to an ArrayList, so
                        // amazingDatas has to be an ArrayList at runtime for this cast to hold.
                        intent.putParcelableArrayListExtra("IntentData", (ArrayList<? extends Parcelable>) growthData.amazingDatas);
                        GrowthDetailActivity.this.startActivity(intent);
                    }
                });
                convert.setTag(holder);
            } else {
                holder = (ViewHolder) convert.getTag();
            }
            // The last cell shows the more button only when likes exceed the cap; otherwise it
            // shows an avatar like the rest.
            if (!showAll() && getCount() - 1 == position) {
                holder.more.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.more.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                final AmazingData amazingData = getItem(position);
                FileCacheForImage.setImageUrl(holder.image, amazingData.img_thumbnail, defaulthead);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, amazingData.uid);
                    }
                });
            }
            return convert;
        }

        final class ViewHolder {
            ImageView image;
            TextView more;
        }
    }

    private void updateAmaze() {
        // Refreshes the like grid, the section layout and the like count together; used when the
        // like animation ends and for like-only updates.
        amazeAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();
        ZanCount();
    }

}

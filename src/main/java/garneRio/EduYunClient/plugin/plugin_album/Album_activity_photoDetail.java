/*
 * Shows one album photo with its uploader, description, likes, gifts and comments, and lets the
 * user like, comment, delete comments or delete the photo. Every server request goes out through
 * the host's startTcp with a JSON body and comes back to the single photo_Detail_listener. That
 * listener picks a result handler by subcommand. The handlers update mEntity, mAmazingList and
 * mCommentList, which the two adapters and deployData read to redraw the header and bottom bar.
 * onResume and pull-to-refresh re-request the detail, and finish writes the latest entity back to
 * the album database. getIntentData must run before anything reads mIntentData, because every
 * request takes its photo id from it.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_photoDetaiComment;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_photoDetailAmazing;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.plugin.plugin_album.popup.Album_popupWindow_commentDeletePanel;
import garneRio.EduYunClient.plugin.plugin_album.popup.Album_popupWindow_commentSendPanel;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthLikeListActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements OnLocalDataChangedListener so a local data change reloads the entity from the
 * database and redraws. Also implements the clip-delete popup listener, so choosing delete in a
 * comment's popup sends the delete request.
 */
public class Album_activity_photoDetail extends BaseTitleActivity implements Interface.OnLocalDataChangedListener, TextPopupWindow.OnTextClipDeletePopupDeleteListener {
    /**
     * Read from the "IntentData" extra. Supplies photoId for every request, plus the class and
     * navigation fields used by onClickRight and finish.
     */
    private IntentData_album_photoDetailActivity mIntentData;
    private XRefreshView xRefreshView;
    private TextView mUploadTime;
    private TextView mUploaderName;
    private TextView mPhotoDescription;
    private AlbumStateImageView mPhoto;
    private ListView detailListview;
    private ImageView mAvatar;
    private ImageView mAmazingIcon;
    private TextView mAmazingCount;
    private TextView mCommentCount;
    private RelativeLayout mIllegalPanel;
    private TextView mIllegalDescription;
    private TextView mDelete;
    private LinearLayout zancommentLayout;
    private LinearLayout operLayout;
    private LinearLayout mAmazingLayout;
    private RelativeLayout mAmazingOperLayout;
    private LinearLayout mNoExistLayout;
    private View mCommentDivideLine;
    private LinearLayout mGiftLayout;
    private TextView mHeaderGiftCount;
    private TextView mAmISend;
    private TextView mGiftCount;
    private Album_entity_PhotoInfo mEntity;
    /**
     * Backing list of the comment adapter. initCommentList clears and refills it in place, so the
     * adapter keeps the same list reference and only needs notifyDataSetChanged.
     */
    private final List<Album_entity_photoDetailComment> mCommentList = new ArrayList<>();
    /**
     * Backing list of the like-avatar grid. It is filled from each detail response and edited
     * locally when a like or unlike succeeds.
     */
    private final List<AmazingData> mAmazingList = new ArrayList<>();
    private Album_adapter_photoDetaiComment mCommentAdapter;
    private Album_adapter_photoDetailAmazing mAmazingAdapter;
    /**
     * Created on first use by showTextPopOne and reused afterwards; shows a comment's text for
     * copying only.
     */
    private TextPopupWindow.TextClipPopup mTextClipPopup;
    /**
     * Created on first use by showTextPopTwo. Its delete action calls onTextClipDeletePopupDelete
     * with the tag passed to show.
     */
    private TextPopupWindow.TextClipDeletePopup mClipDelete;
    /**
     * Comment input panel. Its send callback shows the loading view and posts the text, with reply
     * set when answering an existing comment.
     */
    public Album_popupWindow_commentSendPanel mCommentSendPanel;
    /**
     * Delete confirmation panel. Its del callback shows the loading view and sends the delete
     * request for the given comment.
     */
    public Album_popupWindow_commentDeletePanel mCommentDeletePanel;

    //赞的缩放动画
    private ScaleAnimation mAmazingAnimation;

    /**
     * Set once the user closes the illegal-description notice. It keeps deployData from showing
     * the notice again for the life of this activity, even after refreshes.
     */
    private boolean mHasDeleteIllegalInfo = false;

    /**
     * Taken from gift_status in each detail response. It is only shown when the gift layout in the
     * header is visible.
     */
    private boolean mAmISendGift = false;//是否已经赠送了

    /**
     * Shared dismiss listener for both text popups. It resets the adapter's selected comment id to
     * 0, so no comment stays marked as selected after the popup closes.
     */
    PopupWindow.OnDismissListener textPoplis = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mCommentAdapter.setSelectCommentId(0);
        }
    };

    /**
     * Order matters here. The intent data is read first because later requests use its photo id,
     * and initData runs after initUI. The detail content itself is only filled in when deployData
     * runs, after a response or a local data change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo_detail);
        getIntentData();
        mCommentSendPanel = new Album_popupWindow_commentSendPanel(this, new Album_popupWindow_commentSendPanel.OnSendListener() {
            @Override
            public void send(String content, Album_entity_photoDetailComment reply) {
                showLoad();
                requestSendComment(content, reply);
            }

            // Toggles the emoji panel. When opening it, the soft keyboard is hidden first so the
            // keyboard and the emoji panel are not shown together.
            @Override
            public void emoji(RelativeLayout emojiLayout, EditText edit) {
                if (emojiLayout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    emojiLayout.setVisibility(View.VISIBLE);
                } else {
                    emojiLayout.setVisibility(View.GONE);
                }
            }
        });
        mCommentDeletePanel = new Album_popupWindow_commentDeletePanel(this, new Album_popupWindow_commentDeletePanel.OnDelListener() {
            @Override
            public void del(Album_entity_photoDetailComment entity) {
                showLoad();
                requestDeleteComment(entity);
            }
        });
        initUI();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests the detail every time the screen becomes visible, so counts and comments
        // changed on other screens are reloaded.
        requestGetPhotoDetail();
    }

    private void initUI() {
        xRefreshView = findViewById(R.id.album_rfView);
        // Lets the refresh view coordinate the pull gesture with the list's own scrolling.
        xRefreshView.setNestedScrollView(R.id.album_photo_detail_listview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Pull-to-refresh sends the same detail request. stopRefresh is called in the shared
        // listener whenever any response arrives.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetPhotoDetail();
            }
        });

        mNoExistLayout = findViewById(R.id.layout_no_exist);

        Resources res = getResources();

        int gridviewSpace = res.getDimensionPixelSize(R.dimen.common_dp_3);
        detailListview = findViewById(R.id.album_photo_detail_listview);
        //添加头部
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.view_album_photo_detail_head, detailListview, false);
        // The photo, uploader info and like grid live in this header, so they scroll together with
        // the comments. As a header it takes list position 0, which checkPosForMenu accounts for.
        detailListview.addHeaderView(detailHeader);
        //添加尾部
        View footer = new View(this);
        // The footer is a blank 10dp spacer below the last comment; a width of -1 means match
        // parent.
        footer.setLayoutParams(new AbsListView.LayoutParams(-1, res.getDimensionPixelSize(R.dimen.common_dp_10)));
        detailListview.addFooterView(footer);
        //gridView单元格尺寸，每行7个
        int gridCellSize = (ScreenlUtil.getScreenWidth(this) - res.getDimensionPixelSize(R.dimen.common_dp_80) - (gridviewSpace * 6)) / 7;
        // gridCellSize divides the width left after an 80dp margin and six 3dp gaps among seven
        // cells, using integer division. For example, width 1080px at density 3 gives (1080 − 240
        // − 6×9)/7 = 786/7 = 112px. The same size is passed to both adapters and used for the like
        // icon's height.
        mCommentAdapter = new Album_adapter_photoDetaiComment(this, this, mCommentList, gridCellSize);
        detailListview.setAdapter(mCommentAdapter);

        mAvatar = detailHeader.findViewById(R.id.album_photo_detail_avatar);
        mPhoto = detailHeader.findViewById(R.id.album_photo_detail_picture);
        mGiftLayout = detailHeader.findViewById(R.id.album_photo_detail_gift_count_layout);
        mHeaderGiftCount = detailHeader.findViewById(R.id.album_photo_detail_gift_count);
        mAmISend = detailHeader.findViewById(R.id.album_photo_detail_gift_myself);

        mUploaderName = detailHeader.findViewById(R.id.album_photo_detail_sender_name);
        mPhotoDescription = detailHeader.findViewById(R.id.album_photo_detail_content);
        mUploadTime = detailHeader.findViewById(R.id.album_photo_detail_send_time);
        // The delete button and the bottom bar views come from the activity layout, not from the
        // list header, so they stay in place while the list scrolls.
        mDelete = findViewById(R.id.album_photo_detail_delete);
        mDelete.setOnClickListener(new DeleteOperListener());

        zancommentLayout = detailHeader.findViewById(R.id.zan_comment_layout);
        ImageView zanImage = detailHeader.findViewById(R.id.zan_iamge);
        // Matches the like icon's height to one avatar cell so it lines up with the first row of
        // the grid.
        zanImage.getLayoutParams().height = gridCellSize;
        mAmazingLayout = detailHeader.findViewById(R.id.zan_layout);
        NoScrollGridView mAmazingGridView = detailHeader.findViewById(R.id.album_photo_detail_zan_avatars);
        mAmazingAdapter = new Album_adapter_photoDetailAmazing(this, this, mAmazingList, gridCellSize);
        mAmazingGridView.setAdapter(mAmazingAdapter);
        mCommentDivideLine = detailHeader.findViewById(R.id.album_photo_detail_zan_line);

        operLayout = findViewById(R.id.album_photo_detail_oper_layout);
        mAmazingOperLayout = findViewById(R.id.album_photo_detail_item_like_panel);
        // Tapping the like panel toggles the like state; the panel is disabled until the response
        // arrives.
        mAmazingOperLayout.setOnClickListener(new AmazingOperListener());
        RelativeLayout comment_panel = findViewById(R.id.album_photo_detail_comment_panel);
        comment_panel.setOnClickListener(new CommentOperListener());
        mAmazingIcon = findViewById(R.id.album_photo_detail_likes_image);
        mAmazingCount = findViewById(R.id.album_photo_detail_likes_count);
        mCommentCount = findViewById(R.id.album_photo_detail_comment_count);

        RelativeLayout mGiftPanel = findViewById(R.id.album_photo_detail_comment_gift);
        // The gift button's behaviour depends on whether the current user uploaded the photo.
        mGiftPanel.setOnClickListener(new GiftOperListener());
        mGiftCount = findViewById(R.id.album_photo_detail_bottom_gift_count);


        // The illegal-description notice is hidden or shown by deployData and can be closed by the
        // user.
        mIllegalPanel = findViewById(R.id.album_photo_detail_illegal_panel);
        mIllegalDescription = findViewById(R.id.album_photo_detail_illegal_description);
        RelativeLayout mDeleteIllegalPanel = findViewById(R.id.album_photo_detail_illegal_description_delete);
        mDeleteIllegalPanel.setOnClickListener(new DeleteIllegalPanelListener());
    }

    public void initData() {
        // Loads the cached photo from the database by id. The result may be null, which deployData
        // treats as a missing photo.
        mEntity = AlbumDBDataCenter.getPhotoEntity(mIntentData.photoId);
    }

    /**
     * Redraws the whole detail from mEntity and the two lists; it runs after each detail response
     * and on local data changes. The adapters are notified first, so the lists update even when
     * the photo turns out to be missing and the method returns early.
     */
    public void deployData() {
        mAmazingAdapter.notifyDataSetChanged();
        mCommentAdapter.notifyDataSetChanged();
        // A null entity, or id 0 set by initDataFromNetworkResponse when the response has no photo
        // id, shows the not-exist layout and hides both the list and the bottom bar.
        if (mEntity == null || mEntity.id == 0) {//表示没有这个数据
            mNoExistLayout.setVisibility(View.VISIBLE);
            operLayout.setVisibility(View.GONE);
            detailListview.setVisibility(View.GONE);
            return;
        } else {
            mNoExistLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
            detailListview.setVisibility(View.VISIBLE);
        }
        // The delete button follows the same permission check that also decides who may see a
        // flagged photo.
        if (canDelete()) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
        Resources res = getResources();
        Drawable defaultHead = res.getDrawable(R.drawable.default_head);
        //显示头像
        FileCacheForImage.DisplayImage(mEntity.uploaderAvatar, mAvatar, new FileCacheForImage.Options(defaultHead, defaultHead));
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the uploader's user center. When the uploader is the current
                // user, the uid is taken from BaseData instead.
                if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {//当前用户是本人
                    mHostInterface.goUserCenterActivity(Album_activity_photoDetail.this, BaseData.getInstance(Album_activity_photoDetail.this).uid);
                } else {
                    mHostInterface.goUserCenterActivity(Album_activity_photoDetail.this, mEntity.uploaderId);
                }
            }
        });
        // The tag records the URL already loaded into mPhoto, so repeated deployData calls don't
        // download the same image again. ImageListener.onFailed clears the tag so a later call
        // retries.
        String tag = (String) mPhoto.getTag();
        // For a flagged photo, only users who may delete it get the image. Everyone else gets the
        // tag cleared and only the illegal state set on the view, with no tap to open the full
        // image.
        if (mEntity.isIllegal == 1) {//若不合法则特殊处理
            if (canDelete()) {//有删除权限的人才能看到违规图片
                if (TextUtils.isEmpty(tag) || !tag.equals(mEntity.url)) {
                    mPhoto.setTag(mEntity.url);
                    FileCacheForImage.DownloadImage(mEntity.url, mPhoto, new ImageListener());
                    mPhoto.setIsIllegal(mEntity.isIllegal, true);
                }
            } else {
                mPhoto.setTag(null);
                mPhoto.setIsIllegal(mEntity.isIllegal);
            }
        } else {
            if (TextUtils.isEmpty(tag) || !tag.equals(mEntity.url)) {
                mPhoto.setTag(mEntity.url);
                FileCacheForImage.DownloadImage(mEntity.url, mPhoto, new ImageListener());
                mPhoto.setIsIllegal(mEntity.isIllegal);
            }

            // Only a non-flagged photo opens the full-screen viewer. It is passed as a single-item
            // list starting at index 0.
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> url_list = new ArrayList<String>();
                    url_list.add(mEntity.url);
                    Intent intent = new Intent(Album_activity_photoDetail.this, ImageDetailActivity.class);
                    intent.putStringArrayListExtra("extra_image_url_list", url_list);
                    intent.putExtra("extra_image_index", 0);
                    intent.putExtra("extra_position_visible", true);
                    startActivity(intent);
                }
            });
        }
        // The like icon reflects the current state here, and is set again at the end of the like
        // animation.
        if (hasAmazing()) {
            mAmazingIcon.setImageResource(R.drawable.zandown);
        } else {
            mAmazingIcon.setImageResource(R.drawable.dianzan);
        }
        mUploaderName.setText(mEntity.uploaderName);
        //设置发送时间
        Date date = StringFormatUtil.getDate(mEntity.uploadTime);
        mUploadTime.setText(GrowthDateUtils.getGrowthDetailDate(this, date == null ? 0 : date.getTime()));
        mPhotoDescription.setText(StringFormatUtil.isStringEmpty(mEntity.photoDescription) ? "" : mEntity.photoDescription);
        // The notice with the audit text appears only for a flagged description, only to users who
        // can delete, and only until they dismiss it. In every other case a flagged description is
        // blanked out.
        if (mEntity.isDescriptionIllegal == 1 && !mHasDeleteIllegalInfo && canDelete()) {//若为违规 需要提示
            mIllegalPanel.setVisibility(View.VISIBLE);
            mIllegalDescription.setText(mEntity.descriptionIllegalContent);
        } else {
            mIllegalPanel.setVisibility(View.GONE);
            if (mEntity.isDescriptionIllegal == 1) {
                mPhotoDescription.setText("");
            }
        }
        // The like button label switches between cancel and like text, each carrying the current
        // praise count.
        if (mEntity.hasAmazing == 1)
            mAmazingCount.setText(getString(R.string.cancel_witch_count, mEntity.praiseNum));
        else
            mAmazingCount.setText(getString(R.string.zan_witch_count, mEntity.praiseNum));
        mCommentCount.setText(getString(R.string.comment_witch_count, mEntity.commentNum));
        if (mEntity.giftNum != 0 && mEntity.uploaderId != BaseData.getInstance(Album_activity_photoDetail.this).uid) {//只有当有礼物，切不是自己照片时才显示礼物布局及其内容
            mGiftLayout.setVisibility(View.VISIBLE);
            mHeaderGiftCount.setText(getString(R.string.reward_received_witch_count, mEntity.giftNum));
            if (mAmISendGift){
                mAmISend.setVisibility(View.VISIBLE);
            }else {
                mAmISend.setVisibility(View.GONE);
            }
        } else {
            mGiftLayout.setVisibility(View.GONE);
        }
        // The uploader sees the received gift count on the bottom button; others see a plain
        // reward label.
        if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
            mGiftCount.setText(getString(R.string.reward_witch_count, mEntity.giftNum));
        } else {
            mGiftCount.setText(R.string.str_reward);
        }

        // Rebuilt on each deployData call. It scales the like icon from 1x to 1.5x around its
        // centre over 200ms, and setFillBefore applies the start scale before it runs.
        mAmazingAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAmazingAnimation.setDuration(200);
        mAmazingAnimation.setFillBefore(true);
        mAmazingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // The icon image is swapped only when the animation ends. The pulse plays on the old
            // icon, and then the new like state is shown.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (hasAmazing()) {
                    mAmazingIcon.setImageResource(R.drawable.zandown);
                } else {
                    mAmazingIcon.setImageResource(R.drawable.dianzan);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Recomputed last, after both adapters have been notified, so the section visibility
        // matches the current lists.
        CheckZanCommentLayout();
    }

    /**
     * Three cases. Both lists non-empty shows likes, comments and the divider; both empty hides
     * the whole section. Exactly one non-empty shows the section without the divider, and shows
     * the like row only if there are likes. It reads adapter counts, so the adapters must already
     * reflect the lists.
     */
    private void CheckZanCommentLayout() {
        if (mAmazingAdapter.getCount() > 0 && mCommentAdapter.getCount() > 0) {
            //显示整个zancommnetLayoutLayout
            zancommentLayout.setVisibility(View.VISIBLE);
            //zan与comment有横线区分
            mAmazingLayout.setVisibility(View.VISIBLE);
            mCommentDivideLine.setVisibility(View.VISIBLE);
        } else if (mAmazingAdapter.getCount() == 0 && mCommentAdapter.getCount() == 0) {
            //隐藏整个zancommentLayout
            zancommentLayout.setVisibility(View.GONE);
        } else {//只显示zan或者comment
            //显示整个zanommentLayout
            zancommentLayout.setVisibility(View.VISIBLE);
            //zan与comment没有横线区分
            mCommentDivideLine.setVisibility(View.GONE);

            if (mAmazingAdapter.getCount() > 0) {
                mAmazingLayout.setVisibility(View.VISIBLE);//只有zan
            } else {
                mAmazingLayout.setVisibility(View.GONE);//只有评论
            }
        }
    }

    /**
     * Lighter redraw after a local like change that touches only the like grid, the section layout
     * and the like label. The null check comes after the layout update, so the grid still
     * refreshes when no entity is loaded.
     */
    public void refreshAmazingUI() {
        mAmazingAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();
        if (mEntity == null) {
            return;
        }
        if (mEntity.hasAmazing != 0)
            mAmazingCount.setText(getString(R.string.cancel_witch_count, mEntity.praiseNum));
        else
            mAmazingCount.setText(getString(R.string.zan_witch_count, mEntity.praiseNum));
    }

    /**
     * Shows the copy-only popup for a comment's text; closing it resets the selected comment
     * through textPoplis.
     */
    public void showTextPopOne(View parentView, String content) {
        if (mTextClipPopup == null) {
            mTextClipPopup = new TextPopupWindow.TextClipPopup(this);
            mTextClipPopup.setOnDismissListener(textPoplis);
        }
        mTextClipPopup.show(parentView, content);
    }

    /**
     * Shows the copy-and-delete popup. The tag, normally the comment, is handed back to
     * onTextClipDeletePopupDelete.
     */
    public void showTextPopTwo(View parentView, String content, Object tag) {
        if (mClipDelete == null) {
            mClipDelete = new TextPopupWindow.TextClipDeletePopup(this, this);
            mClipDelete.setOnDismissListener(textPoplis);
        }
        mClipDelete.show(parentView, content, tag);
    }

    /**
     * Callback from the clip-delete popup. Only a comment tag triggers a delete, and other tag
     * types are ignored. Unlike the delete panel, no loading view is shown first.
     */
    @Override
    public void onTextClipDeletePopupDelete(Object tag) {
        if (tag instanceof Album_entity_photoDetailComment) {
            final Album_entity_photoDetailComment comment = (Album_entity_photoDetailComment) tag;
            requestDeleteComment(comment);
        }
    }

    /**
     * Requests the full photo detail. The response comes back as subcommand 9 and is parsed by
     * initDataFromNetworkResponse. Exceptions are only printed, so no request is sent in that
     * case.
     */
    public void requestGetPhotoDetail() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mIntentData.photoId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 9, json.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the photo id taken from mEntity, so an entity must be loaded. The result arrives as
     * subcommand 7 and is handled by onDetelePhotoResult.
     */
    private void requestDeletePicture() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("ids", mEntity.id);
            HostImpl.getHostInterface(this).startTcp(this, 23, 7, json.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like request, answered as subcommand 14. album_id comes from mEntity, while the photo id
     * comes from the intent data.
     */
    public void requestSendAmazing() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mIntentData.photoId);
            json.put("album_id", mEntity.albumId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 14, json.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike request, answered as subcommand 15. It sends the same fields as requestSendAmazing.
     */
    public void requestCacelAmazing() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mIntentData.photoId);
            json.put("album_id", mEntity.albumId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 15, json.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment, answered as subcommand 12. A null reply makes a top-level comment with
     * target uid and parent id both 0.
     */
    public void requestSendComment(String content, Album_entity_photoDetailComment reply) {
        try {
            JSONObject json = new JSONObject();
            json.put("comment_uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mIntentData.photoId);
            json.put("comment_context", content);
            if (reply != null) {
                json.put("comment_uid_to", reply.uid);
                // Replies always attach to the top-level comment. Replying to comment 12 (parentId
                // 0) sends 12, and replying to comment 40 whose parentId is 12 also sends 12.
                // comment_uid_to names the user being replied to.
                json.put("par_comment_id", reply.parentId == 0 ? reply.id : reply.parentId);
            } else {
                json.put("comment_uid_to", 0);
                json.put("par_comment_id", 0);
            }
            HostImpl.getHostInterface(this).startTcp(this, 23, 12, json.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one comment by id, answered as subcommand 13.
     */
    private void requestDeleteComment(Album_entity_photoDetailComment comment) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mIntentData.photoId);
            json.put("comment_id", comment.id);
            HostImpl.getHostInterface(this).startTcp(this, 23, 13, json.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single listener for all six requests. Whatever the outcome, it re-enables the like panel,
     * hides loading and stops the pull-refresh, so none of them stay stuck. On failure the content
     * is shown as the message; on success the subcommand picks the handler.
     */
    onTcpListener photo_Detail_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            refreshOper();
            dismissLoad();
            xRefreshView.stopRefresh();
            if (result.isSuccessed()) {
                switch (result.getSubcommond()) {
                    case 9:
                        initDataFromNetworkResponse(result.getContent());
                        break;
                    case 14:
                        onAmazingAddResult(result);
                        break;
                    case 15:
                        onAmazingDeleteResult(result);
                        break;
                    case 12:
                        onCommentAddResult(result);
                        break;
                    case 13:
                        onCommentDelResult(result);
                        break;
                    case 7:
                        onDetelePhotoResult(result);
                        break;
                }
            } else {
                showMessage(result.getContent());
            }
        }
    };

    protected void getIntentData() {
        // Only a serializable extra of the expected type is accepted; otherwise mIntentData stays
        // null.
        if (getIntent().getSerializableExtra("IntentData") instanceof IntentData_album_photoDetailActivity) {
            mIntentData = (IntentData_album_photoDetailActivity) getIntent().getSerializableExtra("IntentData");
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.photo_detail);
    }

    /**
     * Opens the album browser for the class named in the intent data, with albumType 1.
     */
    @Override
    public void onClickRight() {
        IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
        intentData.albumType = 1;
        intentData.identity = mIntentData.identity;
        intentData.classId = mIntentData.classId;
        intentData.className = mIntentData.className;
        Utility.PAGE = false;
        Intent intent = new Intent(this, Album_activity_albumBrowse.class);
        intent.putExtra("IntentData", intentData);
        startActivity(intent);
    }

    @Override
    public void finish() {
        //将照片信息保存到数据库
        if (mEntity != null && !mEntity.isLocal) {
            // Writes the current entity back to the database on leaving, unless it is a local
            // entity. After a successful photo delete mEntity is null, so nothing is written.
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
        }

        super.finish();
        // The custom transition is applied after super.finish, and only when the screen was opened
        // from the detail list.
        if (mIntentData.fromDetailList) {
            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
        }
    }

    /**
     * Reloads the entity from the database and redraws without contacting the server.
     */
    @Override
    public void onLocalDataChanged() {
        initData();
        deployData();
    }

    /**
     * Counterpart of AmazingOperListener disabling the panel. It is called on every response, so a
     * failed request still frees the button.
     */
    private void refreshOper() {
        mAmazingOperLayout.setEnabled(true);
    }

    public void goGrowthLike(List<AmazingData> datas) {
        Intent intent = new Intent(this, GrowthLikeListActivity.class);
        // The list is copied into an ArrayList because putParcelableArrayListExtra requires that
        // type.
        intent.putParcelableArrayListExtra("IntentData", new ArrayList<>(datas));
        startActivity(intent);
    }

    /**
     * Reads the result field from the JSON content. 1 deletes and closes, 2 and 3 show specific
     * failure messages, and any other value shows a generic failure. mEntity is cleared before
     * finish so finish does not save the deleted photo.
     */
    private void onDetelePhotoResult(TcpResult result) {
        try {
            int msg = new JSONObject(result.getContent()).getInt("result");
            switch (msg) {
                case 1:
                    toastDeleteSuccess();
                    mEntity = null;
                    finish();
                    break;
                case 2:
                    showMessage(R.string.tips_delete_fail_album_not_exist);
                    break;
                case 3:
                    showMessage(R.string.tips_delete_fail_no_power);
                    break;
                default:
                    toastDeleteFail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The content is a bare integer. 0 shows a failure message and 1 applies the like locally.
     * Other values do nothing, and content that cannot be parsed only prints a stack trace.
     */
    private void onAmazingAddResult(TcpResult result) {
        try {
            int msg = Integer.valueOf(result.getContent());
            switch (msg) {
                case 0:
                    showMessage(R.string.tips_zan_fail);
                    break;
                case 1:
                    mEntity.hasAmazing = 1;
                    // Removing the current user first keeps a repeated success from adding a
                    // second avatar. The new avatar is then placed at the front of the grid.
                    removeSelfAmazing();
                    AmazingData data = new AmazingData();
                    data.uid = BaseData.getInstance(this).uid;
                    data.nick_name = BaseData.getInstance(this).nick_name;
                    data.real_name = BaseData.getInstance(this).realName;
                    data.img = BaseData.getInstance(this).img;
                    data.img_thumbnail = BaseData.getInstance(this).img_thumbnail;
                    mAmazingList.add(0, data);
                    // The count is adjusted locally instead of re-requesting the detail, and the
                    // label is refreshed by refreshAmazingUI.
                    mEntity.praiseNum++;
                    refreshAmazingUI();
                    mAmazingIcon.startAnimation(mAmazingAnimation);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onAmazingAddResult. On 1 it clears the flag, removes the user's avatar and
     * decrements the count, then plays the same animation.
     */
    private void onAmazingDeleteResult(TcpResult result) {
        try {
            int msg = Integer.valueOf(result.getContent());
            switch (msg) {
                case 0:
                    showMessage(R.string.tips_cancel_zan_fail);
                    break;
                case 1:
                    mEntity.hasAmazing = 0;
                    removeSelfAmazing();
                    mEntity.praiseNum--;
                    refreshAmazingUI();
                    mAmazingIcon.startAnimation(mAmazingAnimation);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCommentAddResult(TcpResult result) {
        try {
            int msg = Integer.valueOf(result.getContent());
            switch (msg) {
                case 0:
                    showMessage(R.string.tips_comment_fail);
                    break;
                case 1:
                    // On success the full detail is fetched again, so the comment list and count
                    // are rebuilt from the server response instead of being inserted locally.
                    requestGetPhotoDetail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCommentDelResult(TcpResult result) {
        try {
            int msg = Integer.valueOf(result.getContent());
            switch (msg) {
                case 0:
                    showMessage(R.string.tips_del_comment_fail);
                    break;
                case 1:
                    // As with adding, a successful delete re-requests the detail to rebuild the
                    // comment list and count.
                    requestGetPhotoDetail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The gift button opens a local web page. The uploader gets the gifts received for this photo
     * with a mall shortcut. Anyone else gets the product list addressed to the uploader with an
     * order-list shortcut.
     */
    private class GiftOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {//点击进入我收到的小礼物界面
                ActivityWebIntentData intentData = new ActivityWebIntentData();
                // The query carries the current uid, this photo's id as original_id, and from_type
                // 5.
                intentData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid+"&from_type=5&original_id="+mEntity.id+"&type="+0;
                intentData.title = getString(R.string.str_my_gift);

                RightOper rightOper = new RightOper();
                rightOper.rightTitle = getString(R.string.app_module_mall);
                rightOper.nextTitle = getString(R.string.app_module_mall);
                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid+"&defaultsel="+0+"&type="+0;
                rightOper.rightOperType = 1;

                intentData.rights.add(rightOper);

                WebViewActivity.webActivity(Album_activity_photoDetail.this,intentData);
            } else {//直接调转礼物界面
                ActivityWebIntentData intentData = new ActivityWebIntentData();
                // The uploader's name goes through Uri.encode so spaces or non-ASCII characters
                // don't break the query string.
                intentData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid+"&from_type=5&original_id="+mEntity.id+"&receive_uids="+mEntity.uploaderId+"&receive_names="+Uri.encode(mEntity.uploaderName)+"&type="+0;
                intentData.title = getString(R.string.app_module_mall);

                RightOper rightOper = new RightOper();
                rightOper.rightTitle = getString(R.string.str_my_order);
                rightOper.nextTitle = rightOper.rightTitle;
                rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid+"&type="+0;
                rightOper.rightOperType = 1;

                intentData.rights.add(rightOper);

                WebViewActivity.webActivity(Album_activity_photoDetail.this,intentData);
            }
        }
    }

    private class CommentOperListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mCommentSendPanel.show(v, null);
        }
    }

    /**
     * The button is only visible when canDelete is true. The uploader gets a titled dialog with an
     * extra message and everyone else a message-only dialog. Both confirm into
     * requestDeletePicture.
     */
    private class DeleteOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                CommonDialog.Build(Album_activity_photoDetail.this).setTitle( getString(R.string.tips_sure_delete_the_photo))
                        .setMessage(getString(R.string.tips_delete_show_msg))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDeletePicture();
                            }
                        }).showconfirm();
            } else {
                CommonDialog.Build(Album_activity_photoDetail.this).setMessage(getString(R.string.tips_sure_delete_the_photo))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDeletePicture();
                            }
                        }).showconfirm();
            }
        }
    }

    private class AmazingOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (hasAmazing()) {
                requestCacelAmazing();
            } else {
                requestSendAmazing();
            }
            // Disabling the panel stops a second tap from sending a duplicate request before the
            // response arrives; refreshOper re-enables it.
            v.setEnabled(false);
        }
    }

    private class DeleteIllegalPanelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag outlives refreshes, so deployData keeps the notice hidden after this.
            mHasDeleteIllegalInfo = true;
            mIllegalPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Parses a detail response into mEntity. It reuses the existing object, so fields are
     * overwritten in place, or creates a new one when none is loaded.
     */
    private void initDataFromNetworkResponse(String result) {
        Album_entity_PhotoInfo entity = mEntity == null ? new Album_entity_PhotoInfo() : mEntity;
        try {
            JSONObject json = new JSONObject(result);
            entity.id = json.optInt("album_photo_id");
            // A missing or zero album_photo_id means the photo is gone. When entity is mEntity its
            // id is now 0, and when mEntity was null the new entity is not stored; either way
            // deployData shows the not-exist layout.
            if (entity.id == 0) {
                deployData();
                return;
            }
            entity.albumId = json.optInt("album_id");
            entity.uploaderId = json.optLong("create_uid");
            entity.uploadTime = MyDateUtils.formatDateTime(StringFormatUtil.getDate(json.optString("create_time")));// 时间
            entity.url = json.optString("photo_url");// 照片
            entity.photoDescription = json.optString("album_photo_remark");// 描述
            entity.uploaderAvatar = json.optString("img_thumbnail");// 上传者头像
            entity.uploaderName = json.optString("name");// 上传者名称
            entity.commentNum = json.optInt("comment_count");// 评论数
            entity.praiseNum = json.optInt("amazing_count");// 点赞数
            entity.giftNum = json.optInt("gift_count");// 礼物数
            // Status values are inverted into flags: remark_status 0 gives isDescriptionIllegal 1,
            // and any other value gives 0.
            entity.isDescriptionIllegal = json.optInt("remark_status") == 0 ? 1 : 0;// 描述信息是否合法
            // The same inversion applies here: photo_status 0 gives isIllegal 1, and any other
            // value, including a missing key read as 0 by optInt, gives 0 only when nonzero.
            entity.isIllegal = json.optInt("photo_status") == 0 ? 1 : 0;// 图片是否合法
            entity.hasAmazing = json.optInt("is_amazed");//是否点过赞 1点过 0未点
            // The audit text is only overwritten when present. isNull is also true for an absent
            // key, so a previous value stays in that case.
            if (!json.isNull("audit_remark")) {
                entity.descriptionIllegalContent = json.optString("audit_remark");// 不合法的信息描述
            }
            mAmISendGift = json.optInt("gift_status") == 1 ? true : false;// 自己是否赠送过礼物
            // mEntity is assigned before the lists are parsed. If a list entry throws, the scalar
            // fields are already applied and the final deployData still runs, but the database
            // write is skipped.
            mEntity = entity;
            //赞列表
            JSONArray amazings = json.optJSONArray("AlbumAmazingList");
            initAmazingList(amazings);
            //评论列表
            JSONArray comments = json.optJSONArray("AlbumCommentsList");
            initCommentList(comments);
            //Database
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the screen reflects whatever was parsed.
        deployData();
    }

    //赞列表数据加载
    private void initAmazingList(JSONArray amazings) throws JSONException {
        // Cleared before the null check, so a response without the array empties the likes.
        mAmazingList.clear();
        if (amazings == null) return;
        for (int i = 0, length = amazings.length(); i < length; i++) {
            JSONObject json = amazings.getJSONObject(i);
            AmazingData amazingData = new AmazingData();
            amazingData.uid = json.optLong("amazing_uid");
            amazingData.img_thumbnail = json.optString("img_thumbnail");
            amazingData.img = json.optString("img");
            amazingData.nick_name = json.optString("nick_name");
            amazingData.real_name = json.optString("real_name");
            mAmazingList.add(amazingData);
        }
    }

    //评论列表数据加载
    private void initCommentList(JSONArray comments) throws JSONException {
        mCommentList.clear();
        if (comments == null) return;
        for (int i = 0, length = comments.length(); i < length; i++) {
            JSONObject json = comments.getJSONObject(i);
            Album_entity_photoDetailComment commentEntity = new Album_entity_photoDetailComment();
            // The commnet_ spelling must match the keys in the response. optInt and optLong return
            // 0 when a key is missing.
            commentEntity.id = json.optInt("commnet_id");
            commentEntity.uid = json.optLong("commnet_uid");
            commentEntity.imgThumbnail = json.optString("img_thumbnail");
            commentEntity.img = json.optString("img");
            commentEntity.name = json.optString("name");
            commentEntity.replyUid = json.optLong("commnet_uid_to");
            commentEntity.replyName = json.optString("name2");
            commentEntity.parentId = json.optInt("par_commnet_id");
            commentEntity.sendTime = MyDateUtils.formatDateTime(StringFormatUtil.getDate(json.optString("comment_time")));
            commentEntity.content = json.optString("comment_context");
            // Only status 2 marks a comment as illegal; every other value counts as legal.
            commentEntity.isIllegal = json.optInt("status") == 2 ? 1 : 0;
            mCommentList.add(commentEntity);
        }
    }

    //将自己从赞列表中移除
    private void removeSelfAmazing() {
        for (int i = 0; i < mAmazingList.size(); i++) {
            if (mAmazingList.get(i).uid == BaseData.getInstance(this).uid) {
                mAmazingList.remove(i);
                // Stepping i back after a removal re-checks the element that shifted into index i,
                // so consecutive matches are all removed.
                i--;
            }
        }
    }

    /**
     * A missing entity counts as not liked, and only exactly 1 counts as liked.
     */
    private boolean hasAmazing() {
        if (mEntity == null) {
            return false;
        }
        return mEntity.hasAmazing == 1;
    }

    /**
     * Looks up the photo's album in the in-memory AlbumDBDataCenter.albumList. An album that is
     * not found, or a null mEntity, denies deletion.
     */
    public boolean canDelete() {
        if (mEntity != null) {
            int albumId = mEntity.albumId;
            PhotoAlbumEntity entity = null;
            for (PhotoAlbumEntity entity1 : AlbumDBDataCenter.albumList) {
                if (entity1.id == albumId) {
                    entity = entity1;
                    break;
                }
            }
            if (entity == null) {
                return false;
            }
            // For albumType 0 only the album creator may delete.
            if (entity.albumType == 0) {//如果是个人相册，则相册创建者可以删除照片
                return entity.creatorId == BaseData.getInstance(this).uid;
            } else {//班级相册
                // A class album without a class id denies deletion.
                if (entity.classId == 0)
                    return false;
                int identity = DBCacheImpl.getUser_identity(entity.classId, BaseData.getInstance(this).uid);
                // An identity value below 3 may delete any photo in the class album. Otherwise the
                // user may delete only their own uploads, and only when uploadAuthority is 1.
                if (identity < 3) {
                    return true;
                } else {
                    if (entity.uploadAuthority == 1) {//允许上传时，判断上传者是否是自己
                        if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    //检测菜单弹出条件是否满足，若不满足需要重新定位
    public boolean checkPosForMenu(View v, int position) {
        // Checks whether there is room above the touched row for the popup. If not, it scrolls the
        // list so the row sits one popup height below the list top and returns true; otherwise it
        // returns false.
        int offset;
        int[] location = mLocation;
        // mLocation is reused for both screen-position lookups; listTop is copied out before the
        // second call overwrites it.
        detailListview.getLocationOnScreen(location);
        int listTop = location[1];
        v.getLocationOnScreen(location);
        offset = location[1] - listTop;
        int windowHeight = TextPopupWindow.getWindowHeight(this);
        if (offset < windowHeight) {//没有预留出足够的弹窗空间
            // position + 1 skips the header view, and subtracting the first visible position turns
            // the adapter position into a child index. A row that is not on screen gives null, and
            // then no scroll happens.
            View selectedView = detailListview.getChildAt(position + 1 - detailListview.getFirstVisiblePosition());
            if (selectedView != null) {
                // Example: offset 50px, popup height 120px and row top 50px give a new top of 50 +
                // 120 − 50 = 120px, which leaves exactly one popup height of space.
                detailListview.setSelectionFromTop(detailListview.getPositionForView(selectedView), selectedView.getTop() + windowHeight - offset);
                return true;
            }
        }
        return false;
    }

    /**
     * Scratch buffer for getLocationOnScreen, kept as a field so each check does not allocate a
     * new array.
     */
    final int[] mLocation = new int[2];

    /**
     * Image load callbacks for mPhoto. Both result methods compare the URL with the current
     * entity's URL, so a late result for an older URL is ignored.
     */
    final class ImageListener implements FileCacheForImage.ImageCacheListener {

        @Override
        public void onStarted(View view, String url) {

        }

        @Override
        public void onFailed(View view, String url) {
            if (mEntity != null && url.equals(mEntity.url)) {
                mPhoto.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // On failure the height goes back to wrap content and a default image is shown.
                // The tag is cleared so the next deployData downloads the image again.
                mPhoto.setTag(null);
                mPhoto.setImageResource(R.drawable.defaultimg);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String pic_type) {
            if (mEntity != null && url.equals(mEntity.url)) {
                mPhoto.setImageBitmap(bitmap);
            }
        }
    }
}

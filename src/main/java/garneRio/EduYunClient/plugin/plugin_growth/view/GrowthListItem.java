/*
 * Builds and binds one row of the growth feed: the item layout is inflated and wired once, and
 * setData then fills it for whichever post and list position it is handed. The row's click
 * handlers read the currently bound post at click time, so listeners set in initView keep serving
 * the row after it is rebound to other posts. setData redraws the sender-related part (avatar,
 * name, media block, address, mentions, delete and range labels) only when the post id changes,
 * but refreshes text, gifts, date, likes and comments on every bind. Mention names are resolved on
 * the database thread and posted back to the main thread, and a tag on the mention view drops
 * stale results. The row shares state with GrowthActivity (videoViews, ContentOpenGrowthIds,
 * growthAdapter, menus and popups), and comments are shown by a nested RecyclerView driven by
 * ComAdapter.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthShowRangeActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthNameClickableSpan;
import garneRio.EduYunClient.plugin.plugin_growth.view.text.CommentTextView;
import garneRio.EduYunClient.plugin.plugin_growth.view.text.CustomLinkMovementMethod;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.GrowthRequestUtils;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.TriangleView;
import garneRio.EduYunClient.view.image.ImageViewMult;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements the image cache listener so an avatar download that finishes after the row has been
 * rebound can be checked against the current post before it is shown.
 */
public class GrowthListItem implements FileCacheForImage.ImageCacheListener {
    /**
     * Limit on how many mentioned users are turned into names; the rest are summarised by a count
     * string.
     */
    private static final int ABOUT_UID_SHOW_NUM = 10;
    /**
     * At most this many likers are listed by name.
     */
    private static final int AMAZE_SHOW_NUM = 8;
    /**
     * ComAdapter keeps only the newest this-many comments of a post.
     */
    private static final int COMMENT_SHOW_NUM = 10;
    /**
     * Content longer than this many characters is cut to this length until the user expands it.
     */
    private static final int CONTENT_SHOW_NUM = 200;

    /**
     * Root of the inflated row; inflated against the parent group without being attached, so the
     * caller decides where it goes.
     */
    private View mView;

    private GrowthActivity mGActivity;

    public View getView() {
        return mView;
    }

    /**
     * initView must run first because it assigns growthVideo; the weak reference lets the activity
     * reach the row's video view without that list keeping the view reachable.
     */
    public GrowthListItem(GrowthActivity growthActivity, ViewGroup group, RecyclerView.RecycledViewPool viewPool) {
        mGActivity = growthActivity;
        initView(growthActivity, group, viewPool);
        //缓存视频View到Activity
        growthActivity.videoViews.add(new WeakReference<>(growthVideo));
    }

    private ImageView avatar;
    private TextView nameText;
    private TextView dateText;
    private TextView contentText;
    private TextView contentOpen;
    private GrowthImageView nImageView;
    private GrowthVideo growthVideo;
    private LinearLayout shareLayout;
    private TextView shareText;
    private ImageView shareImage;
    private TextView addrText;
    private TextView deleteText;
    private TextView aboutuid;
    private LinearLayout giftLayout;
    private TextView giftCount;
    private TextView giftMyself;
    private TextView partText;

    private TextView likeNameText;
    private LinearLayout zancommentLayout;
    private LinearLayout zanLayout;
    private View line;
    private RecyclerView recyclerView;
    private ComAdapter mComAdapter;
    private int contentSelectBg;
    private int comment_select_bg;
    private int zan_user_color;
    /**
     * Pixel gap placed under every comment row except the last, read inside the item decoration.
     */
    private int commdivider = 0;
    /**
     * Inflates the layout, caches colors and placeholder drawables, looks up every child view and
     * attaches all listeners once; each listener returns early while no post has been bound yet.
     */
    private void initView(Context context, ViewGroup group, RecyclerView.RecycledViewPool viewPool) {
        mView = LayoutInflater.from(context).inflate(R.layout.item_growth, group, false);

        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(context);
        // avatarD and shareD are declared further down with null initializers, but those run
        // before the constructor body, so the values assigned here are kept.
        avatarD = context.getResources().getDrawable(R.drawable.default_head);
        shareD = resourcesUtil.getDefaultImgDrawable();
        Resources resources = context.getResources();
        contentSelectBg = resources.getColor(R.color.growth_content_text_selected_bg);
        comment_select_bg = resources.getColor(R.color.growth_comment_selected_bg);
        zan_user_color = resources.getColor(R.color.growth_item_comment_name);

        TriangleView triangleView = (TriangleView) mView.findViewById(R.id.item_triangle);
        // The triangle is painted in the item background color.
        triangleView.setColor(resources.getColor(R.color.growth_item_background));

        avatar = (ImageView) mView.findViewById(R.id.growth_item_avatar);
        avatar.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                GrowthPublishedBySomebodyActivity.go(mGActivity, mData.uid_send);
            }
        });

        nameText = (TextView) mView.findViewById(R.id.growth_item_sender_name);
        dateText = (TextView) mView.findViewById(R.id.growth_item_send_time);
        contentText = (TextView) mView.findViewById(R.id.growth_item_content);

        // The topic display filter is installed before any text is set, because TextView applies
        // its input filters to text passed to setText as well.
        MyTextUtils.addInputFilter(contentText,new DefaultTopicShowInputFilter(contentText));

        contentText.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                mGActivity.goDetail(mData);
            }
        });

        // Long press highlights the content, reports this row's position to the activity and then
        // shows the copy popup; returning true stops the same gesture from also firing the click
        // that opens the detail page. The highlight is cleared on the next setData.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mData == null)
                    return false;

                v.setBackgroundColor(contentSelectBg);
                mGActivity.checkContentForMenu(mPosition);
                // The popup is posted to the view's queue so it is shown after the current touch
                // event has been handled.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        mGActivity.showTextPopOne(v, mData.context);
                    }
                });
                return true;
            }
        });
        contentOpen = (TextView) mView.findViewById(R.id.growth_item_content_more);
        // Toggles this post's id in the activity-wide set of expanded posts and redraws the whole
        // list; setData reads the same set to choose between full and truncated text.
        contentOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null)
                    return;

                if (mGActivity.ContentOpenGrowthIds.contains(mData.id)) {
                    mGActivity.ContentOpenGrowthIds.remove(mData.id);
                } else {
                    mGActivity.ContentOpenGrowthIds.add(mData.id);
                }
                mGActivity.growthAdapter.notifyDataSetChanged();
            }
        });

        nImageView = (GrowthImageView) mView.findViewById(R.id.growth_item_pics);

        // Each grid image gets a third of the screen width left after 130dp of margins; for
        // example a 1080px screen at density 3 leaves (1080 - 390) / 3 = 230px per image.
        nImageView.setImageSize((ScreenlUtil.getScreenWidth(context) - resourcesUtil.get_dimen_dp_int(130)) / 3, 10);
        nImageView.setDefaultDrawable(resourcesUtil.getDefaultImgDrawable());
        nImageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult imageView, int whichOne, String imagePathStr) {
                if (mData == null)
                    return;
                // Opens the image viewer on the post's full picture URL list, starting at the
                // tapped index.
                HostImpl.getHostInterface(mGActivity).imageDetail(mGActivity, mData.pic_url_s, whichOne,true);
            }
        });

        addrText = (TextView) mView.findViewById(R.id.growth_item_addr);

        aboutuid = (TextView) mView.findViewById(R.id.growth_item_about_uid);
        giftLayout = (LinearLayout) mView.findViewById(R.id.growth_item_gift_count_layotu);
        giftCount = (TextView) mView.findViewById(R.id.growth_item_gift_count);
        // The sender opens the local gift page for this post, with a mall button in the page
        // header; any other viewer goes to the post detail instead.
        giftCount.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                long myuid = BaseData.getInstance(mGActivity).uid;
                if (myuid == mData.uid_send) {
                    //查看我的奖励红包
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    // For example uid 42 and post id 7 give
                    // "mygift.html?uid=42&from_type=1&original_id=7&type=0".
                    data.url = "file:///android_asset/customer/mygift.html?uid=" + myuid + "&from_type=1&original_id=" + mData.id + "&type=" + 0;
                    data.title = mGActivity.getString(R.string.str_my_gift);
                    RightOper rightBut = new RightOper();
                    rightBut.rightTitle = mGActivity.getString(R.string.app_module_mall);
                    rightBut.nextTitle = rightBut.rightTitle;
                    rightBut.rightUrl = "/mall/productlist.html?uid=" + myuid + "&defaultsel=1&type=0";
                    rightBut.rightOperType = 1;
                    data.rights.add(rightBut);

                    WebViewActivity.webActivity(mGActivity,data);
                } else
                    mGActivity.goDetail(mData);
            }
        });
        giftMyself = (TextView) mView.findViewById(R.id.growth_item_gift_myself);

        deleteText = (TextView) mView.findViewById(R.id.growth_item_delete);
        // Only the sender's own posts can be deleted; after confirmation a loading indicator is
        // shown and the delete request is sent with the activity passed along to the request
        // helper.
        deleteText.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                if (BaseData.getInstance(mGActivity).uid == mData.uid_send) {
                    CommonDialog.Build(mGActivity).setMessage(mGActivity.getString(R.string.tips_del_growth))
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mGActivity.showLoad();
                                    GrowthRequestUtils.deleteGrowthDetail(mGActivity, mData.id, mGActivity);
                                }
                            }).showconfirm();
                }
            }
        });
        partText = (TextView) mView.findViewById(R.id.growth_item_part_show);
        partText.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                // The visibility-range screen only opens for posts with a positive id.
                if (mData.id > 0)
                    GrowthShowRangeActivity.showRange(mGActivity, mData);
            }
        });
        RelativeLayout operation = (RelativeLayout) mView.findViewById(R.id.growth_item_operation);
        operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null)
                    return;
                //处理操作按钮
                mGActivity.growthItemMenu.show(v, mData);
            }
        });

        likeNameText = (TextView) mView.findViewById(R.id.growth_list_like);
        // Needed so the clickable name spans built in setData react to taps.
        likeNameText.setMovementMethod(LinkMovementMethod.getInstance());
        zancommentLayout = (LinearLayout) mView.findViewById(R.id.zan_comment_layout);
        zanLayout = (LinearLayout) mView.findViewById(R.id.zan_layout);
        line = mView.findViewById(R.id.growth_zan_line);

        recyclerView = (RecyclerView) mView.findViewById(R.id.growth_item_comment_view);
        commdivider = resources.getDimensionPixelOffset(R.dimen.common_dp_2);
        // Adds the bottom gap to every comment row but the last; with three comments rows 0 and 1
        // get commdivider and row 2 gets none. A missing adapter counts as zero items.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams beanLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = beanLayoutParams.getViewLayoutPosition();
                int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
                if (position == count - 1)
                    outRect.set(0, 0, 0, 0);
                else
                    outRect.set(0, 0, 0, commdivider);
            }
        });
        // Vertical scrolling is turned off so the nested comment list lays out all its rows and
        // leaves scrolling to the outer feed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The pool handed in by the caller lets comment row views be reused between feed rows
        // instead of each row keeping its own.
        recyclerView.setRecycledViewPool(viewPool);
        mComAdapter = new ComAdapter();
        recyclerView.setAdapter(mComAdapter);
        // All durations are zero so comment list updates appear at once when rows are rebound.
        DefaultItemAnimator mItemAnimator = new DefaultItemAnimator();//关闭所有动画
        mItemAnimator.setAddDuration(0);
        mItemAnimator.setChangeDuration(0);
        mItemAnimator.setMoveDuration(0);
        mItemAnimator.setRemoveDuration(0);
        mItemAnimator.setSupportsChangeAnimations(false);//防止notifyItemChanged时item闪烁
        recyclerView.setItemAnimator(mItemAnimator);

        shareLayout = (LinearLayout) mView.findViewById(R.id.growth_item_share_layout);
        shareText = (TextView) mView.findViewById(R.id.growth_item_share_text);
        shareImage = (ImageView) mView.findViewById(R.id.growth_item_share_image);
        shareLayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                // Type 2 launches the host's web share and type 3 opens the local news detail page
                // with the share id as article id; type 4 also shows the share card, but no case
                // here handles its click.
                switch (mData.grow_up_type) {
                    case 2: {
                        HostImpl.getHostInterface(mGActivity).launchWebShare(mGActivity,mGActivity,mData.web_share_id);
                        break;
                    }
                    case 3: {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(mGActivity).uid + "&article_id=" + mData.web_share_id + "&type=0";
                        data.title = mGActivity.getString(R.string.information_detail);
                        WebViewActivity.webActivity(mGActivity,data);
                        break;
                    }
                }
            }
        });


        growthVideo = (GrowthVideo) mView.findViewById(R.id.growth_item_video);
        growthVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null)
                    return;
                // A locally cached video is played directly; without one the detail page is
                // opened, where the video is played.
                String localVideo = GrowthLocalVideoCache.getVideoLocalPath(mGActivity, mData);
                if (TextUtils.isEmpty(localVideo)) {
                    //进入详情页，播放
                    mGActivity.goDetail(mData);
                } else {
                    //直接播放视频
                    VideoPreviewActivity.play(mGActivity, localVideo, mData.getVideoUrl(), 0);
                }
            }
        });

        // Tapping anywhere else on the row opens the post detail.
        mView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData == null)
                    return;
                mGActivity.goDetail(mData);
            }
        });
    }

    /**
     * Post currently bound to the row, read by every click handler; mPosition is the list position
     * passed to the activity on long press.
     */
    private GrowthData mData;
    private int mPosition;

    /**
     * Null data is ignored and leaves the previous binding in place; otherwise the position is
     * always updated and the rest of the row is redrawn for the new data.
     */
    public void setData(GrowthData data, int position) {
        if (data == null)
            return;
        mPosition = position;
        BaseData myinfo = BaseData.getInstance(mGActivity);
        long myuid = myinfo.uid;
        // Rebinding the same post id, such as after a like or comment, skips the sender block
        // below and only refreshes the lower part of the row.
        boolean isNewData = mData == null || mData.id != data.id; //检查是否是新数据
        mData = data;
        if (isNewData) {
            // For the viewer's own posts the avatar and nickname come from the logged-in profile
            // rather than from the post.
            String imgthumbnail = mData.uid_send == myuid ? myinfo.img_thumbnail : mData.img_thumbnail;
            if (TextUtils.isEmpty(imgthumbnail)) {
                avatar.setImageDrawable(avatarD);
            } else {
                // On a cache hit the bitmap is shown at once; on a miss the placeholder is shown
                // and a download starts with this row as listener, and onCompleted checks the URL
                // before applying the result.
                final Bitmap bitmap = FileCacheForImage.getInstance(mGActivity).getBitmap(imgthumbnail);
                if (bitmap == null) {
                    avatar.setImageDrawable(avatarD);
                    FileCacheForImage.DownloadImage(imgthumbnail, avatar, this);
                } else {
                    avatar.setImageBitmap(bitmap);
                }
            }
            String nick_name = mData.uid_send == myuid ? myinfo.nick_name : mData.nick_name;
            nameText.setText(nick_name);
            // Chooses the media block: 0 shows the picture grid when there are thumbnails, 1 the
            // video view, 2 to 4 the share card, and any other value hides all three.
            switch (mData.grow_up_type) {
                case 0: {
                    growthVideo.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    if (mData.pic_thumbnail_s == null || mData.pic_thumbnail_s.isEmpty()) {
                        nImageView.setVisibility(View.GONE);
                    } else {
                        nImageView.setVisibility(View.VISIBLE);
                        nImageView.setGrowthData(mData);
                    }
                    break;
                }
                case 1: {
                    shareLayout.setVisibility(View.GONE);
                    nImageView.setVisibility(View.GONE);
                    growthVideo.setVisibility(View.VISIBLE);
                    growthVideo.setGrowthData(mData);
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    growthVideo.setVisibility(View.GONE);
                    nImageView.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.VISIBLE);
                    FileCacheForImage.setImageUrl(shareImage, mData.web_share_pic_url, shareD);
                    shareText.setText(mData.web_share_title);
                    break;
                }
                default: {
                    growthVideo.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    nImageView.setVisibility(View.GONE);
                }
            }
            if(TextUtils.isEmpty(mData.addr)){
                addrText.setVisibility(View.GONE);
            }else {
                addrText.setVisibility(View.VISIBLE);
                addrText.setText(mData.addr);
            }
            // The tag holds the post id whose mention text was last set up; a matching id skips
            // the work, and the async callback below reads the same tag to drop results for a post
            // that is no longer bound.
            Integer growthid = (Integer) aboutuid.getTag();
            if (growthid == null || growthid != mData.id) {
                aboutuid.setTag(mData.id);
                aboutuid.setVisibility(View.GONE);
                if (mData.about_me_ids != null && mData.about_me_ids.size() > 0) {
                    // The sender sees the mentioned users by name, resolved in the background; any
                    // other viewer only sees a mentions-me label, and only if their uid is in the
                    // set.
                    if (mData.uid_send == myuid) {
                        final int fgrowthid = mData.id;
                        final Set<Long> uidsSet = mData.about_me_ids;
                        final TextView finalText = aboutuid;
                        // The database lookups run on DB_THREAD; the captured post id, set and
                        // view are used later on the main thread.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                // First pass builds a comma list of up to ten uids for the remark
                                // query; the set is non-empty here, so there is always a trailing
                                // comma to drop, e.g. {5, 9} gives "5,9".
                                StringBuilder sbuid = new StringBuilder();
                                int i = 0;
                                for (Long uid : uidsSet) {
                                    sbuid.append(uid).append(',');
                                    i++;
                                    if (i >= ABOUT_UID_SHOW_NUM)
                                        break;
                                }
                                sbuid.deleteCharAt(sbuid.length() - 1);
                                long myuid = BaseData.getInstance(mGActivity).uid;
                                LongSparseArray<String> remarksArray = new RelationDBImpl(mGActivity, myuid).getRemarksArray(sbuid);
                                sbuid.delete(0, sbuid.length());

                                // Second pass walks the same first ten uids and keeps only those
                                // without a remark, so nicknames are queried just for them.
                                i = 0;
                                for (Long uid : uidsSet) {
                                    String remarks = remarksArray.get(uid, null);
                                    if (remarks == null) {
                                        sbuid.append(uid).append(',');
                                    }
                                    i++;
                                    if (i >= ABOUT_UID_SHOW_NUM)
                                        break;
                                }
                                LongSparseArray<String> nickNameArray = null;
                                // The nickname query is skipped when every uid already has a
                                // remark, and nickNameArray then stays null.
                                if (sbuid.length() > 0) {
                                    sbuid.deleteCharAt(sbuid.length() - 1);
                                    PersonDBImpl personDB = new PersonDBImpl(mGActivity);
                                    nickNameArray = personDB.getNicknamesArray(sbuid);
                                    sbuid.delete(0, sbuid.length());
                                }

                                // Third pass writes the prefix and, for each of the first ten
                                // uids, the remark, else the nickname, else the raw uid, each
                                // followed by a full-width comma; i is incremented before the
                                // check, so the eleventh uid stops the loop and the same ten uids
                                // are used as in the earlier passes.
                                sbuid.append(mGActivity.getString(R.string.str_mentions_m));
                                i = 0;
                                for (Long uid : uidsSet) {
                                    i++;
                                    if (i > ABOUT_UID_SHOW_NUM)
                                        break;
                                    String remarks = remarksArray.get(uid, null);
                                    if (!TextUtils.isEmpty(remarks)) {
                                        sbuid.append(remarks).append('，');
                                        continue;
                                    }
                                    if (nickNameArray != null) {
                                        String nickname = nickNameArray.get(uid, null);
                                        if (!TextUtils.isEmpty(nickname)) {
                                            sbuid.append(nickname).append('，');
                                            continue;
                                        }
                                    }
                                    sbuid.append(uid).append('，');
                                }
                                sbuid.deleteCharAt(sbuid.length() - 1);

                                // With more mentions than the limit the total is appended; for 13
                                // mentions, ten names are followed by the count string formatted
                                // with 13.
                                if (uidsSet.size() > ABOUT_UID_SHOW_NUM) {
                                    sbuid.append(mGActivity.getString(R.string.so_person_count, uidsSet.size()));
                                }
                                // The text is applied on the main thread, and only when the view's
                                // tag still holds the post id captured before the query.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Integer tagid = (Integer) finalText.getTag();
                                        if (tagid != null && tagid == fgrowthid) {
                                            finalText.setVisibility(View.VISIBLE);
                                            finalText.setText(sbuid);
                                        }
                                    }
                                });
                            }
                        });
                    } else if (mData.about_me_ids.contains(myuid)) {
                        // A viewer who is not the sender but is among the mentioned uids sees the
                        // mentions-me label.
                        aboutuid.setVisibility(View.VISIBLE);
                        aboutuid.setText(R.string.str_mentions_me);
                    }
                }
            }
            // The delete link is only shown on the viewer's own posts, matching the check in its
            // click handler.
            deleteText.setVisibility(myuid == mData.uid_send ? View.VISIBLE : View.GONE);
            if (mData.uid_send == myuid) {
                // On the sender's own posts, is_all 2 shows the partial-visibility label and 3 the
                // only-myself label; other values and other viewers' posts hide it.
                switch (mData.is_all) {
                    case 2: {
                        partText.setVisibility(View.VISIBLE);
                        partText.setText(R.string.see_in_part);
                        break;
                    }
                    case 3: {
                        partText.setVisibility(View.VISIBLE);
                        partText.setText(R.string.see_only_myself);
                        break;
                    }
                    default:
                        partText.setVisibility(View.GONE);
                }
            } else {
                partText.setVisibility(View.GONE);
            }
        }

        //处理文本内容
        final String contentstr;
        // Media types 0 to 4 take their text from context; any other type falls back to
        // old_version_context.
        switch (mData.grow_up_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                contentstr = mData.context;
                break;
            default:
                contentstr = mData.old_version_context;
        }
        if (TextUtils.isEmpty(contentstr)) {
            if (contentText.getVisibility() != View.GONE) {
                contentText.setVisibility(View.GONE);
            }
            if (contentOpen.getVisibility() != View.GONE) {
                contentOpen.setVisibility(View.GONE);
            }
        } else {
            if (contentText.getVisibility() != View.VISIBLE) {
                contentText.setVisibility(View.VISIBLE);
            }
            // The length is taken from the converted expression text, not the raw string, so the
            // limit and the cut point apply to what is displayed.
            final CharSequence content = CommonUtilsManager.getExpressionString(contentstr, contentText);
            int contentLen = content == null ? 0 : content.length();
            // Clears the highlight left by a content long press when the row is rebound.
            contentText.setBackgroundColor(Color.TRANSPARENT);
            // For example 250 displayed characters: collapsed shows the first 200 with the
            // read-whole label, expanded shows all 250 with the retract label; exactly 200 is
            // shown in full with no toggle.
            if (contentLen > CONTENT_SHOW_NUM) {
                if (contentOpen.getVisibility() != View.VISIBLE) {
                    contentOpen.setVisibility(View.VISIBLE);
                }
                if (mGActivity.ContentOpenGrowthIds.contains(mData.id)) {
                    contentText.setText(content);
                    contentOpen.setText(R.string.str_retract);
                } else {
                    contentText.setText(content.subSequence(0, CONTENT_SHOW_NUM));
                    contentOpen.setText(R.string.str_read_whole);
                }
            } else {
                if (contentOpen.getVisibility() != View.GONE) {
                    contentOpen.setVisibility(View.GONE);
                }
                contentText.setText(content);
            }
        }
        // A zero gift count hides the gift block; otherwise the count is formatted into the
        // resource string.
        if (mData.giftCount == 0) {
            if (giftLayout.getVisibility() != View.GONE) {
                giftLayout.setVisibility(View.GONE);
            }
        } else {
            if (giftLayout.getVisibility() != View.VISIBLE) {
                giftLayout.setVisibility(View.VISIBLE);
            }
            String giftCs = mGActivity.getString(R.string.reward_received_witch_count,mData.giftCount);
            if (mData.uid_send == myuid) {
                SpannableStringBuilder mStringBuilder = new SpannableStringBuilder(giftCs);
                // For the sender, the part from the first opening parenthesis to the end is drawn
                // in orange.
                mStringBuilder.setSpan(new ForegroundColorSpan(0xFFFFA500), giftCs.indexOf("("), mStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftCount.setText(mStringBuilder);
            } else {
                giftCount.setText(giftCs);
            }
            // The extra gift label follows gift_status: shown for any nonzero value, hidden for
            // zero.
            if(mData.gift_status != 0)
            {
                giftMyself.setVisibility(View.VISIBLE);
            }else {
                giftMyself.setVisibility(View.GONE);
            }
        }
        dateText.setText(GrowthDateUtils.getGrowthListDateString(mGActivity, mData.create_time));
        boolean haveZan = mData.amazingDatas != null && mData.amazingDatas.size() > 0;
        boolean haveComment = mData.commentDatas != null && mData.commentDatas.size() > 0;
        // The likes-and-comments container shows when either part exists, and the divider line
        // between them only when both do.
        if (haveZan || haveComment) {//只要有评论或点赞，就显示这个布局
            if (zancommentLayout.getVisibility() != View.VISIBLE) {
                zancommentLayout.setVisibility(View.VISIBLE);
            }
            if(haveZan && haveComment)
            {
                if (line.getVisibility() != View.VISIBLE) {
                    line.setVisibility(View.VISIBLE);
                }
            }else {
                if (line.getVisibility() != View.GONE) {
                    line.setVisibility(View.GONE);
                }
            }
        } else {
            if (zancommentLayout.getVisibility() != View.GONE) {
                zancommentLayout.setVisibility(View.GONE);
            }
        }
        if (haveZan) {//有点赞才显示点赞布局
            if (zanLayout.getVisibility() != View.VISIBLE) {
                zanLayout.setVisibility(View.VISIBLE);
            }
            //处理赞
            //防止重复填充
            ZanSign zansign = (ZanSign) likeNameText.getTag();
            // The tag records which post object and like count were last rendered; the names are
            // rebuilt only when the post object is a different instance or the count has changed.
            int zancount = mData.amazingDatas.size();
            if (zansign == null || zansign.data != mData || zansign.zanCount != zancount) {
                SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                zansign = new ZanSign();
                zansign.data = mData;
                zansign.zanCount = zancount;
                likeNameText.setTag(zansign);
                int spanStart = 0;
                int nameCount = 0;
                // Looks at no more than the first eight likers; entries without a nickname are
                // skipped but still use up one of the eight. Each name gets its own clickable
                // span, and spanStart moves past the name plus its comma.
                for (int i = 0; i < zancount && i < AMAZE_SHOW_NUM; i++) {
                    final AmazingData amazingData = mData.amazingDatas.get(i);
                    if (!TextUtils.isEmpty(amazingData.nick_name)) {
                        nameBuilder.append(amazingData.nick_name).append('，');
                        nameBuilder.setSpan(new GrowthNameClickableSpan(mGActivity, amazingData.uid, zan_user_color), spanStart, spanStart + amazingData.nick_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanStart += amazingData.nick_name.length() + 1;
                        nameCount++;
                    }
                }
                // Dropping the trailing comma and decrementing spanStart makes spanStart equal the
                // text length. If fewer names were written than there are likers, the total is
                // appended and that tail is colored; e.g. 10 likers with 8 names gives eight names
                // followed by the count string formatted with 10.
                if (nameBuilder.length() > 0) {
                    nameBuilder.delete(nameBuilder.length() - 1, nameBuilder.length());
                    spanStart--;
                    if (nameCount != zancount) {
                        nameBuilder.append(mGActivity.getString(R.string.so_person_count_zan, zancount));
                    }
                    if (spanStart != nameBuilder.length())
                        nameBuilder.setSpan(new ForegroundColorSpan(zan_user_color), spanStart, nameBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Also runs when no liker had a nickname, which clears names left over from an
                // earlier post.
                likeNameText.setText(nameBuilder);
            }
        } else {
            if (zanLayout.getVisibility() != View.GONE) {
                zanLayout.setVisibility(View.GONE);
            }
        }
        // The comment list is shown only when there are comments, but the adapter below is updated
        // on every bind, with null giving an empty list.
        if (haveComment) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        //更新评论列表
        mComAdapter.update(mData.commentDatas);
    }

    /**
     * Value stored as the like text's tag to tell whether the like names need rebuilding.
     */
    private static class ZanSign {
        GrowthData data;
        int zanCount;
    }

    //防止异步时，滑动导致头像混乱
    @Override
    public void onCompleted(View v, Bitmap mBitmap, String imgUrl, String tag) {
        // The row may have been rebound while the download ran, so the bitmap is applied only if
        // its URL equals the avatar URL of the post bound now, worked out the same way as in
        // setData.
        if (mData == null)
            return;
        BaseData myinfo = BaseData.getInstance(mGActivity);
        String imgthumbnail = mData.uid_send == myinfo.uid ? myinfo.img_thumbnail : mData.img_thumbnail;
        if (imgUrl.equals(imgthumbnail)) {
            ((ImageView) v).setImageBitmap(mBitmap);
        }
    }

    /**
     * Start and failure need no action; on failure the placeholder set in setData stays in place.
     */
    @Override
    public void onStarted(View v, String imgUrl) {

    }

    @Override
    public void onFailed(View v, String imgUrl) {

    }

    /**
     * Placeholders for the avatar and share image, assigned in initView.
     */
    private Drawable avatarD = null;
    private Drawable shareD = null;

    /**
     * Comment row holder whose view is created in code rather than inflated; it keeps the bound
     * CommentData so the click and long-press handlers act on the current comment.
     */
    private class ComHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        ComHolder() {
            super(new CommentTextView(mGActivity));
            textView = (CommentTextView) itemView;
            Resources resources = mGActivity.getResources();
            textView.setTextColor(resources.getColor(R.color.growth_black_text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_for_growth_content));
            textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
            textView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Tapping one's own comment opens the delete panel; tapping anyone else's
                    // opens the reply panel for that comment.
                    if (commentData.comment_uid == BaseData.getInstance(mGActivity).uid) {
                        mGActivity.growthCommentDel.show(mData, commentData);
                    } else {
                        mGActivity.growthCommentPanel.show(mData, commentData);
                    }
                }
            });
            textView.setOnLongClickListener(this);
        }

        CommentTextView textView;
        CommentData commentData;

        /**
         * The background is reset on every bind to clear a long-press highlight, but the text is
         * rebuilt only when a different CommentData instance is bound.
         */
        void setData(CommentData data) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            if (commentData == data)
                return;
            commentData = data;
            // Text layout is nickname, then, for replies, the reply word and second nickname, then
            // a full-width colon and the comment. E.g. nickname "Ann" (3 chars), reply word of
            // length r and "Bo" (2 chars) put the second name span at 3 + r to 5 + r.
            SpannableStringBuilder commentBuilder = new SpannableStringBuilder();

            if (!TextUtils.isEmpty(data.nick_name)) {
                commentBuilder.append(data.nick_name);
            }

            int builderLen = commentBuilder.length();
            if (builderLen > 0) {
                commentBuilder.setSpan(new GrowthNameClickableSpan(mGActivity, data.comment_uid), 0, builderLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int builderTmpLen = 0;
            int builderLen2 = 0;
            // A nonzero uid2 marks a reply to another user; builderTmpLen and builderLen2 record
            // the lengths needed to place the second name's span.
            if (data.uid2 != 0) {
                String replys = mGActivity.getString(R.string.str_reply);
                builderTmpLen = replys.length();
                commentBuilder.append(replys);
                if (!TextUtils.isEmpty(data.nick_name2)) {
                    commentBuilder.append(data.nick_name2);
                    builderLen2 = data.nick_name2.length();
                }
            }
            commentBuilder.append('：');

            final CharSequence comment = CommonUtilsManager.getExpressionString(data.comment, textView);
            if (!TextUtils.isEmpty(comment)) {
                commentBuilder.append(comment);
            }
            // The second clickable name is added only when a second nickname was actually
            // appended.
            if (data.uid2 != 0 && builderLen2 > 0) {
                GrowthNameClickableSpan clickableSpan = new GrowthNameClickableSpan(mGActivity, data.uid2);
                commentBuilder.setSpan(clickableSpan, builderLen + builderTmpLen, builderLen + builderTmpLen + builderLen2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(commentBuilder);//设置文本
        }

        /**
         * Long press highlights the comment, reports the row position to the activity and posts
         * the popup; the post sender or the comment author gets showTextPopTwo with a
         * CommentObject for this post and comment, while anyone else gets showTextPopOne with the
         * text alone.
         */
        @Override
        public boolean onLongClick(View v) {
            textView.setBackgroundColor(comment_select_bg);
            mGActivity.checkCommentForMenu(textView, mPosition);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    long myuid = BaseData.getInstance(mGActivity).uid;
                    if (mData.uid_send == myuid || commentData.comment_uid == myuid) {
                        mGActivity.showTextPopTwo(textView, commentData.comment, new GrowthRequestUtils.CommentObject(mData, commentData));
                    } else {
                        mGActivity.showTextPopOne(textView, commentData.comment);
                    }
                }
            });
            return true;
        }
    }

    /**
     * Adapter over its own list of comments, which update replaces in full.
     */
    private class ComAdapter extends RecyclerView.Adapter<ComHolder> {
        /**
         * update clears and refills this list, so the caller's list is not held, only its
         * elements.
         */
        private final List<CommentData> commentDatas = new ArrayList<>();

        @Override
        public ComHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ComHolder();
        }

        @Override
        public void onBindViewHolder(ComHolder holder, int position) {
            holder.setData(commentDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return commentDatas.size();
        }

        /**
         * After replacing the contents, the notifications are derived from the old and new counts:
         * old 5 and new 3 change 0 to 2 and remove 2 rows at 3; old 3 and new 5 insert 2 rows at 3
         * and change the first 3; equal counts change all rows, since every position may now hold
         * a different comment.
         */
        void update(List<CommentData> commentDatas) {
            int oldCount = getItemCount();
            this.commentDatas.clear();

            if (commentDatas != null && commentDatas.size() > 0) {
                //仅显示后10条
                int size = commentDatas.size();
                if (size > COMMENT_SHOW_NUM) {
                    // With 14 comments, subList(4, 14) keeps the newest ten.
                    this.commentDatas.addAll(commentDatas.subList(size - COMMENT_SHOW_NUM, size));
                } else {
                    this.commentDatas.addAll(commentDatas);
                }
            }
            int newCount = getItemCount();
            if (oldCount == 0) {//更新前没有数据，则直接添加
                if (newCount > 0) {
                    notifyItemRangeInserted(0, newCount);
                }
            } else {
                if (newCount == 0) {//现在没有数据，则删除
                    notifyItemRangeRemoved(0, oldCount);
                } else if (oldCount > newCount) {
                    notifyItemRangeChanged(0, newCount);
                    notifyItemRangeRemoved(newCount, oldCount - newCount);
                } else if (oldCount < newCount) {
                    notifyItemRangeInserted(oldCount, newCount - oldCount);
                    notifyItemRangeChanged(0, oldCount);
                } else {
                    notifyItemRangeChanged(0, oldCount);
                }
            }
        }
    }
}

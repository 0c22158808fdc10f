/*
 * Shows album photos passed in by the launching intent in a swipeable full-screen pager, with a
 * title of relative upload time and position, a description, like, comment and gift counts, and a
 * bottom menu of photo actions. Each page is an ImageDetailFragment that shows a loading
 * animation, then a thumbnail if one arrives first, then the full image. Network actions go out as
 * TCP requests with main command 23 and a sub-command, and replies reach photo_listener, which
 * routes them by sub-command in operationFunForClass to update the list entry and the views.
 * mEntity is the photo the menu acts on; it is loaded from the local database in onResume, taken
 * from the list on each page change and replaced by the server's detail reply. Replies that change
 * a photo find its list entry through mPager.getCurrentItem(), so they act on whichever page is
 * current when the reply arrives.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.popup.AlbumDetailForPicturesCommentPanel;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatDateUtils;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Serves as both the pager's page-change listener, so onPageSelected refreshes the bar for each
 * new page, and the operate dialog's listener, so menu taps arrive in OnClick(int).
 */
public class Album_activity_photoPreview extends BaseActivity implements ViewPager.OnPageChangeListener, OperateDialog.OnOperateListener {

    /**
     * Despite the key's name, this extra carries a serialized ArrayList of Album_entity_PhotoInfo,
     * not a list of URL strings; each page takes its image address from an entry's url field.
     */
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    /**
     * Index of the page to show first; getIntentData defaults it to 0 when the extra is absent.
     */
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";

    private ImagePagerAdapter mAdapter;
    private PhotoViewPager mPager;
    private TextView mTitleText;
    /**
     * Holds the start index for loadPhotos and is then overwritten by each selected page; the
     * other methods read mPager.getCurrentItem() instead.
     */
    private int pagerPosition;
    private ImageView mMore;
    private TextView mZanCount;
    /**
     * Backs the adapter, so its order is the page order. Replies change entries in place, and a
     * delete or a missing-photo detail reply removes the current entry, after which the adapter is
     * notified so the pages match the list again.
     */
    private ArrayList<Album_entity_PhotoInfo> mPhotoLists;
    private View myDianZanLayout;
    private TextView mDianZanText;
    private TextView mDespText;
    private RelativeLayout photo_isIllegal_view;
    //底部栏按钮
    private ImageView mDianZanImg;
    private TextView mCommentCountText;
    private TextView mGiftCountText;
    /**
     * When false, initData returns at once and onPageSelected and refreshData skip their
     * visibility rules, so the description and the illegal-photo overlay keep the visibility they
     * had.
     */
    private boolean mIsPositionVisible = false;
    public static final String EXTRA_POSITION_VISIBLE = "extra_position_visible";
    /**
     * Album context handed to the AlbumUtils permission checks; its albumType, classId, identity
     * and targetUid are also copied into the detail screen's data and used for the menu's
     * tutor-picture item.
     */
    private IntentData_album_photoBrowseActivity intentData;
    private OperateDialog operateDialog;
    public static final String DESCRIBE_EXTRA = "describe_extra";
    /**
     * The photo that menu actions in OnClick and clickRight act on; both return early while it is
     * null.
     */
    Album_entity_PhotoInfo mEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData runs first because the adapter built in loadPhotos counts mPhotoLists;
        // loadPhotos runs before initData because initData indexes the list by the pager's current
        // item, and initView must precede initData, which writes into the views it finds.
        getIntentData();
        setContentView(R.layout.activity_photo_preview);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.preview_for_picture_title));
        }
        loadPhotos();
        initView();
        initData();
    }

    /**
     * Fills the title, description, counts and like state from the list entry at the current pager
     * position rather than from mEntity; it runs at start and after an entry is removed. When
     * mIsPositionVisible is false it returns before setting any text, so these views keep their
     * layout values until onPageSelected or refreshData writes them.
     */
    private void initData() {
        if (!mIsPositionVisible)
            return;
        Album_entity_PhotoInfo temp = mPhotoLists.get(mPager.getCurrentItem());
        mDespText.setVisibility(View.VISIBLE);
        // If any of the three permission checks fails, the viewer rules apply: the description is
        // hidden when it is flagged or empty, and an illegal photo gets a black overlay and loses
        // the More button. Otherwise the editor rules show the overlay only for an illegal photo
        // and show the description whenever it is not empty, even when flagged.
        if (!AlbumUtils.canEditPicture(this, intentData, temp.uploaderId) ||
            !AlbumUtils.getCanReproduce(this, intentData) || !AlbumUtils.getCanUploadPicture(this, intentData)) {
            if (temp.isDescriptionIllegal == 1)
                mDespText.setVisibility(View.GONE);
            else if (StringFormatUtil.isStringEmpty(temp.photoDescription))
                mDespText.setVisibility(View.GONE);
            else mDespText.setVisibility(View.VISIBLE);
            if (temp.isIllegal == 1) {
                photo_isIllegal_view.setVisibility(View.VISIBLE);
                photo_isIllegal_view.setBackgroundColor(Color.BLACK);
                mMore.setVisibility(View.GONE);
            } else {
                photo_isIllegal_view.setVisibility(View.GONE);
                mMore.setVisibility(View.VISIBLE);
            }
        } else {
            photo_isIllegal_view.setVisibility(temp.isIllegal == 1 ? View.VISIBLE : View.GONE);
            mDespText.setVisibility(TextUtils.isEmpty(temp.photoDescription) ? View.GONE : View.VISIBLE);
        }
        // A flagged description is replaced by the audit text in descriptionIllegalContent;
        // otherwise the photo's own description is shown.
        if (temp.isDescriptionIllegal == 1)
            mDespText.setText(temp.descriptionIllegalContent);
        else mDespText.setText(temp.photoDescription);

        mCommentCountText.setText(String.format(Locale.getDefault(), "%d ", temp.commentNum));
        mGiftCountText.setText(String.format(Locale.getDefault(), "%d ", temp.giftNum));

        // An unparsable upload time gives a null date, which is passed on as time 0. Example: with
        // the pager on index 2 of 5 photos, the title reads the relative time, a line break, then
        // "3/5".
        Date date = StringFormatUtil.getDate(temp.uploadTime);
        mTitleText.setText(String.format(Locale.getDefault(), "%s\n%d/%d",
                ChatDateUtils.getRelativeTime(this, date == null ? 0 : date.getTime()),
                mPager.getCurrentItem() + 1, mPhotoLists.size()));
        // Only hasAmazing equal to 1 shows the liked icon and the cancel label; any other value
        // shows the plain like state.
        if (temp.hasAmazing == 1) {
            mDianZanImg.setImageResource(R.drawable.album_27_2_likedown);
            mDianZanText.setText(R.string.str_cancel);
        } else {
            mDianZanText.setText(R.string.str_zan);
            mDianZanImg.setImageResource(R.drawable.album_27_1_like);
        }
        mZanCount.setText(String.valueOf(temp.praiseNum));
    }

    public void getIntentData() {
        // Unchecked cast of the serialized extra; the browse context is read from the extra keyed
        // "IntentData".
        mPhotoLists = (ArrayList<Album_entity_PhotoInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_URL_LIST);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mIsPositionVisible = getIntent().getBooleanExtra(EXTRA_POSITION_VISIBLE, false);
        intentData = (IntentData_album_photoBrowseActivity) getIntent().getSerializableExtra("IntentData");
    }

    private void initView() {
        mZanCount = (TextView) findViewById(R.id.id_photo_zan_count);
        mCommentCountText = (TextView) findViewById(R.id.id_photo_comment_count);
        mGiftCountText = (TextView) findViewById(R.id.id_photo_gift_count);
        myDianZanLayout = findViewById(R.id.id_my_photo_dianzan_layout);
        // The like handler casts this tag to boolean on every click, so it gets a starting value
        // here before any click can arrive.
        myDianZanLayout.setTag(false);
        mDianZanText = (TextView) findViewById(R.id.id_text_dianzan);
        mDespText = (TextView) findViewById(R.id.id_desp_text);
        mDianZanImg = (ImageView) findViewById(R.id.id_img_dianzan);
        mTitleText = (TextView) findViewById(R.id.preview_title_middle);
        mMore = (ImageView) findViewById(R.id.preview_title_right);
        // The ids wired to this listener here are the ones the switch in
        // getUnDoubleClickListener() handles.
        mMore.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.preview_title_left).setOnClickListener(mUnDoubleClickListener);
        photo_isIllegal_view = (RelativeLayout) findViewById(R.id.phpoto_isIllegal_view);
        findViewById(R.id.id_photo_detail).setOnClickListener(mUnDoubleClickListener);
        myDianZanLayout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.id_my_photo_pinglun_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.id_my_photo_gift_layout).setOnClickListener(mUnDoubleClickListener);
    }

    private void loadPhotos() {
        // The adapter reads mPhotoLists on demand, so the list must already be loaded when the
        // pager asks for its count.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (PhotoViewPager) findViewById(R.id.id_pager);
        mPager.setAdapter(mAdapter);
        // The page-change listener is added only after this call, so the start page never triggers
        // onPageSelected; mEntity stays null until onResume loads it with refreshEntity().
        mPager.setCurrentItem(pagerPosition);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Kept in step with the pager, though only loadPhotos reads it.
        pagerPosition = position;

        // The selected position indexes the list directly, because the adapter builds page N from
        // entry N.
        Album_entity_PhotoInfo temp = mPhotoLists.get(position);
        Date date = StringFormatUtil.getDate(temp.uploadTime);
        // Same title format as initData: relative upload time, a line break, then position over
        // total.
        mTitleText.setText(String.format(Locale.getDefault(), "%s\n%d/%d",
                ChatDateUtils.getRelativeTime(this, date == null ? 0 : date.getTime()),
                position + 1, mPhotoLists.size()));

        if (mIsPositionVisible) {
            // The viewer rules match initData's; in the editor branch the description shows
            // whenever it is not empty, and this branch does not touch the More button.
            if (!AlbumUtils.canEditPicture(this, intentData, temp.uploaderId) ||
                !AlbumUtils.getCanReproduce(this, intentData) || !AlbumUtils.getCanUploadPicture(this, intentData)) {
                if (temp.isDescriptionIllegal == 1)
                    mDespText.setVisibility(View.GONE);
                else if (StringFormatUtil.isStringEmpty(temp.photoDescription))
                    mDespText.setVisibility(View.GONE);
                else mDespText.setVisibility(View.VISIBLE);
                if (temp.isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                    photo_isIllegal_view.setBackgroundColor(Color.BLACK);
                    mMore.setVisibility(View.GONE);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                    mMore.setVisibility(View.VISIBLE);
                }
            } else {
                if (temp.isIllegal == 1) photo_isIllegal_view.setVisibility(View.VISIBLE);
                else photo_isIllegal_view.setVisibility(View.GONE);
                if (StringFormatUtil.isStringEmpty(temp.photoDescription))
                    mDespText.setVisibility(View.GONE);
                else mDespText.setVisibility(View.VISIBLE);
            }
        }
        // mEntity must be set before refreshData, which reads all of its fields; the detail
        // request that follows answers through sub-command 9 and overwrites these values if the
        // same photo is still current.
        mEntity = temp;
        refreshData();
        requestGetPhotoEntities();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Static nested fragment so the fragment manager can recreate it from its arguments alone; the
     * URL travels in the arguments bundle and is read back in onCreate. Each instance shows one
     * photo: loading animation, then thumbnail, then full image.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private ImageView thumbnailPhotoView;
        private PhotoView mPhotoView;
        /**
         * Loading animation for this page; stays null if decoding fails in onCreate.
         */
        private GifDrawable gifDrawable;
        private GifImageView gifImageView;
        /**
         * Container the animation view is added to in handleImageMessage.
         */
        private RelativeLayout layout;

        /**
         * Puts the URL in the arguments bundle instead of a field so it survives the state pager
         * adapter destroying and rebuilding the fragment.
         */
        public static ImageDetailFragment newInstance(String imageUrl) {
            final ImageDetailFragment f = new ImageDetailFragment();
            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, imageUrl);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
            try {
                // The loading animation is decoded from a drawable resource; on failure the error
                // is only printed and gifDrawable stays null, so handleImageMessage adds no
                // animation view.
                gifDrawable = new GifDrawable(getResources(), R.drawable.bottomloading);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Views are looked up here and kept in fields because handleImageMessage, run later
            // from onActivityCreated, needs them.
            final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
            layout = (RelativeLayout) v.findViewById(R.id.image_detail_layout);
            mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPhotoView.enable();
            //缩略图拓展
            thumbnailPhotoView = (ImageView) v.findViewById(R.id.image_detail_thumbnail_photo);
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return v;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts only here, after onCreateView has filled layout, mPhotoView and
            // thumbnailPhotoView.
            handleImageMessage(mImageUrl);
        }

        private void handleImageMessage(String urlString) {
            if (gifDrawable != null) {
                // Each call adds a fresh GifImageView filling the page layout; reset() restarts
                // the animation from its first frame before start().
                gifImageView = new GifImageView(getActivity());
                gifImageView.setImageDrawable(gifDrawable);
                gifDrawable.reset();
                gifDrawable.start();
                layout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Both image views start hidden so only the loading animation shows until a download
            // callback decides what to reveal.
            mPhotoView.setVisibility(View.GONE);
            //缩略图预加载
            thumbnailPhotoView.setVisibility(View.GONE);
            // No thumbnail is tried for a null URL, for one that already contains "thumbnail_", or
            // for one containing "avatar".
            if (urlString == null || urlString.contains("thumbnail_") || urlString.contains("avatar")) {
                thumbnailPhotoView.setVisibility(View.GONE);
            } else {
                if (urlString.lastIndexOf('/') >= 0) {
                    // The thumbnail URL inserts "thumbnail_" after the last slash, e.g.
                    // "dir/photo.jpg" becomes "dir/thumbnail_photo.jpg"; a URL with no slash gets
                    // no thumbnail.
                    String thumbnailUrl = urlString.substring(0, urlString.lastIndexOf('/') + 1) + "thumbnail_" + urlString.substring(urlString.lastIndexOf('/') + 1);
                    FileCacheForImage.DownloadImage(thumbnailUrl, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onCompleted(View view, Bitmap bitmap, String url, String from) {
                            // The thumbnail is revealed only while the full image is still hidden,
                            // so a thumbnail that arrives after the full image cannot cover it.
                            if (mPhotoView.getVisibility() == View.GONE) {
                                if (view instanceof ImageView)
                                    ((ImageView) view).setImageBitmap(bitmap);
                                thumbnailPhotoView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStarted(View view, String url) {

                        }

                        @Override
                        public void onFailed(View view, String url) {
                        }
                    });
                } else thumbnailPhotoView.setVisibility(View.GONE);
            }

            // The full image is requested right after the thumbnail; whichever finishes first is
            // shown first, and the full image replaces the thumbnail when it completes.
            FileCacheForImage.DownloadImage(urlString, mPhotoView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {

                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String url, String from) {
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);

                    // Completion hides the animation and the thumbnail, then shows the full
                    // bitmap.
                    thumbnailPhotoView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    mPhotoView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(View view, String url) {
                    // On failure the animation stops; a thumbnail already showing stays as the
                    // page's image, otherwise the empty PhotoView is made visible.
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    //载入原图失败时
                    if (thumbnailPhotoView.getVisibility() == View.VISIBLE)
                        return;
                    mPhotoView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Inner, not static, so it reads the activity's current mPhotoLists every time the pager asks
     * for a count or a page.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells the pager that no existing page is still valid, so
            // notifyDataSetChanged destroys and rebuilds every page; this is what lets removals
            // and entry replacements show on screen.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only the entry's url; the other fields stay in the activity.
            return ImageDetailFragment.newInstance(mPhotoLists.get(position).url);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mPhotoLists == null ? 0 : mPhotoLists.size();
        }
    }

    //线程监听返回
    onTcpListener photo_listener = new onTcpListener() {
        @Override
        public void onResult(Context onContext, TcpResult result) {
            // Shared reply handler for photo requests: a failed result shows its content as a
            // message, a successful one goes to operationFun for routing by command.
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
            } else {
                operationFun(result);
            }
        }

    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Returns a new listener on each call; every case except back does nothing when the list
        // is empty.
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.preview_title_left:
                        finish();
                        break;
                    case R.id.preview_title_right:
                        if (mPhotoLists.size() > 0) {
                            clickRight();
                        }
                        break;
                    case R.id.id_my_photo_dianzan_layout://点赞
                        if (mPhotoLists.size() > 0) {
                            // The tag flips on every click, false to true and back, and both
                            // branches send the same request: hasAmazing 1 sends a cancel
                            // (sub-command 15), 0 sends a like (sub-command 14), any other value
                            // sends nothing. The icon and count change only when the reply
                            // arrives.
                            if (!((boolean) myDianZanLayout.getTag())) {
                                if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1) {
                                    //"取消赞"
                                    amazePhotoCancle(mPhotoLists.get(mPager.getCurrentItem()).id);
                                } else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
                                    //点赞
                                    amazePhotoAdd(mPhotoLists.get(mPager.getCurrentItem()).id);
                                }
                                myDianZanLayout.setTag(true);
                            } else {
                                if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1) {//"取消赞"
                                    amazePhotoCancle(mPhotoLists.get(mPager.getCurrentItem()).id);
                                } else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
                                    //点赞
                                    amazePhotoAdd(mPhotoLists.get(mPager.getCurrentItem()).id);
                                }
                                myDianZanLayout.setTag(false);
                            }
                        }
                        break;
                    case R.id.id_my_photo_pinglun_layout:
                        if (mPhotoLists.size() > 0) {
                            View.OnClickListener l = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int id = v.getId();
                                    // Only the send button acts; empty text is ignored and leaves
                                    // the panel open, otherwise the comment goes to the photo
                                    // current at send time and the panel closes.
                                    if (id == R.id.popwindow_growth_detail_for_pictures_comment_send) {
                                        String content = operComment.getCommentContent();
                                        if (TextUtils.isEmpty(content))
                                            return;
                                        commentPhoto(content, mPhotoLists.get(mPager.getCurrentItem()).id);
                                        operComment.dismiss();
                                    }
                                }
                            };
                            // A new panel is built on each click and stored in operComment, which
                            // the send listener reads.
                            operComment = new AlbumDetailForPicturesCommentPanel(Album_activity_photoPreview.this, l);
                            operComment.show(mZanCount);
                        }
                        break;
                    case R.id.id_my_photo_gift_layout://礼物
                        if (mPhotoLists.size() > 0) {
                            // If the current user uploaded the photo, the gift button opens their
                            // own gift page with a mall shortcut on the right; otherwise it opens
                            // the product list with this photo's uploader as receiver. Both URLs
                            // carry from_type 5 and the photo id.
                            if (mPhotoLists.get(mPager.getCurrentItem()).uploaderId == BaseData.getInstance(Album_activity_photoPreview.this).uid) {//打开我的礼物
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid +
                                        "&from_type=" + 5 + "&original_id=" + mPhotoLists.get(mPager.getCurrentItem()).id + "&type=0";
                                intentData.title = getString(R.string.str_my_gift);
                                RightOper rightOper = new RightOper();
                                rightOper.rightTitle = getString(R.string.app_module_mall);
                                rightOper.nextTitle = getString(R.string.app_module_mall);
                                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&defaultsel=1&type=" + 0;
                                rightOper.rightOperType = 1;
                                intentData.rights.add(rightOper);
                                WebViewActivity.webActivity(Album_activity_photoPreview.this, intentData);
                            } else {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                // The uploader name is URI-encoded so spaces or ampersands in it
                                // cannot break the query string; for example "a b" becomes
                                // "a%20b".
                                intentData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid +
                                        "&from_type=" + 5 + "&original_id=" + mPhotoLists.get(mPager.getCurrentItem()).id + "&receive_uids=" + mPhotoLists.get(mPager.getCurrentItem()).uploaderId +
                                        "&receive_names=" + Uri.encode(mPhotoLists.get(mPager.getCurrentItem()).uploaderName) + "&type=" + 0;

                                intentData.title = getString(R.string.app_module_mall);
                                RightOper rightOper = new RightOper();
                                rightOper.rightTitle = getString(R.string.str_my_order);
                                rightOper.nextTitle = rightOper.rightTitle;
                                rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&type=" + 0;
                                rightOper.rightOperType = 1;
                                intentData.rights.add(rightOper);
                                WebViewActivity.webActivity(Album_activity_photoPreview.this, intentData);
                            }
                        }
                        break;
                    case R.id.id_photo_detail:
                        if (mPhotoLists.size() > 0) {
                            // The detail screen gets the current photo id plus the album type,
                            // class id and identity copied from the browse context, with
                            // fromDetailList set to true.
                            IntentData_album_photoDetailActivity temp = new IntentData_album_photoDetailActivity();
                            temp.photoId = mPhotoLists.get(mPager.getCurrentItem()).id;
                            temp.fromDetailList = true;
                            temp.albumType = intentData.albumType;
                            temp.classId = intentData.classId;
                            temp.identity = intentData.identity;
                            Intent intent = new Intent(Album_activity_photoPreview.this, Album_activity_photoDetail.class);
                            intent.putExtra("IntentData", temp);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * clickRight calls this before every show, so the dialog exists before its item visibility is
     * set.
     */
    private void checkDialog() {
        if (operateDialog == null) {
            // The order of these titles fixes the item positions used by OnClick and by the
            // setVisibility indices in clickRight(). Reordering them changes which action each
            // item runs.
            String[] titles = new String[]{
                    getString(R.string.edit_description),
                    getString(R.string.reprint_photo),
                    getString(R.string.set_as_cover),
                    getString(R.string.set_as_tutor_picture),
                    getString(R.string.str_tip_off),
                    getString(R.string.str_delete)
            };
            // The dialog is created once and reused; clickRight() sets item visibility again on
            // every opening.
            operateDialog = mHostInterface.getBottomOperateDialog(this, titles);
            // Menu taps come back to this activity's OnClick(int), with the item index as
            // position.
            operateDialog.setOnClickListener(this);
        }
    }

    /**
     * Position is the index into the titles built in checkDialog: 0 edit description, 1 reprint, 2
     * set cover, 3 tutor picture, 4 report, 5 delete. Nothing happens while mEntity is null.
     */
    @Override
    public void OnClick(int position) {
        if (mEntity == null) return;
        switch (position) {
            case 0:
                Intent intent = new Intent(this, Album_activity_editPhotoDescription.class);
                intent.putExtra("photoId", mEntity.id);
                // When StringFormatUtil reports the description as empty, an empty string is
                // passed instead.
                intent.putExtra(DESCRIBE_EXTRA, StringFormatUtil.isStringEmpty(mEntity.photoDescription) ? "" : mEntity.photoDescription);
                startActivity(intent);
                break;
            case 1:
                // Reprint opens the album browser in reprint mode for the current user's albums of
                // type 0, with this photo's id as the only entry in reproduceIds and its own album
                // as the source; Utility.PAGE is set to true just before the launch.
                IntentData_album_albumBrowseActivity temp = new IntentData_album_albumBrowseActivity();
                temp.albumType = 0;
                temp.resourseAlbumId = mEntity.albumId;
                temp.targetUid = BaseData.getInstance(this).uid;
                temp.isReproduce = true;
                temp.reproduceIds.add(mEntity.id);
                Utility.PAGE = true;
                intent = new Intent(this, Album_activity_albumBrowse.class);
                intent.putExtra("IntentData", temp);
                startActivity(intent);
                break;
            case 2:
                setingCover(mEntity.id);
                break;
            case 3:
                setingFamilyEducationCover(mEntity.id);
                break;
            case 4:
                intent = new Intent(this, AlbumTipsOffActivity.class);
                intent.putExtra("photoId", mEntity.id);
                startActivity(intent);
                break;
            case 5:
                // Deletion is sent only after the user confirms; the confirm listener reads
                // mEntity.id at that moment.
                CommonDialog.Build(this).setTitle(getString(R.string.tips_sure_delete_the_photo))
                        .setMessage(getString(R.string.tips_delete_show_msg)).setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePhoto(mEntity.id);
                    }
                }).showconfirm();
                break;
        }

    }

    private void clickRight() {
        // Returns before building the dialog while mEntity is null, so the menu never opens
        // without a photo to act on.
        if (mEntity == null) return;
        checkDialog();
        operateDialog.show(this);
        // Each item's visibility is recomputed on every opening because one dialog serves all
        // pages: edit by upload rights, reprint and set-cover only for legal photos (cover also
        // needs edit rights), tutor picture only in album type 2 owned by the current user, report
        // and delete by their own checks.
        boolean isView = AlbumUtils.getCanUploadPhoto(this, intentData, mEntity.uploaderId);
        operateDialog.setVisibility(0, isView ? View.VISIBLE : View.GONE);
        operateDialog.setVisibility(1, mEntity.isIllegal == 0 ? View.VISIBLE : View.GONE);
        isView = mEntity.isIllegal == 0 && AlbumUtils.getEditPicture(this, intentData);
        operateDialog.setVisibility(2, isView ? View.VISIBLE : View.GONE);
        isView = intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid;
        operateDialog.setVisibility(3, isView ? View.VISIBLE : View.GONE);
        isView = AlbumUtils.getReportPicture(this, intentData, mEntity.uploaderId);
        operateDialog.setVisibility(4, isView ? View.VISIBLE : View.GONE);
        isView = AlbumUtils.getCanDeletePicture(this, intentData, mEntity.uploaderId);
        operateDialog.setVisibility(5, isView ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels the like with sub-command 15, handled by the case 15 branch. If building the JSON
     * throws, the error is printed and no request is sent.
     */
    private void amazePhotoCancle(int i) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", i);
            mHostInterface.startTcp(this, 23, 15, json.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Likes the photo with sub-command 14; the reply updates the list entry at the current page in
     * the case 14 branch.
     */
    private void amazePhotoAdd(int i) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", i);
            mHostInterface.startTcp(this, 23, 14, json.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a top-level comment, with 0 as the reply-to user and as the parent comment id, via
     * sub-command 12, whose reply raises the local comment count.
     */
    private void commentPhoto(String comment, int i) {
        try {
            JSONObject json = new JSONObject();
            json.put("comment_uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", i);
            json.put("comment_context", comment);
            json.put("comment_uid_to", 0);
            json.put("par_comment_id", 0);
            mHostInterface.startTcp(this, 23, 12, json.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the photo as cover with type 0 via sub-command 11; the reply content is read as an
     * integer, 1 meaning success.
     */
    private void setingCover(int photoId) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            json.put("album_photo_id", photoId);
            json.put("type", 0);
            mHostInterface.startTcp(Album_activity_photoPreview.this, 23, 11, json.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the tutor picture via sub-command 23; its reply is JSON with a "res" field, 1 meaning
     * success.
     */
    private void setingFamilyEducationCover(int photoId) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            json.put("album_photo_id", photoId);
            mHostInterface.startTcp(Album_activity_photoPreview.this, 23, 23, json.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the current photo's details with sub-command 9. The id is captured when
     * sent, and the reply is forwarded only if the list is not empty and the current page still
     * holds that id; e.g. a request for id 7 whose reply lands after the user swiped to id 9 is
     * dropped.
     */
    private void requestGetPhotoEntities() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            final int photoId = mPhotoLists.get(mPager.getCurrentItem()).id;
            json.put("album_photo_id", photoId);
            mHostInterface.startTcp(Album_activity_photoPreview.this, 23, 9, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context onContext, TcpResult result) {
                    if (!mPhotoLists.isEmpty() && mPhotoLists.get(mPager.getCurrentItem()).id == photoId)
                        photo_listener.onResult(onContext, result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one photo via sub-command 7, sending its id under "ids"; this call takes the host
     * interface from HostImpl instead of the inherited field.
     */
    private void deletePhoto(int photoId) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("ids", photoId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 7, json.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only replies with main command 23 are routed; any other main command is ignored.
     */
    private void operationFun(TcpResult result) {
        if (result.getMaincommond() == 23) operationFunForClass(result);
    }

    /**
     * Dispatch on sub-command: 11 cover, 23 tutor picture, 7 delete, 12 comment, 14 like, 15
     * cancel like, 9 detail; other sub-commands have no effect.
     */
    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 11: //设置封面
                try {
                    // Integer.valueOf throws on non-numeric content; the catch only prints, so no
                    // message is shown then.
                    if (Integer.valueOf(result.getContent()) == 1) {
                        showMessage(R.string.tips_set_as_cover_success);
                    } else {
                        toastFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23://设置辅导图
                try {
                    if (new JSONObject(result.getContent()).optInt("res") == 1) {
                        showMessage(R.string.tips_tutor_picture_set_success);
                    } else {
                        toastFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // The delete reply is JSON whose "result" is 0 for failure, 1 for success and
                    // 2 for a missing album; any other value shows nothing.
                    switch (new JSONObject(result.getContent()).getInt("result")) {
                        case 0:
                            toastDeleteFail();
                            break;
                        case 1:
                            toastDeleteSuccess();
                            // The reply's extend object, when present, is removed from the local
                            // database.
                            Album_entity_PhotoInfo photoInfo = (Album_entity_PhotoInfo) result.getExtend();
                            if (photoInfo != null)
                                AlbumDBDataCenter.removeLocalPhotoEntity(this, photoInfo);
                            // After removing the current entry, the pager keeps the same index
                            // unless it fell off the end. Example: with three photos, deleting
                            // index 2 leaves two, the index equals the size, so index 1 is shown;
                            // deleting index 0 keeps index 0, now the former second photo. An
                            // emptied list closes the screen.
                            int index = mPager.getCurrentItem();
                            mPhotoLists.remove(index);
                            if (mPhotoLists.size() <= 0) {
                                finish();
                                return;
                            }
                            mAdapter.notifyDataSetChanged();
                            // The adapter is set again so the pager rebuilds from the shortened
                            // list before the new position is selected; mEntity is then taken from
                            // the list and initData refreshes the bar.
                            mPager.setAdapter(mAdapter);
                            mPager.setCurrentItem(index == mPhotoLists.size() ? index - 1 : index);
                            mEntity = mPhotoLists.get(mPager.getCurrentItem());
                            initData();
                            break;
                        case 2:
                            showMessage(R.string.tips_album_not_exist);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                // The count is raised locally on the entry of the page current when the reply
                // arrives, not re-read from the server.
                if (Integer.valueOf(result.getContent()) == 1) {//评论照片
                    mPhotoLists.get(mPager.getCurrentItem()).commentNum++;
                    mCommentCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).commentNum + "");
                } else {
                    toastFail();
                }
                break;
            case 14:
                // A "0" reply resets the flag to 0 and shows a failure; content other than "1" or
                // "0" changes nothing.
                switch (result.getContent()) {
                    case "1"://点赞
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 1;
                        mPhotoLists.get(mPager.getCurrentItem()).praiseNum++;
                        refreshAmazingUI();
                        break;
                    case "0"://没有点赞
                        showMessage(R.string.tips_zan_fail);
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 0;
                        refreshAmazingUI();
                        break;
                }
                break;
            case 15:
                switch (result.getContent()) {
                    case "1"://取消赞
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 0;
                        // The count never goes below zero: cancelling at 0 gives -1, which is
                        // reset to 0.
                        mPhotoLists.get(mPager.getCurrentItem()).praiseNum--;
                        if (mPhotoLists.get(mPager.getCurrentItem()).praiseNum < 0) {
                            mPhotoLists.get(mPager.getCurrentItem()).praiseNum = 0;
                        }
                        refreshAmazingUI();
                        break;
                    case "0"://取消赞失败
                        // A failed cancel restores the liked state before refreshing the icon.
                        toastFail();
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 1;
                        refreshAmazingUI();
                        break;
                }
                break;
            case 9:
                // The detail reply rebuilds the current entry in initDataDetail.
                initDataDetail(result.getContent());
        }
    }

    /**
     * Builds a new entity from a copy of mEntity and overwrites the fields the server returns;
     * fields not set here keep what the copy holds.
     */
    private void initDataDetail(String file) {
        Album_entity_PhotoInfo temp = new Album_entity_PhotoInfo(new UploadPhotoEntity(mEntity));
        try {
            JSONObject json = new JSONObject(file);
            temp.id = json.optInt("album_photo_id");
            // An album_photo_id of 0, which optInt also yields when the key is missing, is taken
            // to mean the photo is gone: its entry is removed and the pager reselects with the
            // same end-of-list rule as delete, or the screen closes when nothing is left.
            if (temp.id == 0) {
                int i = mPager.getCurrentItem();
                mPhotoLists.remove(i);
                if (mPhotoLists.isEmpty()) {
                    finish();
                } else {
                    mAdapter.notifyDataSetChanged();
                    mPager.setCurrentItem(i == mPhotoLists.size() ? i - 1 : i);
                    initData();
                }
                return;
            }
            temp.descriptionIllegalContent = json.optString("audit_remark");
            temp.photoDescription = json.optString("album_photo_remark");
            temp.commentNum = json.optInt("comment_count");
            temp.praiseNum = json.optInt("amazing_count");
            temp.giftNum = json.optInt("gift_count");
            // The status fields are inverted: a status of 0 sets the flag to 1 and any other value
            // sets 0, so a missing status key, read as 0, marks the item as illegal.
            temp.isDescriptionIllegal = json.optInt("remark_status") == 0 ? 1 : 0;
            temp.isIllegal = json.optInt("photo_status") == 0 ? 1 : 0;
            temp.hasAmazing = json.optInt("is_amazed");
            mEntity = temp;
            // The refreshed entity is written to the local database and also replaces the list
            // entry, so refreshEntity() and later page changes see the same values.
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
            // Replacing the entry and notifying the adapter rebuilds all pages, since
            // getItemPosition returns POSITION_NONE, and refreshData then redraws the bar from the
            // new mEntity.
            mPhotoLists.set(mPager.getCurrentItem(), mEntity);
            mAdapter.notifyDataSetChanged();
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // refreshEntity() must run before refreshData(), because refreshData() reads every field of
        // mEntity. The server request sent here answers later through sub command 9 and replaces
        // the local values.
        if (mPhotoLists.size() > 0) {
            // With an empty list nothing runs here, leaving mEntity as it was.
            requestGetPhotoEntities(); //刷新数量
            refreshEntity(); //读取本地图片信息实体，将本地的数量数据同步显示
            refreshData();
        }
        super.onResume();
    }

    /**
     * Redraws only the like icon, label and count, reading the list entry at the current page
     * rather than mEntity.
     */
    private void refreshAmazingUI() {
        Album_entity_PhotoInfo photoInfo = mPhotoLists.get(mPager.getCurrentItem());
        if (photoInfo.hasAmazing == 0) {
            mDianZanText.setText(R.string.str_zan);
            mDianZanImg.setImageResource(R.drawable.album_27_1_like);
        } else {
            mDianZanText.setText(R.string.str_cancel);
            mDianZanImg.setImageResource(R.drawable.album_27_2_likedown);
        }
        mZanCount.setText(String.valueOf(photoInfo.praiseNum));
    }

    private void refreshData() {
        // Only hasAmazing 1 and 0 change the like icon; any other value leaves it as it was.
        if (mEntity.hasAmazing == 1) {
            mDianZanText.setText(R.string.str_cancel);
            mDianZanImg.setImageResource(R.drawable.album_27_2_likedown);
        } else if (mEntity.hasAmazing == 0) {
            mDianZanText.setText(R.string.str_zan);
            mDianZanImg.setImageResource(R.drawable.album_27_1_like);
        }

        // Same visibility rules as onPageSelected, except that this version never changes the More
        // button.
        if (mIsPositionVisible) {
            if (!AlbumUtils.canEditPicture(this, intentData, mEntity.uploaderId) ||
                !AlbumUtils.getCanReproduce(this, intentData) || !AlbumUtils.getCanUploadPicture(this, intentData)) {
                if (mEntity.isDescriptionIllegal == 1)
                    mDespText.setVisibility(View.GONE);
                else if (StringFormatUtil.isStringEmpty(mEntity.photoDescription))
                    mDespText.setVisibility(View.GONE);
                else mDespText.setVisibility(View.VISIBLE);

                if (mEntity.isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                    photo_isIllegal_view.setBackgroundColor(Color.BLACK);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                }
            } else {
                if (mEntity.isIllegal == 1) photo_isIllegal_view.setVisibility(View.VISIBLE);
                else photo_isIllegal_view.setVisibility(View.GONE);

                if (StringFormatUtil.isStringEmpty(mEntity.photoDescription))
                    mDespText.setVisibility(View.GONE);
                else mDespText.setVisibility(View.VISIBLE);
            }
        }
        // Counts are written as plain numbers here, without the trailing space initData adds.
        if (mEntity.isDescriptionIllegal == 1)
            mDespText.setText(mEntity.descriptionIllegalContent);
        else mDespText.setText(mEntity.photoDescription);
        mZanCount.setText(String.valueOf(mEntity.praiseNum));
        mGiftCountText.setText(String.valueOf(mEntity.giftNum));
        mCommentCountText.setText(String.valueOf(mEntity.commentNum));
    }

    private void refreshEntity() {
        // Replaces mEntity with the local database's record for the current page's photo id.
        mEntity = AlbumDBDataCenter.getPhotoEntity(mPhotoLists.get(mPager.getCurrentItem()).id);
    }

    /**
     * Comment panel from the last comment click; the send listener reads its text and dismisses
     * it.
     */
    private AlbumDetailForPicturesCommentPanel operComment;
}

/*
 * A list row that shows one post and fills itself from a ShowDataReference. init inflates the
 * layout once and wires every click handler. setData rebinds the heavy parts only when the passed
 * reference differs from the one already held: the label list, the picture grid or video cover,
 * the title, the address, the author name and the avatar. It then refreshes the counters, the date
 * and the follow button on each call that has show data. Handlers read mData and mPosition when
 * clicked, so they act on the last bound item. setPluginActivity, setOnRequestListener and
 * setHeadDrawable should come before setData, which reads them.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPictureActivity;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelAdapter;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowJumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.FilterView;
import garneRio.EduYunClient.plugin.plugin_show.view.ShowImageView;
import garneRio.EduYunClient.plugin.plugin_show.view.ShowVideoFrame;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.image.ImageViewMult;

public class FuncItem extends FrameLayout {
    private LabelAdapter labelAdapter;
    private RecyclerView recyclerView;
    private FilterView follow_t;//关注
    private TextView title;//标题
    private TextView addr;//前往
    private TextView read;//浏览次数
    private CheckBox zan_count;//点赞数

    private ShowImageView imageView;//照片
    /**
     * Fixed gap of 10 px between grid pictures; imagesize is derived from it in init.
     */
    private int imagespace;//图片间距
    private int imagesize;//图片大小

    private ShowVideoFrame videoFrame;//视频的封面图

    private TextView share_count;//分享数量
    private TextView gift_count;//赠送数量
    private TextView name;//姓名
    private TextView time;//日期

    private RelativeLayout share;
    private RelativeLayout gift;
    private RelativeLayout follow;
    private RelativeLayout zan;//点赞
    private CircleImageView head;

    /**
     * Text colours for the follow button: orange when not yet following, gray when following.
     */
    private int orange;
    private int gray;
    /**
     * Last bound reference, compared with equals in setData to skip rebinding unchanged rows.
     */
    private ShowDataReference mData;
    private BaseActivity mPluginActivity;
    private OnRequestListener mListener;
    private onClickItemListener mItemListener;
    /**
     * Position from the last setData call, passed back through onClickItemListener.
     */
    private int mPosition;
    private int filterColor;
    /**
     * Placeholder avatar, null until setHeadDrawable is called; used when the author has no
     * thumbnail URL.
     */
    private Drawable mDrawable=null;

    /**
     * Callbacks for video and share taps, each given the bound data and the position passed to
     * setData.
     */
    public interface onClickItemListener{
        void onClickVideo(ShowDataReference data, int position);

        void onClickShare(ShowDataReference data, int position);
    }

    public FuncItem(Context context) {
        super(context);
        init();
    }

    public FuncItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuncItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnClickItemListener(onClickItemListener mItemListener) {
        this.mItemListener = mItemListener;
    }

    public void setPluginActivity(BaseActivity activity) {
        mPluginActivity = activity;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        mListener = listener;
    }

    public void setHeadDrawable(Drawable drawable){
        mDrawable=drawable;
    }

    public void setData(ShowDataReference data) {
        // Callbacks from an item bound this way report position 0.
        setData(data,0);
    }

    public void setData(ShowDataReference data, int position) {
        mPosition=position;
        BaseData base=BaseData.getInstance(getContext());
        // data must not be null, since getShowData is called on it before any check.
        ShowData show_data = data.getShowData();
        //数据不一样时候更新
        if (mData == null || !mData.equals(data)) {
            mData = data;
            if (show_data == null) {
                return;
            }
            // The label adapter is created on the first bind. When the host is a ShowActivity, its
            // shared pool is attached first, so label views can be reused across rows.
            if (labelAdapter == null) {
                if (mPluginActivity instanceof ShowActivity) {
                    recyclerView.setRecycledViewPool(((ShowActivity) mPluginActivity).mRecyclePool);
                }
                labelAdapter = new LabelAdapter(getContext(), filterColor);
                recyclerView.setAdapter(labelAdapter);
            }
            labelAdapter.notifyChanged(show_data.getTypeIDs(), show_data.getPhaseIDs());
            recyclerView.setVisibility(labelAdapter.getItemCount() > 0 ? VISIBLE : GONE);
            // pic_type 0 shows the picture grid, 1 shows the video cover, and any other value
            // hides both.
            switch (show_data.pic_type) {
                case 0://图片
                    videoFrame.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    imageView.setShowData(data);
                    break;
                case 1://视频
                    imageView.setVisibility(GONE);
                    videoFrame.setVisibility(VISIBLE);
                    List<ShowPic> list = ShowPic.getList(show_data.pics);
                    ShowPic sp = null;
                    if (list != null && list.size() > 0) {
                        sp = list.get(0);
                    }
                    // Cover choice: with no first ShowPic the URL is cleared. When show_key is
                    // set, a bitmap comes from VideoUtil using sp.img, or the URL is cleared if
                    // sp.img is empty. Otherwise the cover is loaded from the URL that OSSUtil
                    // builds from sp.img.
                    if(sp==null){
                        videoFrame.setImageUrl(null);
                    }else if(!TextUtils.isEmpty(data.show_key)){
                        if(TextUtils.isEmpty(sp.img)){
                            videoFrame.setImageUrl(null);
                        }else{
                            videoFrame.setImageBitmap(VideoUtil.getVideoFirstFrame(sp.img));
                        }
                    }else{
                        videoFrame.setImageUrl(OSSUtil.getVideoFirstFrameUrl(sp.img));
                    }
                    break;
                default:
                    videoFrame.setVisibility(GONE);
                    imageView.setVisibility(GONE);
                    break;
            }
            String str = show_data.show_title;
            if (TextUtils.isEmpty(str)) {
                title.setVisibility(GONE);
            } else {
                title.setVisibility(VISIBLE);
                str += " ";
                title.setText(str);
            }

            if (TextUtils.isEmpty(show_data.addr)) {
                addr.setVisibility(GONE);
            } else {
                addr.setVisibility(VISIBLE);
                addr.setText(show_data.addr);
            }

            String nick_name, url;
            // For the signed-in user's own post the follow button is hidden, and the name and
            // avatar come from the account data instead of the show data.
            if (base.uid == show_data.uid) {
                follow.setVisibility(View.GONE);
                nick_name = base.nick_name;
                url = base.img_thumbnail;
            } else {
                follow.setVisibility(View.VISIBLE);
                nick_name = show_data.nick_name;
                url = show_data.img_thumbnail;
            }
            name.setText(nick_name);
            // The head's tag holds the URL last requested. An equal URL skips the download. An
            // empty URL clears the tag, so a later non-empty URL downloads again.
            if (TextUtils.isEmpty(url)) {
                head.setTag(null);
                head.setImageDrawable(mDrawable);
            } else if (!url.equals(head.getTag())) {
                head.setTag(url);
                FileCacheForImage.DownloadImage(url, head, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
            }
        }
        // Checked again because the block above is skipped when the data is unchanged.
        if (show_data == null) {
            return;
        }

        read.setText(String.valueOf(show_data.watch_times));
        String timeStr = GrowthDateUtils.getGrowthListDateString(getContext(), show_data.upload_time);
        time.setText(timeStr);
        // The follow tag caches the last is_attention value, so text and colour change only on a
        // change. For example, tag 0 and is_attention 1 switch to the cancel text in gray. A null
        // tag (first bind) always sets them.
        if (base.uid != show_data.uid) {
            Integer view_state = (Integer) follow_t.getTag();
            if (view_state == null || view_state != show_data.is_attention) {
                follow_t.setTag(show_data.is_attention);
                if (show_data.is_attention == 0) {
                    follow_t.setText(R.string.str_add_attention);
                    follow_t.setTextColor(orange);
                } else {
                    follow_t.setText(R.string.str_cancel_attention);
                    follow_t.setTextColor(gray);
                }
            }
        }
        share_count.setText(String.valueOf(show_data.share_count));
        gift_count.setText(String.valueOf(show_data.gift_count));
        zan_count.setText(String.valueOf(show_data.amazing_times));
        // Any nonzero is_amazed shows the like box as checked.
        zan_count.setChecked(show_data.is_amazed== 0 ? false : true);
    }

    private void init() {
        Context context = getContext();
        // Inflates into this view, so the findViewById calls below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_func_show_item, this);
        Resources resources = context.getResources();
        filterColor = resources.getColor(R.color.app_text_color_hint);
        imagespace = 10;
        // Grid width is the screen width minus two 15dp margins, split into three pictures with
        // two gaps. Example: a 1080 px screen with 45 px margins gives 990, and (990 - 20) / 3 =
        // 323 px per picture.
        int imagewidth =ScreenlUtil.getScreenWidth(context)-resources.getDimensionPixelOffset(R.dimen.common_dp_15)*2;
        imagesize = (imagewidth - imagespace * 2) / 3;
        orange = resources.getColor(R.color.app_common_color);
        gray = resources.getColor(R.color.app_text_color_hint);

        recyclerView = findViewById(R.id.show_item_recycle);
        recyclerView.setLayoutManager(new LabelLayoutManager(context));

        imageView = findViewById(R.id.show_item_pics);
        imageView.setImageSize(imagesize, imagespace);
        imageView.setDefaultDrawable(ResourcesUtil.getInstance(context).getDefaultImgDrawable());
        // Tapping a picture opens the viewer for the bound post at the tapped index, once data is
        // bound.
        imageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult view, int position, String url) {
                if(mData!=null)
                    ShowPictureActivity.showPicture(mPluginActivity,mData,position);
            }
        });

        videoFrame = findViewById(R.id.show_item_video);
        videoFrame.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mData!=null&&mItemListener!=null)
                    mItemListener.onClickVideo(mData,mPosition);
            }
        });
        head = findViewById(R.id.show_item_head);
        // Tapping the avatar opens the user centre for the post's author uid.
        head.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mData!=null){
                    ShowData data = mData.getShowData();
                    if(data!=null){
                        HostImpl.getHostInterface(mPluginActivity).goUserCenterActivity(mPluginActivity,data.uid);
                    }
                }
            }
        });
        share = findViewById(R.id.show_item_share);
        share_count = findViewById(R.id.show_item_share_count);
        share.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mData!=null&&mItemListener!=null)
                    mItemListener.onClickShare(mData,mPosition);
            }
        });
        gift = findViewById(R.id.show_item_gift);
        gift_count = findViewById(R.id.show_item_gift_count);
        gift.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mData!=null)
                    ShowJumpUtil.jumpGift(mPluginActivity,mData);
            }
        });
        zan = findViewById(R.id.show_item_zan);
        zan_count = findViewById(R.id.show_item_zan_count);
        // requestAmazed gets mData and mListener as they are at tap time. The loading indicator is
        // shown only when it returns true, and its outcome goes to mListener.
        zan.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(ShowDBImpl.requestAmazed(mPluginActivity,mData,mListener))
                    mPluginActivity.showLoad();
            }
        });
        title = findViewById(R.id.show_item_title);
        addr = findViewById(R.id.show_item_addr);
        read = findViewById(R.id.show_item_read_count);
        name = findViewById(R.id.show_item_name);
        time = findViewById(R.id.show_item_time);
        follow = findViewById(R.id.show_item_follow_layout);
        follow_t = findViewById(R.id.show_item_follow);
        // Same pattern as the like button, using ShowUtil.requestAttention for follow or unfollow.
        follow.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(ShowUtil.requestAttention(mPluginActivity,mData,mListener))
                    mPluginActivity.showLoad();
            }
        });
    }

}

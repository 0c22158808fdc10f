/*
 * Shows the device's videos in square tiles a quarter of the screen wide and returns the chosen
 * one to the caller. Each onResume reloads the list through VideoUtils; the result arrives on
 * mHandler and replaces the contents of mPhotoList and the adapter. Tapping a tile or its checkbox
 * goes to setClick, which keeps at most one video in mSelectPositions, rejects videos longer than
 * ten minutes, and clears the flag and checkbox of the previously tapped tile. Confirm sends
 * mSelectPositions back under "videos" with RESULT_OK, while the right title button finishes
 * without setting a result.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 视频选择
 */
public class VideoSelectActivity extends BaseTitleActivity {
    private GridView mVideoRecyclerView;
    /**
     * Backing list shared with the adapter; updateList refills it in place rather than replacing
     * it.
     */
    private ArrayList<VideoBean> mPhotoList;
    private VideoRecAdapter mViedeoAdapter;
    private TextView mSelectConform;
    private String mTopBarTitle;
    /**
     * Grid position of the last tapped tile; it starts at 0, so the first tap is compared against
     * position 0.
     */
    private int lastIndex;

    /**
     * Videos to return; setClick clears it before each add, so it holds zero or one entry, and the
     * entries are the same bean objects shown in the grid.
     */
    private ArrayList<VideoBean> mSelectPositions = new ArrayList<VideoBean>();

    /**
     * 10 * 60000 ms = 600000 ms, ten minutes, compared with VideoBean.getDuration in setClick.
     */
    private static final long MAX_DURATION_MS = 10 * 60000;//视频最大时长
    /**
     * Static, so a value set by one launch carries over to later launches unless maxCount is
     * passed again.
     */
    private static int video_max = 1;//最多可选视频数

    public static void setPhotoMax(int max) {
        video_max = max;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        getIntentData();
        // The tile side is a quarter of the screen width; on a 1080-pixel screen that is 270,
        // which gives padding 270 / 120 = 2.
        mImageWidth = ScreenlUtil.getScreenWidth(getApplicationContext()) / 4;
        mImagePadding = mImageWidth / 120;
        initView();
    }

    private void getIntentData() {
        int maxCount = getIntent().getIntExtra("maxCount", -1);
        if (-1 != maxCount) {
            setPhotoMax(maxCount);
        }
    }

    private void initView() {
        mVideoRecyclerView = (GridView) findViewById(R.id.picture_recyclerView);
        // Negative padding pulls the grid outward by three paddings horizontally and one
        // vertically, for example -6 and -2 when the padding is 2.
        mVideoRecyclerView.setPadding(-3 * mImagePadding, -mImagePadding, -3 * mImagePadding, -mImagePadding);
        mVideoRecyclerView.setGravity(Gravity.CENTER);
        mVideoRecyclerView.setHorizontalSpacing(3);
        mVideoRecyclerView.setVerticalSpacing(3);
        mSelectConform = (TextView) findViewById(R.id.confirm);
        mSelectConform.setOnClickListener(mUnDoubleClickListener);
    }

    int mImagePadding;
    int mImageWidth;

    private void initPicData() {
        showLoad();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FILE_TYPE", 3);
        // The list is expected back on mHandler as msg.obj; the loader shown above stays open
        // until then.
        VideoUtils.getVideoDirs(VideoSelectActivity.this, bundle, mHandler);
    }

    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the loader opened in initPicData, and its obj is treated as the
            // video list.
            dismissLoad();
            List<VideoBean> videoBeanList = (List<VideoBean>) msg.obj;
            updateList(videoBeanList);
        }
    };

    private void updateList(List<VideoBean> videoBeanList) {
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<>();
        } else {
            mPhotoList.clear();
        }
        mPhotoList.addAll(videoBeanList);
        // A new adapter is built on every reload rather than notifying the existing one.
        initRecyclerView();
    }

    private void initRecyclerView() {
        mViedeoAdapter = new VideoRecAdapter(VideoSelectActivity.this, mPhotoList);
        mVideoRecyclerView.setAdapter(mViedeoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the grid refreshes when the user returns to this screen.
        initPicData();
    }

    @Override
    public void initTitle() {
        mTopBarTitle = getString(R.string.title_video_select);
        setTitleMiddle(mTopBarTitle);
        setDefaultBack();
        setTitleRight(getString(R.string.str_cancel));
    }

    @Override
    public void onClickRight() {
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm://确认选中的视频
                        sendVideo();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void sendVideo() {
        Intent intent = new Intent();
        // An ArrayList is Serializable, which matches the getSerializableExtra read in
        // AuditionVideoActivity.
        intent.putExtra("videos", mSelectPositions);
        setResult(RESULT_OK, intent);
        finish();
    }


    public class VideoRecAdapter extends BaseAdapter {
        private List<VideoBean> mVideoBeanList;
        private Context mContext;
        private LayoutInflater mInflate;
        private Drawable drawable;

        public VideoRecAdapter(Context context, List<VideoBean> dataSource) {
            this.mContext = context;
            this.mInflate = LayoutInflater.from(context);
            this.mVideoBeanList = dataSource;
            Resources resources = context.getResources();
            drawable = resources.getDrawable(R.drawable.picture_defaut);
        }

        @Override
        public int getCount() {
            int size = 0;
            if (mVideoBeanList != null) {
                size = mVideoBeanList.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return mVideoBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are recycled; the holder is stored as the tag so later calls skip
            // findViewById.
            if (null == convertView) {
                convertView = mInflate.inflate(R.layout.item_select_video, parent, false);
                viewHolder = new ViewHolder();
                // Square tiles with mImageWidth on each side.
                AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(mImageWidth, mImageWidth);
                convertView.setLayoutParams(itemLayoutParams);
                viewHolder.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
                viewHolder.select_picture_checkbox = (CheckBox) convertView.findViewById(R.id.select_picture_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reset to the placeholder first so a recycled view does not show the previous video's
            // frame while the new one loads.
            viewHolder.img_picture.setImageResource(R.drawable.picture_defaut);
            final VideoBean videoBean = mVideoBeanList.get(position);
            // The image tag holds the path last requested for this ImageView; a fresh view always
            // loads the frame, and a recycled one tries the VIDEO_MAP_IMG cache keyed by path
            // first and loads only on a miss.
            if (viewHolder.img_picture.getTag() == null) {
                viewHolder.img_picture.setTag(videoBean.getPath());
                setContent(mContext, videoBean, viewHolder.img_picture);
            } else {
                Bitmap bitmap = VideoUtil.VIDEO_MAP_IMG.get(videoBean.getPath());
                if(bitmap != null){
                    viewHolder.img_picture.setImageBitmap(bitmap);
                }else {
                    viewHolder.img_picture.setTag(videoBean.getPath());
                    setContent(mContext, videoBean, viewHolder.img_picture);
                }
            }
            // The checkbox state follows the bean's flag, not whatever the recycled view showed
            // before.
            setSelect(videoBean, viewHolder.select_picture_checkbox);
            final ViewHolder finalViewHolder = viewHolder;
            // The tile and its checkbox both route to setClick with the same position and bean.
            viewHolder.img_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setClick(position, videoBean, finalViewHolder.select_picture_checkbox);
                }
            });
            viewHolder.select_picture_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setClick(position, videoBean, finalViewHolder.select_picture_checkbox);
                }
            });
            return convertView;
        }

        public void setContent(Context context, VideoBean videoBean, ImageView imageView) {
            // The context is cast to Activity, so the adapter must be built with an Activity;
            // VideoSelectActivity passes itself.
            VideoUtil.setVideoframe((Activity) context, videoBean.getPath(), imageView);
        }

        public void setSelect(VideoBean videoBean, CheckBox checkBox) {
            if (videoBean != null) {
                if (videoBean.getSelectFlag() == 1) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }

        private CheckBox lastCheckBox;

        /**
         * Toggles the selection for one tile. Tapping the selected video removes it and disables
         * confirm once the list is empty; tapping another video checks its duration and then
         * replaces the selection. Example: with tile 2 selected, tapping tile 5 leaves
         * mSelectPositions = [tile 5], sets tile 5's flag to 1, resets tile 2's flag to 0 and
         * unchecks lastCheckBox.
         */
        public void setClick(int position, VideoBean videoBean, CheckBox checkBox) {
            // contains and remove depend on VideoBean equality.
            if (mSelectPositions.contains(videoBean)) {
                mSelectPositions.remove(videoBean);
                if (mSelectPositions.size() == 0) {
                    mSelectConform.setEnabled(false);
                }
            } else {
                if (videoBean.getDuration() > MAX_DURATION_MS) {//视频最大时长
                    showMessage(R.string.tips_video_duration_limit);
                    // The checkbox toggled itself on the click, so it is unchecked again; the flag
                    // and the selection stay unchanged.
                    checkBox.setChecked(false);
                    return;
                }
                // Clearing first keeps a single selection.
                mSelectPositions.clear();
                mSelectPositions.add(videoBean);
                if (mSelectPositions.size() > 0) {
                    mSelectConform.setEnabled(true);
                }
            }
            // The flag is flipped to match this bean's membership in mSelectPositions.
            if (videoBean.getSelectFlag() == 0) {
                videoBean.setSelectFlag(1);
            } else {
                videoBean.setSelectFlag(0);
            }
            // lastIndex < size guards against a list that shrank after a reload, and the old flag
            // is cleared only while it is still set.
            if (lastIndex != position && lastIndex < mVideoBeanList.size() && mVideoBeanList.get(lastIndex).getSelectFlag() == 1) {//有上次点击的视频
                mVideoBeanList.get(lastIndex).setSelectFlag(0);//上一次点击的设为未选中
                if (lastCheckBox != null) {
                    lastCheckBox.setChecked(false);
                }
            }
            // Remembered so the next tap on a different tile can clear this one.
            lastIndex = position;
            lastCheckBox = checkBox;
            setSelect(videoBean, checkBox);
        }

        class ViewHolder {
            private ImageView img_picture;
            private CheckBox select_picture_checkbox;
        }
    }
}

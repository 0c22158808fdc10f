/*
 * A full-screen image viewer. A static go method packs a list of image paths or URLs, a start
 * index and a counter flag into an intent. The activity reads these extras into a ViewPager whose
 * adapter makes one fragment per entry. Each fragment shows a looping loading animation, may show
 * a derived thumbnail, then loads the full image through FileCacheForImage, and offers save and
 * forward on long press. The activity's buttons reach the current page's fragment through
 * instantiateItem. Fragments reach the activity through a static reference that is set in onCreate
 * and cleared in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

/**
 * 图片浏览activity
 */
public class ImageDetailActivity extends BaseActivity {

    // 图片地址列表
    private ArrayList<String> mImageList;
    /**
     * Pager and adapter are created in loadFullSizeImage; the original and rotate buttons always
     * act on the page at mPager.getCurrentItem().
     */
    private PhotoViewPager mPager;
    private ImagePagerAdapter mAdapter;
    /**
     * Visible only while the current page's URL passes the marker-and-"@" check; hidden after it
     * is clicked.
     */
    private TextView mOriginalView;
    private ImageView mRotateView;
    private TextView mPositionView;
    // 展示的图片index
    private int mImageIndex;
    // position显示
    private boolean mIsPositionVisible = false;

    /**
     * The view argument is not read; position must be an index into lists and is passed through
     * unchanged.
     */
    public static void go(Activity activity, View view, ArrayList<String> lists, int position, boolean positionVisible) {
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        intent.putStringArrayListExtra(ImageDetailFragment.IMAGE_LISTS, lists);
        intent.putExtra(ImageDetailFragment.IMAGE_POSITION, position);
        intent.putExtra(ImageDetailFragment.IMAGE_POSITION_VISIBLE, positionVisible);
        activity.startActivity(intent);
    }

    /**
     * Here position indexes msgInfos, not the filtered list, so it is remapped. Example: messages
     * [text, image A, text, image B] with position 3 give lists [A, B] and imageIndex 1.
     */
    public static void go(Activity activity, View view, List<ChatMsgInfo> msgInfos, int position, boolean positionVisible) {
        Intent intent = new Intent(activity, ImageDetailActivity.class);

        //只保留图片类型消息
        ArrayList<String> lists = new ArrayList<>();
        int imageIndex = 0;
        for(int i = 0;i < msgInfos.size();i++){
            // Only messages whose messageType equals 1 are kept as images.
            if(msgInfos.get(i).messageType != 1)
                continue;
            // The local file path is preferred; content is used when file_local is null or empty,
            // both of which TextUtils.isEmpty treats as empty.
            if(TextUtils.isEmpty(msgInfos.get(i).file_local))
                lists.add(msgInfos.get(i).content);
            else
                lists.add(msgInfos.get(i).file_local);
            // If no kept message shares the clicked messageId, imageIndex stays 0; if several do,
            // the last one wins.
            if(msgInfos.get(i).messageId == msgInfos.get(position).messageId){//如果是点击了当前消息，那么他对应的是这个index
                imageIndex = lists.size()-1;
            }
        }
        intent.putStringArrayListExtra(ImageDetailFragment.IMAGE_LISTS, lists);
        intent.putExtra(ImageDetailFragment.IMAGE_POSITION, imageIndex);
        intent.putExtra(ImageDetailFragment.IMAGE_POSITION_VISIBLE, positionVisible);
        activity.startActivity(intent);
    }
    /**
     * Fragments use this to finish the viewer and show messages; the most recently created
     * activity overwrites it.
     */
    private static ImageDetailActivity sParentActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        sParentActivity = ImageDetailActivity.this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The code below needs this extra to be present and non-empty, and mImageIndex to lie
        // inside it.
        mImageList = intent.getStringArrayListExtra(ImageDetailFragment.IMAGE_LISTS);
        mImageIndex = intent.getIntExtra(ImageDetailFragment.IMAGE_POSITION, 0);
        mIsPositionVisible = intent.getBooleanExtra(ImageDetailFragment.IMAGE_POSITION_VISIBLE, false);
        // Must run before the click listeners fire, since they read mAdapter and mPager, which
        // this call creates.
        loadFullSizeImage();
        mOriginalView = (TextView) findViewById(R.id.btn_original);
        mOriginalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a page already in the pager, FragmentStatePagerAdapter.instantiateItem
                // returns the existing fragment, so this reaches the visible one.
                ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                fragment.displayOriginal();
                mOriginalView.setVisibility(View.GONE);
            }
        });

        mPositionView = (TextView) findViewById(R.id.position_image);
        if (mIsPositionVisible && mImageList.size() > 1) {
            mPositionView.setVisibility(View.VISIBLE);
            // The counter is 1-based, and mImageIndex + 1 is added as ints before the string join,
            // so index 0 of 5 shows "1/5".
            mPositionView.setText(mImageIndex + 1 + "/" + mImageList.size());
        } else {
            mPositionView.setVisibility(View.GONE);
        }

        // The original button appears only when the URL has one of the two markers and an "@", the
        // suffix that displayOriginal removes.
        if ((mImageList.get(mImageIndex).contains("oss_1_") || mImageList.get(mImageIndex).contains("oss-1-")) && mImageList.get(mImageIndex).contains("@")) {
            mOriginalView.setVisibility(View.VISIBLE);
        } else {
            mOriginalView.setVisibility(View.GONE);
        }

        mRotateView = (ImageView) findViewById(R.id.rotate);
        mRotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                fragment.roateImgDegree();
            }
        });
    }

    /**
     * setCurrentItem runs before the listener is added, so the first page fires no onPageSelected;
     * that is why onCreate sets the counter and the button itself.
     */
    private void loadFullSizeImage() {
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (PhotoViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mImageIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The fragment's URL may already be shortened by displayOriginal, so the check
                // below can hide the button for a page shown at full size.
                ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());

                if ((fragment.getImageUrl().contains("oss_1_") || fragment.getImageUrl().contains("oss-1-")) && fragment.getImageUrl().contains("@")) {
                    mOriginalView.setVisibility(View.VISIBLE);

                } else {
                    mOriginalView.setVisibility(View.GONE);
                }

                if(mIsPositionVisible && mImageList.size() > 1) {
                    mPositionView.setVisibility(View.VISIBLE);
                    // Same 1-based counter as in onCreate, now driven by the selected position.
                    mPositionView.setText(position + 1 + "/" + mImageList.size());
                } else {
                    mPositionView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points to this instance, so destroying an older viewer does
        // not wipe a newer one's reference.
        if (sParentActivity == this) {
            sParentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The page count follows mImageList; the state adapter drops off-screen fragments and keeps
     * their saved state.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The URL travels in the fragment's arguments, so a recreated fragment still knows its
            // image.
            return ImageDetailFragment.newInstance(mImageList.get(position));
        }
    }

    public static class ImageDetailFragment extends Fragment {
        /**
         * The first three keys carry the activity intent extras; IMAGE_DATA_EXTRA carries the
         * single URL in fragment arguments. The outer class can read them because the class is
         * nested.
         */
        private static final String IMAGE_POSITION_VISIBLE = "extra_position_visible";
        private static final String IMAGE_LISTS = "extra_image_url_list";
        private static final String IMAGE_POSITION = "extra_image_index";
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private PhotoView mPhotoView;
        private ImageView thumbnailPhotoView;
        private GifDrawable gifDrawable;
        private RelativeLayout layout;
        private OperateDialog operateDialog;
        private GifImageView gifImageView;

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
            // With no arguments mImageUrl is null; handleImageMessage then skips the thumbnail.
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
            try {
                // If the resource cannot be loaded, gifDrawable stays null and the spinner setup
                // is skipped.
                gifDrawable = new GifDrawable(getContext().getResources(), R.drawable.bottomloading);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (gifDrawable != null) {
                // Each finished loop resets and restarts the GIF, so the spinner keeps running
                // whatever loop count the file sets.
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        gifDrawable.reset();
                        gifDrawable.start();
                    }
                });
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
            layout = (RelativeLayout) v.findViewById(R.id.image_detail_layout);
            mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            //使用photoview的多级缩放
            mPhotoView.enable();
            thumbnailPhotoView = (ImageView) v.findViewById(R.id.image_detail_thumbnail_photo);
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the image closes the whole viewer, not just this page.
                    sParentActivity.finish();
                }
            });

            // 长按响应事件 菜单
            mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getActivity is null once the fragment is detached; returning false leaves
                    // the long press unhandled.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    // The dialog is built once per fragment and reused on later long presses.
                    if (operateDialog == null) {
                        String[] titles = new String[]{
                                activity.getString(R.string.str_save_picture),
                                activity.getString(R.string.str_forward)
                        };
                        operateDialog = HostImpl.getHostInterface(activity)
                                .getBottomOperateDialog(activity, titles);
                        operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                            @Override
                            public void OnClick(int _which) {
                                // Indices follow the titles array: 0 saves, 1 forwards.
                                switch (_which) {
                                    case 0:
                                        // 保存图片
                                        savePicture();
                                        break;
                                    case 1:
                                        // 转发
                                        if (mImageUrl.contains("file://")) {
                                            ChatForwardUtil.forwardMessage(getActivity(), "", mImageUrl.substring(7), 1);
                                        } else {
                                            ChatForwardUtil.forwardMessage(getActivity(), mImageUrl, "", 1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    operateDialog.show(activity);
                    return true;
                }
            });
            return v;
        }

        // 旋转图片
        public void roateImgDegree() {
            // Rotation is left entirely to PhotoView.rotate; the URL and the saved state are
            // unchanged.
            mPhotoView.rotate();
        }

        // 显示原图
        public void displayOriginal() {
            //显示原图需要去掉 "@"之后的
            if (mImageUrl.contains("oss_1_") || mImageUrl.contains("oss-1-")) {
                int atpos = mImageUrl.indexOf("@");
                if (atpos > 0) {
                    mImageUrl = mImageUrl.substring(0, atpos);
                }
            }
            // Default options, loaded straight into the zoomable view; the thumbnail and spinner
            // are not touched here.
            FileCacheForImage.DisplayImage(mImageUrl, mPhotoView, new FileCacheForImage.Options());
        }

        public String getImageUrl() {
            return mImageUrl;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here, after onCreateView has set layout, mPhotoView and
            // thumbnailPhotoView, which handleImageMessage uses.
            handleImageMessage(mImageUrl);
        }

        // save到相册
        private void savePicture() {
            // 保存图片
            mPhotoView.setDrawingCacheEnabled(true);
            // The drawing cache holds what the view renders at its current size, not the source
            // file, so the saved picture matches the screen.
            Bitmap bitmap = mPhotoView.getDrawingCache();
            String sdStatus = Environment.getExternalStorageState();
            String parent;
            // Falls back to the app's internal files directory when external storage is not
            // mounted.
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                parent = getContext().getFilesDir().getPath() + File.separator;
            } else {
                parent = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            }
            parent = parent + "EduYun" + "/" + "savepicture" + '/';
            // The timestamp makes a clash unlikely; a file that already has the name is deleted
            // first.
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            try {
                File file = new File(parent);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Runtime.getRuntime().exec("chmod 777 " + parent);
                File f = new File(parent + fileName);
                if (f.exists()) {
                    f.delete();
                }

                FileOutputStream out = new FileOutputStream(f);
                try {
                    // The inner finally closes the stream even when compress or flush throws, and
                    // the outer catches then report failure.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // The success message shows the full saved path.
                sParentActivity.showMessage(getString(R.string.picture_save_in_path, parent + fileName));

                //图片插入到mediaStore中,才可以在mediastore内部遍历到
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, fileName, null);
                // 图片保存后，通知媒体库扫描该图片文件
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + parent + fileName)));


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sParentActivity.showMessage(getString(R.string.picture_save_fail_i));
            } catch (IOException e) {
                e.printStackTrace();
                sParentActivity.showMessage(getString(R.string.picture_save_fail_i));
            } finally {
                // Runs on success and failure alike, so the view does not keep a cached bitmap.
                mPhotoView.setDrawingCacheEnabled(false);// 关闭视图的缓存图片
            }
        }

        /**
         * Order matters: show the spinner, hide both image views, start the optional thumbnail
         * load, then the full load. Whichever load finishes first decides what shows.
         */
        private void handleImageMessage(String imageUrl) {
            //显示加载动画
            if (gifDrawable != null) {
                // A new MATCH_PARENT GifImageView is laid over the layout on each call; the
                // full-image callbacks hide it.
                gifImageView = new GifImageView(getContext());
                gifImageView.setImageDrawable(gifDrawable);
                gifDrawable.reset();
                gifDrawable.start();

                layout.addView(gifImageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            mPhotoView.setVisibility(View.GONE);
            thumbnailPhotoView.setVisibility(View.GONE);
            // No thumbnail is tried for a null URL or one already containing "thumbnail_" or
            // "avatar".
            if (imageUrl != null && !imageUrl.contains("thumbnail_") && !imageUrl.contains("avatar")) {
                //生成thumbnail_路径
                String thumbnailUrl;
                int indexfile = imageUrl.lastIndexOf('/');
                if (indexfile >= 0) {
                    thumbnailUrl = imageUrl.substring(0, indexfile + 1) + "thumbnail_" + imageUrl.substring(indexfile + 1, imageUrl.length());
                    //加载thumbnail图片
                    FileCacheForImage.DownloadImage(thumbnailUrl, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onCompleted(View imageView, Bitmap loadedBitmap, String loadingUrl, String path) {
                            //如果原图已经显示，那么就不必显示thumbnail
                            if (mPhotoView.getVisibility() == View.GONE) {
                                // Shown only while the full image is still hidden, so a late
                                // thumbnail never covers it.
                                if (imageView instanceof ImageView) {
                                    ((ImageView) imageView).setImageBitmap(loadedBitmap);
                                }
                                thumbnailPhotoView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStarted(View imageView, String loadingUrl) {

                        }

                        @Override
                        public void onFailed(View imageView, String loadingUrl) {

                        }
                    });
                } else {
                    thumbnailPhotoView.setVisibility(View.GONE);
                }
            } else {
                thumbnailPhotoView.setVisibility(View.GONE);
            }

            //加载原始图片
            FileCacheForImage.DownloadImage(imageUrl, mPhotoView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onCompleted(View imageView, Bitmap loadedBitmap, String loading, String path) {
                    // On success the spinner stops and hides, and the full image replaces any
                    // thumbnail.
                    gifDrawable.stop();
                    gifDrawable.setVisible(false,false);
                    gifImageView.setVisibility(View.GONE);
                    thumbnailPhotoView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    mPhotoView.setImageBitmap(loadedBitmap);
                }

                @Override
                public void onStarted(View imageView, String loadingUrl) {

                }

                @Override
                public void onFailed(View imageView, String loadingUrl) {
                    gifDrawable.stop();
                    gifDrawable.setVisible(false,false);
                    gifImageView.setVisibility(View.GONE);
                    // On failure a visible thumbnail stays as the fallback; the PhotoView is made
                    // visible only when no thumbnail is shown.
                    if (thumbnailPhotoView.getVisibility() != View.VISIBLE) {
                        mPhotoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}

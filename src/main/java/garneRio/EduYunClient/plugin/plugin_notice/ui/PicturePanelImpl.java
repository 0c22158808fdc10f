/*
 * Shows a list of images full screen in a ViewPager, with a label reading current/total, a delete
 * button that can be hidden, and a rotate button that the constructor hides. The images and their
 * rotation angles are held in the inherited pictureLists and pathRotate, keyed by each image's
 * UUID. Deleting removes the current entry from both, refreshes the pager and notifies the
 * inherited listener, and it dismisses the panel once no image is left. The pager adapter rebuilds
 * every page on each data change and recycles released image views through the views list; tapping
 * an image dismisses the panel.
 */
package garneRio.EduYunClient.plugin.plugin_notice.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.view.ImageViewS;

public class PicturePanelImpl extends PicturePanel {

    /**
     * Filled with a 1-based page number and the page count, so the third of five images shows 3/5.
     */
    private final String INDEX_FROMATE = "%d/%d";
    private ViewPagerAdapter pagerAdapter = null;
    private ViewPager viewPager;
    private TextView indexView;
    /**
     * Pool of page views released by destroyItem and handed out again by getImageViewS.
     */
    private List<View> views = new ArrayList<>();

    public PicturePanelImpl(Activity context, List<ImageBean> thumbnails, Map<UUID, Integer> pathRotate, boolean hasDelete) {
        super(context, thumbnails, pathRotate);
        View view = View.inflate(context, R.layout.view_picture_show_panel, null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setContentView(view);
        this.setFocusable(true);

        indexView = (TextView) view.findViewById(R.id.picturedetail_pageindex);
        viewPager = (ViewPager) view.findViewById(R.id.picturedetail_viewpager);
        viewPager.setAdapter(pagerAdapter = new ViewPagerAdapter());

        viewPager.addOnPageChangeListener(this);
        view.findViewById(R.id.picturedetail_delete).setOnClickListener(this);
        view.findViewById(R.id.turn_img_left).setOnClickListener(this);
        if (hasDelete) {
            view.findViewById(R.id.picturedetail_delete).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.picturedetail_delete).setVisibility(View.GONE);
        }
        //隐藏旋转图片的按钮
        view.findViewById(R.id.turn_img_left).setVisibility(View.GONE);
    }

    @Override
    public void onPageSelected(int position) {
        // ViewPager positions are 0-based, hence position + 1.
        indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, position + 1, pagerAdapter.getCount()));
    }

    @Override
    public void show(View parent, int index) {
        //选择图片，把要滑动至展示的图片添加进去。
        pagerAdapter.notifyDataSetChanged();
        // An index out of range leaves the pager where it is but labels the first page. A valid
        // index jumps to that page without animation.
        int showIndex = index;
        if (index < 0 || index >= pictureLists.size())
            showIndex = 0;
        else
            viewPager.setCurrentItem(index, false);
        indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, showIndex + 1, pagerAdapter.getCount()));
        super.show(parent, index);
    }

    @Override
    public void onClick(View v) {
        int index = viewPager.getCurrentItem();

        UUID path = pictureLists.get(index).mUUID;
        switch (v.getId()) {
            case R.id.picturedetail_delete:
                //选中图片删除
                if (index < pictureLists.size())
                    pictureLists.remove(index);
                // Drops the deleted image's stored rotation, so its UUID no longer appears in
                // pathRotate.
                if (pathRotate.containsKey(path))
                    pathRotate.remove(path);
                pagerAdapter.notifyDataSetChanged();
                // By this point the pager has rebuilt its pages, so the label reads the position
                // now on screen against the new count.
                indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, viewPager.getCurrentItem() + 1, pagerAdapter.getCount()));
                if (listener != null)
                    listener.onChange();
                // Deleting the last image closes the panel.
                if (pagerAdapter.getCount() == 0)
                    dismiss();
                break;
            case R.id.turn_img_left:
                //对选择的进行旋转
                ImageViewS curImg = (ImageViewS) pagerAdapter.getPrimaryItem();
                curImg.rotate();
                Integer curDegree = pathRotate.get(path);
                // Angles step by 90 and wrap at 360: an image with no entry gets 90, and 270
                // becomes (270 + 90) % 360 = 0.
                if (curDegree == null) {
                    pathRotate.put(path, 90);
                } else {
                    curDegree += 90;
                    curDegree %= 360;
                    pathRotate.put(path, curDegree);
                }
                if (listener != null)
                    listener.onChange();
                break;
        }
    }

    /**
     * Each page is an ImageViewS instance itself, so isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ImageViewS imageView;

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and re-create every page on
            // notifyDataSetChanged, so after a deletion each page shows the image now at its
            // index.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pictureLists.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageViewS imageViewS = getImageViewS();
            String child = pictureLists.get(position).mPath;
            final UUID uuid = pictureLists.get(position).mUUID;
            // Published images are fetched through FileCacheForImage and set when the download
            // completes. The stored rotation is read at completion time, so an angle recorded
            // while the download runs still applies.
            if (pictureLists.get(position).isPublished) {
                FileCacheForImage.DownloadImage(child, imageViewS, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View imageView, String imagePath) {
                    }

                    @Override
                    public void onCompleted(View imageView, Bitmap bitmap, String imagePath,
                                            String width) {
                        Integer degree = pathRotate.get(uuid);
                        if (degree != null && degree != 0) {
                            Matrix m = new Matrix();
                            m.postRotate(degree);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        }
                        imageViewS.setImageBitmap(bitmap);
                        imageViewS.resetDegree();
                    }

                    @Override
                    public void onFailed(View imageView, String imagePath) {
                    }
                });
            } else {
                //发布成功之前的图片
                Bitmap bitmap = FileCacheForImage.decodeStream(child,ScreenlUtil.getScreenWidth(mActivity)/2,0);
                Integer degree = pathRotate.get(pictureLists.get(position).mUUID);
                // A stored angle of 0, or no angle, keeps the original bitmap. Any other angle
                // draws a rotated copy, so 90 turns a 400x300 bitmap into 300x400.
                if (degree != null && degree != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
                imageViewS.setImageBitmap(bitmap);
                imageViewS.resetDegree();
            }
            container.addView(imageViewS, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageViewS;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View imageView = (View) object;
            // The removed view goes into the pool, so the next instantiateItem can reuse it
            // instead of creating a new one.
            cacheView(imageView);
            container.removeView(imageView);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the ViewPager treats as current, which the rotate handler reads.
            imageView = (ImageViewS) object;
        }

        View getPrimaryItem() {
            return imageView;
        }
    }

    private ImageViewS getImageViewS() {
        // Takes the oldest pooled view. A view that is not an ImageViewS is dropped and the pool
        // is tried again, and an empty pool creates a new view.
        if (views.size() > 0) {
            View view = views.get(0);
            views.remove(0);
            if (view instanceof ImageViewS)
                return (ImageViewS) view;
            else
                return getImageViewS();
        } else {
            // Built on the application context; each new view dismisses the panel when tapped.
            ImageViewS imageViewS = new ImageViewS(mActivity.getApplicationContext());
            imageViewS.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageViewS.enable();
            imageViewS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return imageViewS;
        }
    }

    private void cacheView(View view) {
        views.add(view);
    }
}

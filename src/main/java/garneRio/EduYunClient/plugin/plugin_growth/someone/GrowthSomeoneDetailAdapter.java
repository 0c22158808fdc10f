/*
 * Builds one PhotoView per object of the shared list in instantiateItem and removes it again in
 * destroyItem, so the pager only holds the pages near the current one. A video post's page shows
 * the thumbnail and opens VideoPreviewActivity on tap; any other page shows pic_url and calls back
 * into the activity to toggle its title.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * Pages of the person's pictures, one zoomable picture each. A tap shows or hides the title and
 * panels; a tap on a video post's page plays the video.
 */
public class GrowthSomeoneDetailAdapter extends PagerAdapter {
    private final GrowthSomeoneDetailActivity mActivity;
    /**
     * Held as passed in, not copied; after the activity changes it, notifyDataSetChanged must run
     * before the pager sees the new count.
     */
    private final List<GrowthSomeoneDetailObject> mObjects;

    public GrowthSomeoneDetailAdapter(GrowthSomeoneDetailActivity activity, List<GrowthSomeoneDetailObject> objects) {
        mActivity = activity;
        mObjects = objects;
    }

    public GrowthSomeoneDetailObject getEntity(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GrowthSomeoneDetailObject object = mObjects.get(position);
        PhotoView photoView = new PhotoView(mActivity);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A video post shows its thumbnail here, because pic_url is then the video's address and
        // not a picture.
        final boolean video = object.growthData.grow_up_type == 1;
        String url = video ? object.getThumbnail() : object.pic_url;
        // A path starting with "/" is read from local storage and decoded to the container's
        // width; anything else, null included, goes to the URL loader with defaultimg shown
        // meanwhile.
        if (url != null && url.startsWith("/")) {
            photoView.setImageBitmap(FileCacheForImage.decodeStream(url, container.getWidth(), 0));
        } else {
            FileCacheForImage.setImageUrl(photoView, url, mActivity.getResources().getDrawable(R.drawable.defaultimg));
        }
        if (video) {
            photoView.disenable();
        } else {
            photoView.enable();
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video) {
                    VideoPreviewActivity.play(mActivity, object.growthData);
                } else {
                    mActivity.showOrHideTitle();
                }
            }
        });
        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity and destroyItem can cast and remove it directly.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt when the list changes, since posts can be removed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

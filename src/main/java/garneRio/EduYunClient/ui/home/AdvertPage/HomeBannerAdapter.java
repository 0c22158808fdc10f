/*
 * Feeds a ViewPager with one centre-cropped image page per advert, and maps every pager position
 * back to an advert by taking it modulo the advert count, so the pages and the indicator share
 * getIndicatorIndex. updateBanner replaces the list and calls notifyDataSetChanged. Because
 * getItemPosition answers POSITION_NONE, the pager then rebuilds its pages from the new list. A
 * tap on a page goes through open, which picks the address and starts WebViewActivity.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.advert.AdverBean;
import garneRio.EduYunClient.view.indicator.IndicatorConverter;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The pictures of the home page banner. With more than one advert the pages repeat endlessly
 * (the indicator shows the advert's own index); tapping one opens its web page (website_url),
 * or its page of the app (request).
 */
public class HomeBannerAdapter extends PagerAdapter implements IndicatorConverter {

    /**
     * Multiplier of the page count when there are two or more adverts: 3 adverts give 3000 pages.
     * A single advert gets one page, so it cannot be swiped.
     */
    private static final int LOOP = 1000;
    private final Activity mActivity;
    private final List<AdverBean> mBanners = new ArrayList<>();

    public HomeBannerAdapter(Activity activity) {
        mActivity = activity;
    }

    public void updateBanner(List<AdverBean> banners) {
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBanners.size() > 1 ? mBanners.size() * LOOP : mBanners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 1004 with 3 adverts gives index 1004 % 3 = 2, the third advert.
        final AdverBean bean = mBanners.get(getIndicatorIndex(position));
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FileCacheForImage.setImageUrl(imageView, bean.pic);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(bean);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void open(AdverBean bean) {
        String url = null;
        if (!TextUtils.isEmpty(bean.website_url)) {
            url = bean.website_url;
        } else if (!TextUtils.isEmpty(bean.request)) {
            url = "file:///android_asset" + bean.request;
        }
        // When neither address is set, the tap does nothing.
        if (url == null) {
            return;
        }
        ActivityWebIntentData data = new ActivityWebIntentData();
        data.url = url;
        data.title = bean.title;
        WebViewActivity.webActivity(mActivity, data);
    }

    @Override
    public int getIndicatorCount(int count) {
        // The number of dots is the advert count, whatever page count the pager reports.
        return mBanners.size();
    }

    @Override
    public int getIndicatorIndex(int index) {
        return mBanners.isEmpty() ? 0 : index % mBanners.size();
    }
}

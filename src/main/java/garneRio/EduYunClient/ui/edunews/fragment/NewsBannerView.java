/*
 * Provides a header view holding an auto-scrolling image carousel of articles, a title line for
 * the current article and a dot indicator. The adapter reports Integer.MAX_VALUE pages whenever
 * the list is non-empty and maps each page to position % size, so swiping appears endless.
 * ImageViews removed in destroyItem go into cacheView and are reused by instantiateItem. Each
 * view's tag holds the article it currently shows; click handling and image-download callbacks
 * read that tag to act on the right article.
 */
package garneRio.EduYunClient.ui.edunews.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.view.indicator.DotIndicatorView;
import garneRio.EduYunClient.view.indicator.IndicatorConverter;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewsBannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Activity mActivity;
    private AutoScrollViewPager newsBannerPager;
    private EduNewsBannerAdapter newsBannerAdapter;
    private final List<EduArticleBean> bannerList = new ArrayList<>();
    private TextView topTitleTv;
    /**
     * Pool of detached banner ImageViews. destroyItem adds to it and instantiateItem takes from
     * its front before creating a new view.
     */
    private final List<ImageView> cacheView = new ArrayList<>();
    private Drawable mDefault;
    private View eduNewsAct_Top_Layout;

    public NewsBannerView(Activity activity) {
        super(activity);
        mActivity = activity;
        initView(mActivity);
    }

    private void initView(Context context) {
        // Placeholder drawable, used when an article has no image URL, while a download starts and
        // when it fails.
        mDefault = context.getResources().getDrawable(R.drawable.hotnews_placeholder_img);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.edunews_list_adapter_layout_top, this, true);
        newsBannerPager = (AutoScrollViewPager) findViewById(R.id.eduNewsAct_Banner_viewpager);
        topTitleTv = (TextView) findViewById(R.id.eduNewsAct_topTitleName);
        eduNewsAct_Top_Layout = findViewById(R.id.eduNewsAct_Top_Layout);
        newsBannerAdapter = new EduNewsBannerAdapter();
        newsBannerPager.setAdapter(newsBannerAdapter);
        newsBannerPager.addOnPageChangeListener(this);
        DotIndicatorView dotIndicatorView = (DotIndicatorView) findViewById(R.id.banner_dots);
        // The adapter also serves as the indicator converter, so the dots count real articles
        // instead of the virtual page count.
        dotIndicatorView.attachToViewPager(newsBannerPager);
        dotIndicatorView.setIndicatorConverter(newsBannerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int size = bannerList.size();
        if (size > 0) {
            // Maps the virtual page to a real article. For example, with 3 articles, page 7 shows
            // article 7 % 3 = 1.
            int curr = position % size;
            EduArticleBean eduBean = bannerList.get(curr);
            topTitleTv.setText(eduBean.title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void updateBanner(List<EduArticleBean> list) {
        // Clearing the list makes getCount return 0, so the pager removes all pages.
        if (list == null || list.isEmpty()) {
            eduNewsAct_Top_Layout.setVisibility(GONE);
            bannerList.clear();
            newsBannerAdapter.notifyDataSetChanged();
        } else {
            eduNewsAct_Top_Layout.setVisibility(VISIBLE);
            int position = newsBannerPager.getCurrentItem();
            bannerList.clear();
            bannerList.addAll(list);
            newsBannerAdapter.notifyDataSetChanged();
            // A fresh pager starts at a multiple of count near the middle of the range, so page %
            // count is 0 and the user can swipe either way. With 4 articles, 1073741823 / 4 =
            // 268435455, and times 4 gives 1073741820, which maps to article 0.
            if (position <= 0) {
                int count = bannerList.size();
                position = 1073741823 / count * count;
            }
            newsBannerPager.setCurrentItem(position, false);
            // The pager calls onPageSelected only when the index changes, so the title is set here
            // for a page that stays where it was.
            onPageSelected(position);
        }
    }

    public void startAutoScroll() {
        int count = bannerList.size();
        // Auto-scrolling is started only when there is something to show.
        if (count > 0) {
            newsBannerPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        newsBannerPager.stopAutoScroll();
    }

    public class EduNewsBannerAdapter extends PagerAdapter implements IndicatorConverter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            int size = cacheView.size();
            // A reused view already has its click listener, because that listener is attached only
            // when a view is created below.
            if (size > 0) {
                imageView = cacheView.get(0);
                cacheView.remove(0);
            } else {
                imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        EduArticleBean bean = (EduArticleBean) v.getTag();
                        if (bean != null) {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.title = mActivity.getString(R.string.information_detail);
                            intentData.url = "file:///android_asset" + bean.request;
                            WebViewActivity.webActivity(mActivity, intentData);
                        }
                    }
                });
            }
            // getCount is non-zero only when bannerList is non-empty, so the pager calls this only
            // while the list has items.
            int currPosition = position % bannerList.size();
            EduArticleBean bean = bannerList.get(currPosition);
            imageView.setTag(bean);
            String imgUrl = null;
            if (bean.imgs != null && bean.imgs.size() > 0) {
                // Only the first image of an article is shown in the banner.
                imgUrl = bean.imgs.get(0).img;
            }
            if (TextUtils.isEmpty(imgUrl)) {
                imageView.setImageDrawable(mDefault);
            } else {
                FileCacheForImage.DownloadImage(imgUrl, imageView, new ImageListener(bean));
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged in updateBanner rebuild every page, so replaced articles
            // do not keep old images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            int size = bannerList.size();
            if (size > 0) {
                return Integer.MAX_VALUE;
            } else {
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            cacheView.add(imageView);
        }

        @Override
        public int getIndicatorCount(int realCount) {
            return bannerList.size();
        }

        @Override
        public int getIndicatorIndex(int position) {
            return position % bannerList.size();
        }
    }

    /**
     * Bound to one article per download. A view may be reused for another article before its
     * download finishes.
     */
    private class ImageListener implements FileCacheForImage.ImageCacheListener {

        private EduArticleBean mBean;
        ImageListener(EduArticleBean bean) {
            mBean = bean;
        }

        @Override
        public void onStarted(View view, String url) {
            // A reference comparison against the view's current tag applies the result only if the
            // view still shows this listener's article, so a late download never overwrites a
            // recycled view.
            if (view.getTag() == mBean) {
                ((ImageView) view).setImageDrawable(mDefault);
            }
        }

        @Override
        public void onFailed(View view, String url) {
            if (view.getTag() == mBean) {
                ((ImageView) view).setImageDrawable(mDefault);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String file) {
            // A bitmap that arrives after the view has moved on to a different article is
            // discarded.
            if (view.getTag() == mBean) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }
}

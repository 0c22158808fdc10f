/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching Intent, starting at
 * a chosen page. onCreate reads the Intent extras before it builds any views, because the pager
 * adapter sizes itself from the URL list. Each page is a zoomable view whose image is loaded
 * through FileCacheForImage, and tapping any page closes the screen. A text view keeps a one-based
 * "current/total" counter in step with the pager.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.photoview.PhotoView;

public class PhotoViewActivity extends FragmentActivity {
    private ViewPager viewPager;

    /**
     * Image URLs, one page each; getIntentData replaces this list with the "img_str" extra.
     */
    private List<String> img_str = new ArrayList<>();//网络图片数组
    /**
     * Zero-based page to show first, taken from the "showphoto" extra, which defaults to 0.
     */
    private int currentIndex;//点击了第几张图片
    private ArrayList<ImageView> mList;
    private PagerAdapter pagerAdapter;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because getCount and the counter text both read img_str.
        getIntentData();

        setContentView(R.layout.activity_photoview);

        initView();
    }

    /**
     * 接收图片地址列表和初始显示位置
     */
    private void getIntentData() {
        Intent intent = getIntent();
        img_str = intent.getStringArrayListExtra("img_str");
        currentIndex = intent.getIntExtra("showphoto", 0);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        textView = (TextView) findViewById(R.id.text);

        mList = new ArrayList<>();

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                //设置当前滑动View数目
                return img_str.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                //销毁View,即从ViewPager移去一个View，oject便是新建的View
                container.removeView((ImageView) object);
            }

            // Builds a fresh page for the position, starts loading that URL with no callback, and
            // attaches the page to the container. It returns the view itself as the page key, so
            // isViewFromObject can match pages by identity.
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                //新建一个页卡，把它加入ViewPager
                PhotoView imageView = new PhotoView(PhotoViewActivity.this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                FileCacheForImage.DisplayImage(img_str.get(position), imageView, null);
                container.addView(imageView);
                mList.add(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                //arg0来自viewpager,arg1来自instantiateItem
                return arg0 == arg1;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // The counter is set by hand here because the page-change listener is added only
        // afterwards. For example, currentIndex 2 with 5 images shows "3/5".
        setSelect(currentIndex);
        textView.setText((currentIndex + 1) + "/" + img_str.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Updates the counter after a swipe or jump, using the same one-based format.
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
                textView.setText((position + 1) + "/" + img_str.size());
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    public void setSelect(int position) {
        viewPager.setCurrentItem(position);
    }
}

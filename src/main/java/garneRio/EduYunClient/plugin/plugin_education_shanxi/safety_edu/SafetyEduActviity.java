/*
 * Shows a two-page ViewPager of movie-list fragments and keeps two radio buttons in step with the
 * current page. onCreate must call initView first, which builds an adapter over the still-empty
 * mHomePageTags, and only then getPageTagsData, which fills that list with two fixed tags and
 * refreshes the adapter. The adapter reads page count, titles and type ids from mHomePageTags.
 * Fragments that the adapter destroys are pooled in cacheFragments, and getFragment hands them out
 * again with a new type id.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class SafetyEduActviity extends BaseActivity {
    private SafetyFragmentPagerAdapter mAdapter;
    private ViewPager home_viewpager;
    private RadioButton rb_left, rb_right;

    /**
     * Pool of fragments released by destroyItem; getFragment takes from the front and removes what
     * it takes, so each pooled fragment is handed out only once.
     */
    private final List<SafetyEduMovieFragment> cacheFragments = new ArrayList<>();
    /**
     * Backing list the adapter reads; its order is the page order, and it stays empty until
     * getPageTagsData runs.
     */
    private final List<PageTags> mHomePageTags = new ArrayList<>();

    //假数据
    private void getPageTagsData() {
        // Builds two tags: id 4 for the thematic-course page and id 5 for the small-school page.
        // Each id becomes the fragment's movie type, which the fragment checks for 4 or 5.
        List<PageTags> productTypeList = new ArrayList<>();
        PageTags pageTags1 = new PageTags();
        pageTags1.id = 4;
        pageTags1.name = getString(R.string.str_thematic_course);
        productTypeList.add(pageTags1);
        PageTags pageTags2 = new PageTags();
        pageTags2.id = 5;
        pageTags2.name = getString(R.string.str_small_school);
        productTypeList.add(pageTags2);
        pageTagList(productTypeList);
    }

    private void pageTagList(List<PageTags> productTypeList) {
        // A null list is ignored and leaves the current pages as they are. Otherwise the contents
        // are replaced in place, because the adapter reads this same list instance.
        if (productTypeList != null) {
            mHomePageTags.clear();
            mHomePageTags.addAll(productTypeList);
            setHome_viewpager();
        }
    }


    private void setHome_viewpager() {
        // With only two pages, a limit of 2 keeps both pages alive, so swiping alone never
        // destroys one.
        home_viewpager.setOffscreenPageLimit(2);
        // Because getItemPosition returns POSITION_NONE, this tears down every existing page and
        // rebuilds it through getItem.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_edu_home_shanxi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        // Order matters: setHome_viewpager uses home_viewpager and mAdapter, which are null until
        // initView has run.
        initView();
        getPageTagsData();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.iv_exit)).setOnClickListener(mUnDoubleClickListener);
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        home_viewpager = (ViewPager) findViewById(R.id.home_mainPager);
        mAdapter = new SafetyFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        home_viewpager.getCurrentItem();
        rb_left.setOnClickListener(mUnDoubleClickListener);
        rb_right.setOnClickListener(mUnDoubleClickListener);
        home_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 move a radio button; with two tags no other position
                // occurs.
                switch (position) {
                    case 0:
                        rb_left.setChecked(true);
                        break;
                    case 1:
                        rb_right.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reuses a pooled fragment when one exists. For example, if page 0's fragment was destroyed,
     * getItem(1) gets that same object retargeted to type 5.
     */
    private SafetyEduMovieFragment getFragment(int pageTypeId) {
        SafetyEduMovieFragment fragment;
        if (cacheFragments.size() > 0) {
            fragment = cacheFragments.get(0);
            fragment.setTypeID(pageTypeId);
            cacheFragments.remove(0);
        } else {
            fragment = SafetyEduMovieFragment.newInstance(pageTypeId);
        }
        return fragment;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                // Selecting a page here also fires onPageSelected, which re-checks the button that
                // was tapped.
                switch (v.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.rb_left:
                        home_viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_right:
                        home_viewpager.setCurrentItem(1);
                        break;
                }
            }
        };
    }

    /**
     * id is the movie type passed to the page's fragment; name is the page title.
     */
    private class PageTags {
        private int id; // 菜单id
        private String name; // 菜单名称
    }

    public class SafetyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        SafetyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position must be below getCount; the tag's id becomes the fragment's type.
            return getFragment(mHomePageTags.get(position).id);
        }

        @Override
        public int getCount() {
            return mHomePageTags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mHomePageTags.get(position).name;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After the base class removes the fragment, it is pooled so that getFragment can
            // reuse it.
            cacheFragments.add((SafetyEduMovieFragment) object);
        }


        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt on notifyDataSetChanged instead of keeping its old
            // fragment.
            return POSITION_NONE;
        }
    }

}

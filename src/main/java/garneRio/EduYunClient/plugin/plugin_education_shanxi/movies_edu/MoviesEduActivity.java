/*
 * Hosts a three-page ViewPager of list fragments, one per tag with id 1, 2 or 3, and keeps three
 * radio buttons in step with it. onCreate runs initUI to build the views and adapter, then
 * getPageTagsData builds the tags, copies them into mHomePageTags and refreshes the adapter;
 * onActivityResult repeats that rebuild. The adapter returns POSITION_NONE for every item, so each
 * data change recreates all pages. Fragments released in destroyItem are pooled in cacheFragments,
 * and getFragment hands them out again with a new type id.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MoviesEduActivity extends BaseActivity {
    /**
     * Scratch reference reused while building each tag; after getPageTagsData it holds only the
     * last tag.
     */
    private PageTags tags;
    /**
     * Pool of fragments the adapter has destroyed; getFragment takes them from the front.
     */
    private final List<MoviesEduFragment> cacheFragments = new ArrayList<>();
    private ViewPager home_viewpager;
    private HomeFragmentPagerAdapter mAdapter;
    /**
     * Backing list for the adapter's page count and titles; pageTagList replaces its whole
     * content.
     */
    private final List<PageTags> mHomePageTags = new ArrayList<>();
    private RadioButton rb_left, rb_middle, rb_right;
    private List<PageTags> pageTagsList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilding the tags refreshes the adapter, and because getItemPosition returns
        // POSITION_NONE every page fragment is recreated and reloads its list.
        getPageTagsData();
        mAdapter.notifyDataSetChanged();
    }

    private void getPageTagsData() {
        // rebuild the tag list so repeated calls don't duplicate the pages
        pageTagsList.clear();

        // Ids 1, 2, 3 land at positions 0, 1, 2 and become the fragments' type ids; the
        // radio-button mapping depends on this order.
        tags = new PageTags();
        tags.id = 1;
        tags.name = getString(R.string.str_competition);
        pageTagsList.add(tags);

        tags = new PageTags();
        tags.id = 2;
        tags.name = getString(R.string.str_appreciation);
        pageTagsList.add(tags);

        tags = new PageTags();
        tags.id = 3;
        tags.name = getString(R.string.str_micro_lesson);
        pageTagsList.add(tags);
        pageTagList(pageTagsList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_edu_home_shanxi);
        // FLAG_TRANSLUCENT_STATUS is only available from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        // Must run before getPageTagsData, which ends in setHome_viewpager and uses home_viewpager
        // and mAdapter.
        initUI();
        getPageTagsData();
    }


    private void initUI() {
        ((ImageView) findViewById(R.id.iv_exit)).setOnClickListener(mUnDoubleClickListener);
        rb_left = findViewById(R.id.rb_left);
        rb_middle = findViewById(R.id.rb_middle);
        rb_right = findViewById(R.id.rb_right);
        home_viewpager = findViewById(R.id.home_mainPager);
        mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        home_viewpager.getCurrentItem();


        rb_left.setOnClickListener(mUnDoubleClickListener);
        rb_right.setOnClickListener(mUnDoubleClickListener);
        rb_middle.setOnClickListener(mUnDoubleClickListener);

        // Swiping checks the matching radio button; positions beyond 2 change nothing.
        home_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rb_left.setChecked(true);
                        break;
                    case 1:
                        rb_middle.setChecked(true);
                        break;
                    case 2:
                        rb_right.setChecked(true);
                        break;
                    default:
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


    private void pageTagList(List<PageTags> list) {
        // A null list leaves the current pages as they are.
        if (list != null) {
            mHomePageTags.clear();
            mHomePageTags.addAll(list);
            setHome_viewpager();
        }
    }

    private void setHome_viewpager() {
        // With three pages, a limit of 3 keeps every created page attached instead of destroying
        // off-screen neighbours.
        home_viewpager.setOffscreenPageLimit(3);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Radio buttons select pages 0 to 2, matching the tag order from getPageTagsData.
                switch (v.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.rb_left:
                        home_viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_middle:
                        home_viewpager.setCurrentItem(1);
                        break;
                    case R.id.rb_right:
                        home_viewpager.setCurrentItem(2);
                        break;
                }

            }
        };
    }

    /**
     * Reuses a pooled fragment when one exists, overwriting its type id and arguments; otherwise
     * creates a new one. For example, after a refresh the three destroyed fragments are pooled and
     * pulled back for positions 0 to 2 with ids 1, 2, 3.
     */
    private MoviesEduFragment getFragment(int typeId) {
        MoviesEduFragment fragment;
        if (cacheFragments.size() > 0) {
            fragment = cacheFragments.get(0);
            fragment.setTypeID(typeId);
            cacheFragments.remove(0);
        } else {
            fragment = MoviesEduFragment.newInstance(typeId);
        }
        return fragment;
    }

    /**
     * The id becomes the fragment type id and the name the page title.
     */
    private static class PageTags {
        private int id;
        private String name;
    }

    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
        HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(mHomePageTags.get(position).id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The cast holds because getItem only returns MoviesEduFragment instances; pooling
            // them lets getFragment reuse them.
            cacheFragments.add((MoviesEduFragment) object);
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
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes notifyDataSetChanged rebuild all pages with fresh
            // type ids.
            return POSITION_NONE;
        }
    }

}

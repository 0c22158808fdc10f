/*
 * Shows a two-page guard ranking for one live session, where page 0 and page 1 are
 * GuardRankingFragments built with their index and two header tabs mirror the selected page.
 * onCreate reads the anchor name and live id from the intent, binds the views and requests the
 * ranking, and the pager gets its adapter only once that request returns lists. The lists are
 * stored in static fields of GetRankEntity, so they outlive this activity. onResume replaces those
 * static lists with empty ones each time it runs.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GetRankEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.fragment.GuardRankingFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class RankingListActivity extends BaseTitleActivity {
    private ViewPager ranking_mainPager;
    private List<Fragment> homeFragmentList;
    private LinearLayout layout_this, layout_all;
    private TextView tv_this, tv_all, tv_thisline, tv_allline;
    /**
     * Sets both the number of pages and the indexes passed to GuardRankingFragment.newInstance,
     * which here are 0 and 1.
     */
    private int fragmentCount = 2;
    private int typeNumNow = 0;//当前更新的资源分类 比对使用-- 0
    private String anchor_name = "";
    /**
     * getIntentData overwrites this start value, and the result is 0 when the extra is absent.
     */
    private int live_id = 1;

    /**
     * The extra keys here must match the ones getIntentData reads.
     */
    public static void go(Context context, String name, int live) {
        Intent intent = new Intent(context, RankingListActivity.class);
        intent.putExtra("anchor_name", name);
        intent.putExtra("live_id", live);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        // getStringExtra yields null when the "anchor_name" extra is absent, and that null
        // replaces the empty default.
        setTitleMiddle(getString(R.string.someone_guardian_list, anchor_name));
        setDefaultBack();
    }

    @Override
    public void onResume() {
        // This runs on every resume, and the request that refills the lists runs only from
        // onCreate.
        initData();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before getGetRankList because it sets live_id, which the request uses.
        getIntentData();
        setContentView(R.layout.activity_ranking_list);
        initView();
        // The pager has no adapter until this request succeeds and initFragmentPager runs.
        getGetRankList();
    }


    private void getIntentData() {
        anchor_name = getIntent().getStringExtra("anchor_name");
        live_id = getIntent().getIntExtra("live_id", 0);
    }


    private void initData() {
        GetRankEntity.this_rank = new ArrayList<>();
        GetRankEntity.all_rank = new ArrayList<>();
    }

    private void initView() {
        ranking_mainPager = (ViewPager) findViewById(R.id.ranking_mainPager);
        layout_this = (LinearLayout) findViewById(R.id.layout_this);
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        tv_this = (TextView) findViewById(R.id.tv_this);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_thisline = (TextView) findViewById(R.id.tv_thisline);
        tv_allline = (TextView) findViewById(R.id.tv_allline);
        layout_this.setOnClickListener(mUnDoubleClickListener);
        layout_all.setOnClickListener(mUnDoubleClickListener);
    }

    private void initFragmentPager() {
        homeFragmentList = new ArrayList<>();
        for (int i = 0; i < fragmentCount; i++) {
            GuardRankingFragment fragment = GuardRankingFragment.newInstance(i);
            homeFragmentList.add(fragment);
        }
        // The adapter reads homeFragmentList, so the list is filled before it is attached.
        ranking_mainPager.setAdapter(new HomeFragmentPagerAdapter(getSupportFragmentManager()));
        // The limit equals the page count (2), so neither fragment is destroyed while the user
        // swipes.
        ranking_mainPager.setOffscreenPageLimit(homeFragmentList.size());
        ranking_mainPager.setCurrentItem(0);
        ranking_mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so there is no default branch.
                switch (position) {
                    case 0:
                        tv_this.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_thisline.setVisibility(View.VISIBLE);
                        tv_all.setTextColor(getResources().getColor(R.color.common_text_black_color));
                        tv_allline.setVisibility(View.GONE);

                        break;
                    case 1:
                        tv_this.setTextColor(getResources().getColor(R.color.common_text_black_color));
                        tv_thisline.setVisibility(View.GONE);
                        tv_all.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_allline.setVisibility(View.VISIBLE);
                }
                ranking_mainPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

        HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return homeFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return homeFragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // After each pager update, this records the page now shown in typeNumNow.
            if (typeNumNow != ranking_mainPager.getCurrentItem()) {
                typeNumNow = ranking_mainPager.getCurrentItem();
            }

        }
    }

    /**
     * Handles clicks on the two tab layouts registered in initView. layout_this restyles the tabs
     * and shows page 0, and layout_all shows page 1.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {

                    case R.id.layout_this:
                        tv_this.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_thisline.setVisibility(View.VISIBLE);
                        tv_all.setTextColor(getResources().getColor(R.color.common_text_black_color));
                        tv_allline.setVisibility(View.GONE);
                        ranking_mainPager.setCurrentItem(0);
                        break;
                    case R.id.layout_all:
                        tv_this.setTextColor(getResources().getColor(R.color.common_text_black_color));
                        tv_thisline.setVisibility(View.GONE);
                        tv_all.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_allline.setVisibility(View.VISIBLE);
                        ranking_mainPager.setCurrentItem(1);
                        break;
                }
            }
        };
    }


    //获取贡献榜
    private void getGetRankList() {
        GetRankEntity.getGetRankList(this, live_id, new GetRankEntity.onGuardListener() {
            @Override
            public void onGuard(List<GetRankEntity.Guard> this_rank, List<GetRankEntity.Guard> all_rank, String errorMessage) {
                // A null this_rank counts as failure and shows errorMessage. all_rank is not
                // checked and is stored as given.
                if (this_rank == null) {
                    showMessage(errorMessage);
                } else {
                    GetRankEntity.this_rank = this_rank;
                    GetRankEntity.all_rank = all_rank;
                    initFragmentPager();
                }
            }
        });
    }
}

/*
 * Runs the live module's home screen: a tab strip and pager with one SchoolLiveFramgnet per
 * home-page tag, plus a button that routes the user by live-permission status. onCreate fires
 * three requests: accusation types, the gift list (whose images are downloaded to a local cache
 * directory) and the home tags through SchoolLiveUtils. SchoolLiveUtils answers through
 * onHomePageTagList and onHomePageTagResult. A new tag list replaces mHomePageTags, and resetTags
 * then rebuilds the pager, whose adapter reuses destroyed fragments from cacheFragments.
 * onHomePageTagResult also stores homePageRcsResult, which the button and the resume-live dialog
 * read.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.HomePageRcsResult;
import garneRio.EduYunClient.plugin.plugin_schoollive.fragment.SchoolLiveFramgnet;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;

public class SchoolLiveHomeActivity extends BaseTitleActivity implements SchoolLiveUtils.onHomePageTagListener {
    /**
     * Tags the loading indicator shown by the button, so onHomePageTagResult can tell a
     * button-driven request from the first one.
     */
    private static final int LOADING_GET_STATE = 17;
    /**
     * Backing list of the adapter. After changing it, resetTags must run so that
     * notifyDataSetChanged keeps the pager consistent.
     */
    private final List<HomePageTag> mHomePageTags = new ArrayList<>();
    /**
     * Holds fragments the pager has destroyed, which getFragment hands out again before it creates
     * new ones.
     */
    private final List<SchoolLiveFramgnet> cacheFragments = new ArrayList<>();
    private HomeFragmentPagerAdapter mAdapter;
    private ViewPager home_viewpager;
    private XTabLayout mTablayout;
    private HomePageRcsResult homePageRcsResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_schoollive);
        initView();
        AccusationType.requestAccusationTypes(this);
        getGift();
        // The loading indicator is dismissed only by a non-null tag list or result, or by a failed
        // result while loading.
        showLoad();
        SchoolLiveUtils.getHomePageTags(this, this);
    }

    private void getGift() {
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {
            @Override
            public void onRequest(GiftEntity giftEntity, String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    showMessage(errorMessage);
                }
                if (giftEntity != null) {
                    // Each gift gets its own DownloadFileTask, because an AsyncTask instance can
                    // execute only once.
                    for (int i = 0; i < giftEntity.giftList.size(); i++) {
                        GiftEntity.Gift gift = giftEntity.giftList.get(i);
                        DownloadFileTask downloadFileTask = new DownloadFileTask();
                        String dirPath = LocalCacheUtil.getGiftImagePath(SchoolLiveHomeActivity.this);
                        File dir = new File(dirPath);
                        if (!dir.exists()) {
                            // mkdir creates only the last directory level, so the parent of
                            // dirPath must already exist.
                            dir.mkdir();
                        }
                        // The saved name keeps the last '/' and drops the extension. With dirPath
                        // "/c/gift" and pic ".../img/rose.png", the target is "/c/gift/rose".
                        String path = LocalCacheUtil.getGiftImagePath(SchoolLiveHomeActivity.this, gift.pic);
                        downloadFileTask.execute(gift.pic, path);
                    }
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.app_module_school_live);
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, SearchHomeActivity.class));
    }

    private void initView() {
        mTablayout = (XTabLayout) findViewById(R.id.schoollive_home_tab);
        home_viewpager = (ViewPager) findViewById(R.id.home_mainPager);
        mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        mTablayout.setupWithViewPager(home_viewpager);
        findViewById(R.id.home_select_live).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // With no result yet, the button requests the tags again under LOADING_GET_STATE,
                // and the reply then calls clickLive.
                if (homePageRcsResult == null) {
                    showLoad(LOADING_GET_STATE);
                    SchoolLiveUtils.requestHomePageTags(SchoolLiveHomeActivity.this, SchoolLiveHomeActivity.this);
                } else {
                    clickLive();
                }
            }
        });
    }

    private void clickLive() {
        if (homePageRcsResult == null) return;
        // Status 0 shows the audit tip and opens AutidingActivity. Status 1 opens
        // SelectLiveActivity, and status 5 opens it with IntentData false. Any other value, such
        // as 2, opens ApplyForLiveAvtivity with the protocol.
        switch (homePageRcsResult.apply_status) {
            //申请权限状态 ( 0-审核中， 1-完成申请（已有权限）5-注册（无权限）
            case 0:
                showMessage(R.string.tips_your_live_power_in_audit);
                Intent intent = new Intent(SchoolLiveHomeActivity.this, AutidingActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(SchoolLiveHomeActivity.this, SelectLiveActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(SchoolLiveHomeActivity.this, SelectLiveActivity.class);
                intent.putExtra("IntentData", false);
                startActivity(intent);
                break;
            default:
                intent = new Intent(SchoolLiveHomeActivity.this, ApplyForLiveAvtivity.class);
                intent.putExtra("protocol", homePageRcsResult.protocol);
                startActivity(intent);
                break;
        }
    }

    private void resetTags() {
        // The current page is read before the adapter is notified, so the selection can be
        // restored afterwards.
        int mCurrentItem = home_viewpager.getCurrentItem();
        int mCount = mHomePageTags.size();
        // Because getItemPosition returns POSITION_NONE, every existing page is dropped and
        // rebuilt from mHomePageTags.
        mAdapter.notifyDataSetChanged();
        // Keeps all tag pages alive. ViewPager raises a count below 1, such as an empty list, to
        // 1.
        home_viewpager.setOffscreenPageLimit(mCount);
        if (mCount <= 1) {
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
        }
        // With 5 tags on page 4 and a new list of 3, 4 >= 3, so the selection falls back to 0.
        if (mCurrentItem < 0 || mCurrentItem >= mAdapter.getCount()) {
            mCurrentItem = 0;
        }
        XTabLayout.Tab tab = mTablayout.getTabAt(mCurrentItem);
        // no tab exists when the tag list is empty
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onHomePageTagList(List<HomePageTag> tags) {
        // A null list is ignored, and any loading indicator stays up.
        if (tags != null) {
            dismissLoad();
            mHomePageTags.clear();
            mHomePageTags.addAll(tags);
            resetTags();
        }
    }

    @Override
    public void onHomePageTagResult(HomePageRcsResult result, String msg) {
        if (result != null) {
            this.homePageRcsResult = result;
            // When the button started the request, the reply continues straight into clickLive.
            // Otherwise a positive live_id opens the dialog offering to return to that live.
            if (isloading(LOADING_GET_STATE)) {
                dismissLoad();
                clickLive();
            } else {
                dismissLoad();
                if(homePageRcsResult.live_id > 0){
                    liveDailog();
                }
            }
            // The pager is rebuilt only when the list differs by HomePageTag.isListEquals, so an
            // identical list keeps the current pages.
            if (!HomePageTag.isListEquals(result.list, mHomePageTags)) {
                mHomePageTags.clear();
                mHomePageTags.addAll(result.list);
                resetTags();
            }
        } else {
            // A failed result is reported only while a loading indicator is showing.
            if (isloading()) {
                dismissLoad();
                showMessage(msg);
            }
        }
    }

    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

        HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a pooled fragment retargeted to this tag's id, or a new one.
            return getFragment(mHomePageTags.get(position).id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The cast holds because getItem only ever returns SchoolLiveFramgnet instances.
            cacheFragments.add((SchoolLiveFramgnet) object);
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
            return POSITION_NONE;
        }
    }

    private SchoolLiveFramgnet getFragment(int tagid) {
        SchoolLiveFramgnet fragment;
        if (cacheFragments.size() > 0) {
            // Takes the oldest pooled fragment and points it at the new tag through setTypeID.
            fragment = cacheFragments.remove(0);
            fragment.setTypeID(tagid);
        } else {
            fragment = SchoolLiveFramgnet.newInstance(tagid);
        }
        return fragment;
    }

    /**
     * Confirm opens LivingAnchorActivity with the stored live_id and convention. Cancel sends
     * endLive with the live id, its name and an empty string, and shows only an error message.
     */
    private void liveDailog() {
        CommonDialogImpl.Build(this)
                .setTitle(getResources().getString(R.string.back_live))
                .setMessage(getResources().getString(R.string.your_fans))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SchoolLiveHomeActivity.this, LivingAnchorActivity.class);
                        intent.putExtra("live_id", homePageRcsResult.live_id);
                        intent.putExtra("convention",homePageRcsResult.convention);
                        startActivity(intent);
                    }
                })
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EndLiveEntity.endLive(SchoolLiveHomeActivity.this, homePageRcsResult.live_id, homePageRcsResult.live_name, "", new OnNetRequestListener<EndLiveEntity>() {
                            @Override
                            public void onRequest(EndLiveEntity endLiveEntity, String errorMessage) {
                                if(!TextUtils.isEmpty(errorMessage)) showMessage(errorMessage);
                            }
                        });
                    }
                })
                .showconfirm();
    }
}

/*
 * Shows the home screen for the current identity: a header with school image and title, an ad
 * banner, four top shortcut buttons, a module grid or pager, a flipper of new messages and a paged
 * news list. updateFragment loads everything for one identity; it runs from onCreateView, and from
 * onIdentityChange only when the identity differs. Data arrives through callbacks: ModuleUtils
 * calls the onHome* listener methods, AdvertManager calls onNetRequestList, and HomePageResult
 * requests feed getHomeMsg and getMoreEduNews. The module callbacks that act on data drop results
 * whose identity differs from mIdentity, so late results for an earlier identity cannot overwrite
 * the screen. Students get a RecyclerView grid and a news feed; other users get a ViewPager of
 * modules and a feed split into messages and news.
 */
package garneRio.EduYunClient.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.databinding.FragmentHomeBinding;
import garneRio.EduYunClient.databinding.ItemHomeEdunewsBinding;
import garneRio.EduYunClient.databinding.ViewHomeTopBtnBinding;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceCheckinListActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.HomeBannerAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModuleAdapterUtils;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModulePagerAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModuleStudentAdapter;
import garneRio.EduYunClient.ui.home.advert.AdverBean;
import garneRio.EduYunClient.ui.home.advert.AdvertManager;
import garneRio.EduYunClient.ui.home.msg.HomeNewMsgFlipper;
import garneRio.EduYunClient.ui.home.msg.HomePageResult;
import garneRio.EduYunClient.ui.module.ModuleIconUtils;
import garneRio.EduYunClient.ui.module.ModuleUtils;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBean;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.ToastSampleUtils;
import garneRio.EduYunClient.view.indicator.DotIndicatorView;

/**
 * Registered with ModuleUtils as the module-change listener and with AdvertManager as the ad list
 * listener; the fragment is also passed as click listener to its own views, and its
 * onUnDoubleClick below dispatches those clicks by view id.
 */
public class HomeFragment extends BaseFragment implements ModuleUtils.onHomeModuleChangeListener, OnNetRequestListListener<AdverBean> {

    private AutoScrollViewPager mBannerPager;
    private HomeBannerAdapter bannerAdapter;
    private FragmentHomeBinding mBinding;

    private RecyclerView eduNewsRecycler;
    private TextView noEduMsg;
    private LinearLayout eduNewsLoading;
    private NewsAdapter newsAdapter;
    private HomeNewMsgFlipper msgFlipper;
    private XRefreshView xRefreshView;
    private ModuleUtils mModuleUtils;

    /**
     * -1 differs from any type passed so far, so the first changeIdentityType call always applies
     * the panel visibility.
     */
    private int mCurrentIdentityType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The listener is registered before the view exists and removed only in onDestroy, so
        // callbacks can arrive across the whole fragment lifetime.
        mModuleUtils = ModuleUtils.getInstance(inflater.getContext());
        mModuleUtils.addOnHomeModuleChangeListener(this);

        // The identity is read before inflating so updateFragment can fill the new view at once;
        // if no identity is set yet, that call returns without doing anything.
        mIdentity = BaseData.getInstance(container.getContext()).getIdentity();

        mBinding = FragmentHomeBinding.inflate(inflater, container, false);
        View view = mBinding.getRoot();
        initView(view);
        updateFragment(mIdentity);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreateView; without it the shared
        // ModuleUtils instance would keep calling into this fragment after it is destroyed.
        mModuleUtils.removeOnHomeModuleChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onIdentityChange(IdentityBean identity) {
        // The title arrow depends on how many identities exist, which can change even when the
        // current identity does not, so it is rechecked on every call.
        checkTitle();

        IdentityBean old = this.mIdentity;
        this.mIdentity = identity;
        // Reloading only on a real change avoids refetching ads, modules and messages when the
        // same identity is reported again.
        if(old == null || !old.equals(identity)) {
            updateFragment(identity);
        }
    }

    private void updateFragment(IdentityBean identity) {
        // Called before the view is inflated or with no identity, this does nothing; a later
        // onCreateView or onIdentityChange fills the screen.
        if(mBinding == null || identity == null) {
            return;
        }

        FileCacheForImage.setImageUrl(mBinding.imageTop, identity.school_img);
        AdvertManager.getData(getContext(), identity, this);
        // Module results come back through the onHome* callbacks below, which fill the grid, the
        // pager and the top buttons.
        mModuleUtils.getLocaleModules(identity,this, null);

        String title = identity.getHomeShowName();
        // An empty name falls back to the app name with a fixed substring removed; a long name is
        // cut to 8 characters, so a 12-character name shows as its first 8 plus "...", 11
        // characters in all.
        if(TextUtils.isEmpty(title)) {
            title = getString(R.string.my_app_name_str).replace("测试","");
        } else if(title.length() > 8) {
            title = title.substring(0,8) + "...";
        }
        mBinding.textTitle.setText(title);

        // Order matters: changeIdentityType shows or hides the extra panel, updateModuleAdapter
        // picks grid or pager, and updateMsg then requests the feed matching the same isStudent
        // choice.
        changeIdentityType(identity.user_type);
        updateModuleAdapter(identity);
        updateMsg(identity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto scroll starts on resume and stops on pause, so the banner does not keep paging
        // while the fragment is hidden.
        if(mBannerPager != null)
            mBannerPager.startAutoScroll();
        // Module badges are refreshed on every resume, not only on identity change, so counts
        // changed on other screens show when the user returns.
        if(mIdentity != null)
            mModuleUtils.updateModuleMsg(mIdentity);
    }

    @Override
    public void onPause() {
        if(mBannerPager != null)
            mBannerPager.stopAutoScroll();
        super.onPause();
    }

    /**
     * Shows the debug-only shortcut to the meeting check-in list and hides that button in
     * non-debug builds.
     */
    private void testFunctinn(View v) {
        if(!EduYunClientApp.getInstance(v.getContext()).isDebug()){
            mBinding.btnTest.setVisibility(View.GONE);
            return;
        }

        mBinding.btnTest.setVisibility(View.VISIBLE);
        mBinding.btnTest.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                Intent intent = new Intent(getContext(), MeetingAttendanceCheckinListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView(final View view) {
        testFunctinn(view);
        final Context context = view.getContext();
        Resources resources = context.getResources();

        // From KitKat on, the top layout is fitted under the status bar, and the header image
        // grows by the status bar height so the picture still fills the area behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BaseActivity.setViewFitStatusBar(mBinding.layoutTop);

            int imageHeight = resources.getDimensionPixelSize(R.dimen.home_top_image_height)+ ScreenlUtil.getStatusBarHeight(view.getContext());
            ViewGroup.LayoutParams layoutParams = mBinding.imageTop.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.height = imageHeight;
                mBinding.imageTop.setLayoutParams(layoutParams);
            }
        }

        // These icons and labels are placeholders until onHomeTopModuleChange tags each button
        // with a ModuleBigBean; before that a click finds no tag and opens nothing.
        ModuleIconUtils iconUtils = ModuleIconUtils.getInstance(context);
        mBinding.topBtn1.getRoot().setOnClickListener(this);
        mBinding.topBtn1.image.setImageDrawable(resources.getDrawable(iconUtils.getTopModuleResId(18)));
        mBinding.topBtn1.text.setText(R.string.app_module_exam_result);

        mBinding.topBtn2.getRoot().setOnClickListener(this);
        mBinding.topBtn2.image.setImageDrawable(resources.getDrawable(iconUtils.getTopModuleResId(56)));
        mBinding.topBtn2.text.setText(R.string.app_module_work_center);

        mBinding.topBtn3.getRoot().setOnClickListener(this);
        mBinding.topBtn3.image.setImageDrawable(resources.getDrawable(iconUtils.getTopModuleResId(64)));
        mBinding.topBtn3.text.setText(R.string.app_module_error_book);

        mBinding.topBtn4.getRoot().setOnClickListener(this);
        mBinding.topBtn4.image.setImageDrawable(resources.getDrawable(iconUtils.getTopModuleResId(-1)));
        mBinding.topBtn4.text.setText(R.string.app_module_puzzle_park);

        mBinding.textTitle.setOnClickListener(this);
        checkTitle();
        mBinding.scan.setOnClickListener(this);

        xRefreshView = mBinding.homeRf;
        xRefreshView.setMoveForHorizontal(true);//解决和viewpager冲突
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomFooterView(new CommonRefreshViewFooter(context));
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned off while a refresh runs; the result handlers of getHomeMsg
                // and getMoreEduNews turn it back on only when there is news to page through.
                xRefreshView.setPullLoadEnable(false);
                if(mIdentity != null){
                    updateMsg(mIdentity);
                    mModuleUtils.requestModules(mIdentity, null);
                    AdvertManager.updateData(getContext(), mIdentity, HomeFragment.this);
                } else {
                    // With no identity nothing is requested, so the header is closed here, or it
                    // would stay open with no result to close it.
                    xRefreshView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                // Load more asks for 3 items after the last loaded original_id; any page_size
                // other than 1 keeps the current list and appends to it.
                getMoreEduNews(3);
            }
        });

        // The banner, module views and news list are set up here so that updateFragment, which
        // runs next in onCreateView, finds their adapters ready.
        initHomeBanner();
        initModuleRecycler(view);
        initNewMsg();
        initEduNews(view);
    }

    private void checkTitle() {
        if(mBinding == null) {
            return;
        }

        Context context = mBinding.textTitle.getContext();
        List<IdentityBean> identityBeanList = BaseData.getInstance(context).getIdentityList();
        // With one identity or none there is nothing to switch to, so the arrow is removed and the
        // title stops taking clicks; with two or more, tapping it calls switchIdentity.
        if (identityBeanList.size() <= 1) {
            mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mBinding.textTitle.setEnabled(false);
        } else {
            mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_icon_down, 0);
            mBinding.textTitle.setEnabled(true);
        }
    }

    /**
     * 模块列表
     */
    private RecyclerView mModuleRecycler;
    private LinearLayout home_extra_module_student_layout;
    private ModuleBaseAdapter mModuleAdapter;
    private ModuleBaseAdapter mStudentModuleAdapter;
    private IdentityBean mIdentity;

    private View mPagerLayout;
    private ViewPager mModulePager;
    private DotIndicatorView mPagerDot;
    private ModulePagerAdapter mModulePagerAdapter;
    /**
     * Module item padding in pixels, added to the measured row height when sizing the pager.
     */
    private int mModuleTop;
    private void initModuleRecycler(View view) {
        mModuleRecycler = view.findViewById(R.id.home_module_recycler);
        // Nested scrolling is off so the enclosing refresh view handles the scroll gesture instead
        // of this list.
        mModuleRecycler.setNestedScrollingEnabled(false);

        RecyclerView.ItemAnimator itemAnimator = new MDefaultItemAnimator();
        // A zero remove duration makes removed tiles vanish at once when the module list is
        // rebuilt, rather than fading while new tiles appear.
        itemAnimator.setRemoveDuration(0);
        mModuleRecycler.setItemAnimator(itemAnimator);

        Resources resources = view.getContext().getResources();
        mModuleTop = resources.getDimensionPixelOffset(R.dimen.home_module_item_padding);

        mPagerLayout = view.findViewById(R.id.home_module_viewpager_layout);
        mModulePager = view.findViewById(R.id.home_module_viewpager);
        mPagerDot = view.findViewById(R.id.home_module_indicator);
        mPagerDot.attachToViewPager(mModulePager);
        mPagerDot.setCenter(true);
        mPagerDot.setIndicatorSelectColor(resources.getColor(R.color.app_common_color));

        home_extra_module_student_layout = view.findViewById(R.id.home_student_modules_panel);
        RecyclerView extra_rv_student = home_extra_module_student_layout.findViewById(R.id.home_student_extra_module_recycler);
        extra_rv_student.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator studentAnimator = new MDefaultItemAnimator();
        extra_rv_student.setItemAnimator(studentAnimator);

        // Without an activity the adapters stay null; onHomeModuleChange and onHomeModuleMsgChange
        // check for null before using them.
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        // The student adapter is built over studentModules, which onHomeModuleChange clears and
        // refills before notifying it.
        mStudentModuleAdapter = new ModuleStudentAdapter(activity, studentModules);
        extra_rv_student.setAdapter(mStudentModuleAdapter);
        // The span count comes from the adapter so the grid columns match what the adapter lays
        // out.
        extra_rv_student.setLayoutManager(new GridLayoutManager(activity, mStudentModuleAdapter.getSpanCount()));

        mModulePagerAdapter = new ModulePagerAdapter(activity);
        mModulePager.setAdapter(mModulePagerAdapter);
    }

    private void updateModuleAdapter(IdentityBean identity) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        // Students see the RecyclerView grid, drawn from homeModules, whose adapter checkAdapter
        // may reuse or replace; everyone else sees the paged module layout.
        if (identity.isStudent()) {
            mModuleRecycler.setVisibility(View.VISIBLE);
            mModuleAdapter = ModuleAdapterUtils.checkAdapter(activity, identity, mModuleRecycler, mModuleAdapter, homeModules);
            mPagerLayout.setVisibility(View.GONE);
        } else {
            mModuleRecycler.setVisibility(View.GONE);
            mPagerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void changeIdentityType(int type) {
        if(mCurrentIdentityType != type){
            mCurrentIdentityType = type;
            // Only user_type 2 shows the extra panel; the cached type skips repeated visibility
            // changes when the same type comes again.
            if(type == 2) {
                home_extra_module_student_layout.setVisibility(View.VISIBLE);
            } else {
                home_extra_module_student_layout.setVisibility(View.GONE);
            }
        }
    }

    private void initHomeBanner() {
        mBannerPager = mBinding.bannerViewpager;

        bannerAdapter = new HomeBannerAdapter(getActivity());
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);//页卡间距

        mBinding.bannerIndicator.attachToViewPager(mBannerPager);//与viewpager绑定
        // The banner adapter also serves as the indicator's converter, linking the dots to banner
        // pages.
        mBinding.bannerIndicator.setIndicatorConverter(bannerAdapter);
    }

    private void initNewMsg() {
        // The message bar stays hidden until getHomeMsg finds at least one non-news message.
        mBinding.newMsg.getRoot().setVisibility(View.GONE);
        msgFlipper = mBinding.newMsg.homeNewmsgFlipper;
        msgFlipper.setCountText(mBinding.newMsg.homeNewmsgCount);

        msgFlipper.setOnItemClickListener(new HomeNewMsgFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(Object child) {
                HomePageResult entity = (HomePageResult) child;
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                // Each message type opens a different module id with the message passed along; a
                // type not listed here does nothing on click.
                switch (entity.message_type_id) {
                    case 26:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -238, entity);
                        break;
                    case 8:
                    {
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -239, entity);
                        break;
                    }
                    case 2:
                    {
                        SkipActivityUtil.startModuleWithHomePage(
                                activity,
                                mIdentity,
                                -248, entity);
                        break;
                    }
                    case 3: {
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -247, entity);
                        break;
                    }
                    case 4:
                    {
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -240, entity);
                        break;
                    }
                    case 27:
                    {
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -237, entity);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Backing lists for the student grid and the extra student panel; onHomeModuleChange refills
     * them in place.
     */
    private final List<ModuleBean> homeModules = new ArrayList<>();
    private final List<ModuleBean> studentModules = new ArrayList<>();

    private void initEduNews(View view) {
        eduNewsRecycler = mBinding.newsRecycler;
        noEduMsg = view.findViewById(R.id.home_edunews_nomsg);
        eduNewsLoading = view.findViewById(R.id.home_edunews_loading);
        // The loading view stays up until the first news result arrives, success or failure.
        eduNewsLoading.setVisibility(View.VISIBLE);

        LinearLayout loadingNews = view.findViewById(R.id.home_edunews_loading_layout);
        initGif(loadingNews);

        newsAdapter = new NewsAdapter(view.getContext());
        eduNewsRecycler.setAdapter(newsAdapter);
        eduNewsRecycler.setItemAnimator(new MDefaultItemAnimator());
        // Up to 10 spare rows of view type 0 are kept for reuse; NewsAdapter uses only that
        // default type.
        eduNewsRecycler.getRecycledViewPool().setMaxRecycledViews(0, 10);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        eduNewsRecycler.setLayoutManager(manager);
        eduNewsRecycler.setNestedScrollingEnabled(false);
        view.findViewById(R.id.home_edunews_more).setOnClickListener(this);
    }

    private void initGif(LinearLayout gifLayout) {
        GifImageView gifImageView = new GifImageView(getContext());
        gifImageView.setImageResource(R.drawable.bottomloading_small);
        RelativeLayout.LayoutParams lel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the animated loading image before any children already in the layout.
        gifLayout.addView(gifImageView, 0, lel);
    }

    public void updateMsg(IdentityBean identity) {
        if(identity == null)
            return;

        // Students get only the news feed, reset to its first page; others get the combined home
        // page request, which also fills the message flipper.
        if(identity.isStudent()) {
            getMoreEduNews(1);
        } else {
            getHomeMsg();
        }
    }

    /**
     * newMsgList feeds the flipper; eduNews is the list NewsAdapter reads, so every change to it
     * is followed by a notify on that adapter.
     */
    private final List<HomePageResult> newMsgList = new ArrayList<>();
    private final List<HomePageResult> eduNews = new ArrayList<>();

    private void getHomeMsg() {
        if(mIdentity == null) {
            return;
        }

        HomePageResult.getHomePageResults(getContext(), 0, mIdentity, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> list, String error_string) {
                // The header is closed on every result, success or failure.
                xRefreshView.stopRefresh();
                if(list != null){
                    eduNewsLoading.setVisibility(View.GONE);
                    // The item count before clearing is kept so the notify call can cover both the
                    // old and the new range.
                    int since = newsAdapter.getItemCount();
                    eduNews.clear();
                    newMsgList.clear();
                    // Items with message_type_id 0 become news rows and all others go to the
                    // flipper; for example, a result of types 0, 26, 0 gives two news rows and one
                    // flipper message.
                    for(HomePageResult homePageResult : list ){
                        if(homePageResult.message_type_id == 0)
                            eduNews.add(homePageResult);
                        else
                            newMsgList.add(homePageResult);
                    }
                    if(newMsgList.size() == 0){
                        mBinding.newMsg.getRoot().setVisibility(View.GONE);
                    } else {
                        mBinding.newMsg.getRoot().setVisibility(View.VISIBLE);
                        msgFlipper.setMsgFlipper(newMsgList);
                    }

                    if(eduNews.size() == 0){
                        noEduMsg.setVisibility(View.VISIBLE);
                        noEduMsg.setText(R.string.str_no_data);
                        eduNewsRecycler.setVisibility(View.GONE);
                        xRefreshView.setPullLoadEnable(false);
                    } else {
                        noEduMsg.setVisibility(View.GONE);
                        eduNewsRecycler.setVisibility(View.VISIBLE);
                        xRefreshView.setPullLoadEnable(true);
                    }
                    RecyclerUtil.notifyItemChanged(newsAdapter, since, newsAdapter.getItemCount());
                } else {
                    // On failure the flipper is hidden and the feed falls back to a fresh first
                    // page of news alone.
                    mBinding.newMsg.getRoot().setVisibility(View.GONE);
                    getMoreEduNews(1);
                }
            }
        });
    }

    private void getMoreEduNews(final int page_size) {
        if(mIdentity == null) {
            return;
        }

        // The cursor is the original_id of the last loaded item. It is 0 when the list is empty
        // or on a reset, which asks for the first page.
        long max_id = 0;
        int size = eduNews.size();
        if(size > 0 && page_size != 1)
            max_id = eduNews.get(size - 1).original_id;

        HomePageResult.getMoreEduNewsResults(getContext(), mIdentity, max_id, page_size, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> list, String error_string) {
                // The footer and the initial loading view are closed on every result, success or
                // failure; a reset also closes the header.
                xRefreshView.stopLoadMore();
                // Only a reset (page_size 1) comes from first load or pull-to-refresh, so only
                // then is the header closed.
                if(page_size == 1)
                    xRefreshView.stopRefresh();
                eduNewsLoading.setVisibility(View.GONE);
                if(list != null){
                    int since = newsAdapter.getItemCount();
                    // A reset replaces the list; a load-more appends to it.
                    if(page_size == 1)
                        eduNews.clear();
                    eduNews.addAll(list);

                    if(eduNews.size() == 0){
                        noEduMsg.setVisibility(View.VISIBLE);

                        noEduMsg.setText(R.string.str_no_data);
                        eduNewsRecycler.setVisibility(View.GONE);
                        xRefreshView.setPullLoadEnable(false);
                    } else {
                        noEduMsg.setVisibility(View.GONE);
                        eduNewsRecycler.setVisibility(View.VISIBLE);
                        xRefreshView.setPullLoadEnable(true);
                        // More than 9 items in total turns load-more off, overriding the line
                        // above: at 9 items loading is still allowed, and one more page of 3,
                        // reaching 12, ends paging.
                        if(eduNews.size() > 9) {
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            xRefreshView.setPullLoadEnable(true);
                        }
                    }
                    RecyclerUtil.notifyItemChanged(newsAdapter, since, newsAdapter.getItemCount());
                } else {
                    // On failure the list is hidden behind a failure message, whatever was loaded
                    // before, and load-more stays off until a later result succeeds.
                    noEduMsg.setVisibility(View.VISIBLE);

                    noEduMsg.setText(R.string.tips_mark_get_fail);
                    eduNewsRecycler.setVisibility(View.GONE);
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onHomeTopModuleChange(IdentityBean identity, List<ModuleBigBean> moduleBeans) {
        // Results for an identity other than the current one are stale and dropped.
        if(!identity.equals(mIdentity)) {
            return;
        }

        // An empty or null list hides the whole top row instead of leaving the placeholder
        // buttons.
        if(moduleBeans == null || moduleBeans.size() == 0){
            mBinding.topModule.setVisibility(View.GONE);
        } else {
            mBinding.topModule.setVisibility(View.VISIBLE);
            int moduleNum = moduleBeans.size();

            Context context = mBinding.topModule.getContext();
            ModuleIconUtils iconUtils = ModuleIconUtils.getInstance(context);
            // The four slots are filled in list order; with 2 modules, buttons 1 and 2 show and 3
            // and 4 are hidden, and modules past the fourth are not shown.
            for(int index = 0; index < 4; index ++){
                ViewHomeTopBtnBinding topBtnBinding = null;
                switch (index) {
                    case 0:
                        topBtnBinding = mBinding.topBtn1;
                        break;
                    case 1:
                        topBtnBinding = mBinding.topBtn2;
                        break;
                    case 2:
                        topBtnBinding = mBinding.topBtn3;
                        break;
                    case 3:
                        topBtnBinding = mBinding.topBtn4;
                        break;
                }
                if(index < moduleNum) {
                    topBtnBinding.getRoot().setVisibility(View.VISIBLE);
                    ModuleBigBean moduleBen = moduleBeans.get(index);
                    topBtnBinding.text.setText(moduleBen.module_name);
                    // onUnDoubleClick reads this tag to open the module, so a top button opens
                    // something only after this line has run for it.
                    topBtnBinding.getRoot().setTag(moduleBen);

                    Drawable drawable = context.getResources().getDrawable(iconUtils.getTopModuleResId(moduleBen.module_id));
                    ModuleUtils.setModuleImage(topBtnBinding.image, moduleBen, drawable);
                } else {
                    topBtnBinding.getRoot().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onHomeModuleChange(IdentityBean identity, List<ModuleBean> defaultModules,
                                   List<ModuleBean> customModules, List<ModuleBean> myModules,
                                   List<ModuleBean> actionModules) {
        if(!identity.equals(mIdentity)) {
            return;
        }

        if(identity.isStudent()){
            // -1 marks that no adapter exists yet, in which case no notify is sent.
            int updateSince = -1;
            if(mModuleAdapter != null){
                updateSince = mModuleAdapter.getItemCount();//先记录开始位置
            }
            int updateStudentSince = -1;
            homeModules.clear();
            if(identity.isStudent()){
                if(mStudentModuleAdapter != null) {
                    updateStudentSince = mStudentModuleAdapter.getItemCount();
                }
                studentModules.clear();
                // The grid shows myModules followed by one classify tile; customModules go to the
                // extra student panel.
                if(myModules != null){
                    homeModules.addAll(myModules);
                }
                homeModules.add(classifyEntry(identity));
                if(customModules != null){
                    studentModules.addAll(customModules);
                }
            } else {
                if(customModules != null){
                    homeModules.addAll(customModules);
                }
            }

            if(updateSince >= 0) {
                // Badges are refreshed before notifying so rebound tiles show current counts;
                // passing both the old and the new count lets the notify cover a list that shrank
                // or grew.
                mModuleAdapter.updateModuleMsg(identity, false);
                RecyclerUtil.notifyItemChanged(mModuleAdapter, updateSince, mModuleAdapter.getItemCount());
            }
            if(updateStudentSince >= 0 ) {
                mStudentModuleAdapter.updateModuleMsg(identity, false);
                RecyclerUtil.notifyItemChanged(mStudentModuleAdapter, updateStudentSince, mStudentModuleAdapter.getItemCount());
            }
        } else {
            if(mModulePagerAdapter != null) {
                // The pager gets its own list, so appending the classify tile leaves customModules
                // unchanged; 3 custom modules give the pager 4 items.
                List<ModuleBean> pagerModules = customModules == null ? new ArrayList<ModuleBean>() : new ArrayList<>(customModules);
                pagerModules.add(classifyEntry(identity));
                mModulePagerAdapter.updateModules(pagerModules);
                // Dots and pager height depend on the new page count, so the layout is updated
                // after every module change.
                updateModulePagerLayout();
            }
        }
    }

    /** The last tile of the home grid: the classify entry (module_id 0), which opens ModuleClassifyActivity. */
    private ModuleBean classifyEntry(IdentityBean identity) {
        // The pager's context is used only to read the label string, so initModuleRecycler must
        // have run first.
        return new ModuleBean(identity, ModuleBean.MODULE_ID_TYPE, mModulePager.getContext().getString(R.string.str_all));
    }

    @Override
    public void onHomeModuleMsgChange(IdentityBean identity) {
        if(!identity.equals(mIdentity)) {
            return;
        }

        // Each view that shows modules refreshes its badges: the grid, the student panel and the
        // pager's pages.
        if(mModuleAdapter != null) {
            mModuleAdapter.updateModuleMsg(identity);
        }
        if(mStudentModuleAdapter != null) {
            mStudentModuleAdapter.updateModuleMsg(identity);
        }

        ModulePagerAdapter.updateModuleMsg(identity, mModulePager);
    }

    @Override
    public void onHomeModuleIndexUpdate(IdentityBean identity, ModuleConfigBean configBean) {
    }

    private void updateModulePagerLayout() {
        if(mModulePagerAdapter != null) {
            int count = mModulePagerAdapter.getCount();
            // Dots show only when there is more than one page.
            mPagerDot.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

            postUpdateModulePagerHeight();
        }
    }

    private void postUpdateModulePagerHeight() {
        // 16 ms is about one frame at 60 Hz, giving the pager time to lay out its first page
        // before it is measured again.
        mModulePager.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateModulePagerHeight();
            }
        }, 16);
    }

    /**
     * The height can only be read after the first page is laid out. Each missing piece tries this
     * check again a frame later (while the home tab is hidden nothing is laid out).
     */
    private void updateModulePagerHeight() {
        //因为不知道高度多少,一般使用测量方式获取
        ViewGroup.LayoutParams layoutParams = mModulePager.getLayoutParams();
        if(layoutParams == null){
            postUpdateModulePagerHeight();
            return;
        }

        View moduleView = ModulePagerAdapter.getModuleChildView(mModulePager);
        if(moduleView == null){
            postUpdateModulePagerHeight();
            return;
        }

        int height = moduleView.getMeasuredHeight();
        if(height <= 0){
            postUpdateModulePagerHeight();
            return;
        }

        height += mModuleTop;

        // For example, a 100 px child plus 10 px mModuleTop gives 110 px, doubled to 220 px when
        // the pager shows two rows.
        if (mModulePagerAdapter.isTwoRow()) {
            height *= 2;
        }

        layoutParams.height = height;
        mModulePager.setLayoutParams(layoutParams);
    }

    @Override
    public void onNetRequestList(List<AdverBean> list, int totalCount, String error_string) {
        // A failed ad request (null list) leaves the current banner as it is; a success replaces
        // it and restarts auto scroll.
        if(list != null && bannerAdapter != null){
            bannerAdapter.updateBanner(list);
            mBannerPager.startAutoScroll();
        }
    }

    @Override
    public void onUnDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.text_title:
                HostImpl.getHostInterface(view.getContext()).switchIdentity();
                break;
            case R.id.home_edunews_more:
                // Reads user_type from mIdentity, so this expects an identity to be set.
                SkipActivityUtil.startModule(getActivity(), mIdentity.user_type, SkipActivityUtil.HOME_NEWS);
                break;
            case R.id.scan: {
                //判断是否有摄像头
                int camera = Utility.getCameraNum();
                // With no camera the scanner is not opened and a not-supported toast is shown.
                if (camera == 0) {
                    ToastSampleUtils.toastDeviceNotSupportFunction(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                }
                break;
            }
            // All four top buttons share one handler; the ModuleBigBean tag set in
            // onHomeTopModuleChange decides which module opens.
            case R.id.top_btn_1:
            case R.id.top_btn_2:
            case R.id.top_btn_3:
            case R.id.top_btn_4: {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                ModuleBigBean bigBean = (ModuleBigBean) view.getTag();
                if(bigBean != null){
                    ModuleBean.handlerClickModule(activity, bigBean);
                }
                break;
            }
        }
    }

    /**
     * Binds rows straight from the fragment's eduNews, so the row count always equals
     * eduNews.size().
     */
    private class NewsAdapter extends RecyclerView.Adapter<NewsHolder>{

        private Drawable drawable;
        private NewsAdapter(Context context){
            // The placeholder drawable is loaded once and reused for every row's image.
            drawable = context.getResources().getDrawable(R.drawable.home_new_pic);
        }

        @Override
        public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemHomeEdunewsBinding binding = ItemHomeEdunewsBinding.inflate(getLayoutInflater(), parent, false);
            return new NewsHolder(binding);
        }

        @Override
        public void onBindViewHolder(final NewsHolder holder, int position) {
            final HomePageResult entity = eduNews.get(position);
            holder.entity = entity;

            holder.mBinding.title.setText(entity.title);

            Context context = holder.mBinding.title.getContext();

            holder.mBinding.count.setText(context.getString(R.string.read_person_with_count, entity.browse_count));

            // A missing send time sets empty text, so a recycled row does not keep an earlier
            // item's time.
            if(entity.send_time == null)
                holder.mBinding.time.setText("");
            else
                holder.mBinding.time.setText(GrowthDateUtils.getGrowthListDateString(context, entity.send_time.getTime()));

            String imgUrl = null;
            // Only the first image's thumbnail is used; with no images or an empty URL the image
            // area is hidden.
            if (entity.imgs != null && !entity.imgs.isEmpty()) {
                imgUrl = entity.imgs.get(0).thumbnail_img;
            }

            if (TextUtils.isEmpty(imgUrl)) {
                holder.mBinding.imgLayout.setVisibility(View.GONE);
                holder.mBinding.img.setTag(null);
            } else {
                holder.mBinding.imgLayout.setVisibility(View.VISIBLE);
                FileCacheForImage.setImageUrl(holder.mBinding.img, imgUrl, drawable);
            }
        }

        @Override
        public int getItemCount() {
            return eduNews.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class NewsHolder extends RecyclerView.ViewHolder{
        private ItemHomeEdunewsBinding mBinding;
        /**
         * Set on each bind so the click listener, created once per holder, acts on the item the
         * row currently shows.
         */
        private HomePageResult entity;
        private NewsHolder(ItemHomeEdunewsBinding itemBinding){
            super(itemBinding.getRoot());

            mBinding = itemBinding;
            itemBinding.getRoot().setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    Activity activity = getActivity();
                    if(entity != null && activity != null){

                        // The read count is raised locally so the row shows the new number at
                        // once, before the detail screen opens.
                        entity.browse_count ++;
                        mBinding.count.setText(activity.getString(R.string.read_person_with_count, entity.browse_count));
                        SkipActivityUtil.startModuleWithHomePage(activity, -249, entity);
                    }
                }
            });
        }
    }

}

/*
 * Shows lists of shows in a tabbed pager, with one page per function title and a final "mine"
 * page. Titles arrive through the FuncTitle callbacks, and each arrival rebuilds the pages in
 * resetFuncTitles, reusing old FuncShowFragment views, then requests the first page of every list
 * from ShowUtil. ShowUtil reports results through showResult, which routes each one by func_id to
 * the matching page. ShowDBImpl change callbacks refresh one page or all of them. Listeners
 * registered in onCreate are removed in onDestroy, and an OK result from the filter screen reloads
 * every function page.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.data.FuncTitle;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.MyShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.ShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowJumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowActivity extends BaseTitleActivity implements ShowUtil.OnGetShowListener,ShowDBImpl.onShowChangeListener,FuncTitle.onFuncTitlesListener {

    private XTabLayout mTablayout;

    MyShowFragment myShowFragment;
    ViewPager mViewPager;
    MPagerAdapter mAdapter;

    /**
     * Title i feeds both page i and tab title i; any page index at or past this list's size is the
     * "mine" page.
     */
    final List<FuncTitle> funcTitles = new ArrayList<>();
    public RecyclerView.RecycledViewPool mRecyclePool;

    /**
     * True only between onResume and onPause; showResult uses it so error messages appear only
     * while the screen is in the foreground.
     */
    private boolean bResume = false;

    public ShareUtil mShare;//分享工具

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        mRecyclePool = new RecyclerView.RecycledViewPool();
        // Raises the pool's capacity for view type 0 to 100 recycled views.
        mRecyclePool.setMaxRecycledViews(0, 100);

        // initView must run before the title request, because resetFuncTitles uses the pager, the
        // adapter, the tab layout and myShowFragment; the loading indicator is dismissed when a
        // non-null title list arrives.
        initView();
        showLoad();
        FuncTitle.getFuncTitles(this,this);
        ShowUtil.getShowList(this);
        //注册简介消息变更监听器
        ShowDBImpl.addOnShowChangeListener(this);
        ShowDBImpl.check(this);
        mShare = ShowJumpUtil.getShareUtil(this);
        //注册获取数据回调
        ShowUtil.addOnGetShowListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bResume = true;
        //更新简介
        ShowUtil.updateShows(this);
    }

    @Override
    public void onPause() {
        bResume = false;
        super.onPause();
    }

    /**
     * fragments holds the pages in adapter order: function pages first, myShowFragment last.
     * fragmentCache holds detached pages waiting to be reused by getFragment.
     */
    final List<ShowFragment> fragmentCache = new ArrayList<>();
    final List<ShowFragment> fragments = new ArrayList<>();
    private void resetFuncTitles(){
        // Keeps the current tab so it can be restored after the pages are rebuilt.
        int last_select = mViewPager.getCurrentItem();
        int count = funcTitles.size();
        // Every current page, including myShowFragment, moves to the cache with its data reset;
        // the cache is not cleared, so unused leftovers stay for later rebuilds.
        fragmentCache.addAll(fragments);
        for (ShowFragment fragment:fragmentCache){
            fragment.resetData();
        }
        // Emptying the list and notifying makes the pager, which reports POSITION_NONE for every
        // page, drop the old pages before the new ones are added.
        fragments.clear();
        if (mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
        // With no titles the tab bar is hidden and only the "mine" page remains.
        if (count==0) {
            mTablayout.setVisibility(View.GONE);
        }else{
            mTablayout.setVisibility(View.VISIBLE);
            FuncTitle funcTitle;
            FuncShowFragment funcShowFragment;
            for (int i = 0; i < count; i++) {
                funcTitle = funcTitles.get(i);

                funcShowFragment = getFragment();
                funcShowFragment.setFunc_id(funcTitle.func_id);
                fragments.add(funcShowFragment);
            }

        }
        // The "mine" page is always appended last, so after a reset the list is never empty.
        fragments.add(myShowFragment);
        mAdapter.notifyDataSetChanged();
        // Clamps a stale selection; for example, if tab 4 was selected and there are now 2 titles
        // plus "mine" (3 pages), tab 0 is chosen.
        if(last_select<0 || last_select>=mAdapter.getCount()){
            last_select = 0;
        }
        mTablayout.getTabAt(last_select).select();

        //请求简介列表
        ShowUtil.requestMyShowList(this,0L);
        for (FuncTitle funcTitle:funcTitles){
            ShowUtil.requestFuncShowList(this,funcTitle.func_id,0L);
        }
    }

    /**
     * Takes pages from the head of the cache; entries that are not FuncShowFragment, such as
     * myShowFragment, are dropped by recursing. A new page is created only when the cache is
     * empty.
     */
    private FuncShowFragment getFragment(){
        if (fragmentCache.size()>0){
            ShowFragment fragment = fragmentCache.get(0);
            fragmentCache.remove(0);
            if (fragment instanceof FuncShowFragment){
                return (FuncShowFragment)fragment;
            }else{
                return getFragment();
            }
        }
        FuncShowFragment funcShowFragment = new FuncShowFragment(this);
        funcShowFragment.setShowActivity(this);
        return funcShowFragment;
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before the shared state in ShowDBImpl and ShowUtil is
        // cleared.
        ShowDBImpl.removeOnShowChangeListener(this);
        ShowUtil.removeOnGetShowListener(this);
        ShowDBImpl.clearShowList();
        ShowUtil.clearfuncComplete();
        super.onDestroy();
    }

    @Override
    public void showAll() {
        refresh();
    }

    /**
     * Refreshes only the first page whose func_id matches; the "mine" page has func_id 0.
     */
    @Override
    public void showFuncChange(int func_id) {
        for (ShowFragment fragment:fragments) {
            if (func_id == fragment.getFunc_id()) {
                fragment.refresh();
                break;
            }
        }
    }

    /**
     * Any change or deletion refreshes every page, whatever the id or key.
     */
    @Override
    public void showChange(long id, String key) {
        refresh();
    }

    @Override
    public void showDelete(long show_id,String show_key){
        refresh();
    }

    private void refresh(){
        for (ShowFragment fragmember:fragments) {
            fragmember.refresh();
        }
    }

    /**
     * The adapter is attached before setupWithViewPager so the tabs follow the pages; the "mine"
     * page gets func_id 0, which showResult and showFuncChange use to reach it.
     */
    private void initView() {
        mTablayout = (XTabLayout) findViewById(R.id.func_title_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.func_viewpager);

        mAdapter = new MPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mTablayout.setupWithViewPager(mViewPager);
        myShowFragment = new MyShowFragment(this);
        myShowFragment.setShowActivity(this);
        myShowFragment.setFunc_id(0);
        //添加
        findViewById(R.id.show_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                startActivity(new Intent(ShowActivity.this,ShowPublishActivity.class));
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.app_module_show));
        setDefaultBack();

        setTitleRightImage(R.drawable.screening_show);
    }

    @Override
    public void onClickRight() {
        // Request code 11 is matched in onActivityResult.
        startActivityForResult(new Intent(this, ShowFilterActivity.class),11);
    }

    /**
     * When the filter screen returns OK, each page except the last ("mine") reloads. The current
     * page tries startRefresh and falls back to startRequest if that returns false. With 2 titles,
     * pages 0 and 1 reload and "mine" is left alone; with only "mine" (fnum 1) nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            if (requestCode==11){
                //简介过滤条件变更
                int fnum = fragments.size();
                if (fnum>1){
                    --fnum;
                    ShowFragment fragment;
                    int index = mViewPager.getCurrentItem();
                    for (int i=0;i<fnum;++i){
                        fragment = fragments.get(i);
                        if (i==index){
                            if (!fragment.startRefresh()){
                                fragment.startRequest();
                            }
                            continue;
                        }else {
                            fragment.startRequest();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each page is the fragment view itself. destroyItem leaves views in the container, so
     * instantiateItem adds a view only if it is not already a child. POSITION_NONE makes every
     * notifyDataSetChanged re-instantiate all pages.
     */
    private class MPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions inside funcTitles use the function name, and the trailing "mine" page uses
            // str_mine.
            if (position>=0 && position<funcTitles.size()) {
                return funcTitles.get(position).func_name;
            }else{
                return getString(R.string.str_mine);
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = fragments.get(position);
            if (!containView(container,view)) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        boolean containView(ViewGroup parent,View child){
            int count = parent.getChildCount();
            if (count>0){
                for (int i=0;i<count;++i){
                    if (child==parent.getChildAt(i)){
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Result for the list whose id is func_id. minId 0 marks a first-page load, so the refresh
     * indicator stops. An empty msg means success, and loadComplete(count<10) reports the end of
     * the list when fewer than 10 items came back (7 gives true, 10 gives false). A non-empty msg
     * means failure and only stops load-more.
     */
    @Override
    public void showResult(int func_id,long minId,int count,String msg){
        for (ShowFragment fragment:fragments) {
            if (func_id==fragment.getFunc_id()) {
                if (minId==0) {
                    //刷新状态变更
                    fragment.stopRefresh();
                }
                if (TextUtils.isEmpty(msg)){
                    //加载更多
                    fragment.loadComplete(count<10);
                }else{
                    //加载更多失败
                    fragment.stopLoadMore();
                }
                break;
            }
        }
        // A failure message is shown only while resumed, and only when the visible page belongs to
        // the same func_id.
        if (bResume){
            if (!TextUtils.isEmpty(msg)){
                int index = mViewPager.getCurrentItem();
                // Guards against the page list having shrunk since the pager last settled.
                if (index<fragments.size()){
                    if (fragments.get(index).getFunc_id()==func_id){
                        showMessage(msg);
                    }
                }

            }
        }
    }

    @Override
    public void onFuncList(List<FuncTitle> titles) {
        // A null list keeps the old titles and the loading indicator, but the pages are still
        // rebuilt.
        if (titles!=null) {
            dismissLoad();
            funcTitles.clear();
            funcTitles.addAll(titles);
        }
        resetFuncTitles();
    }

    @Override
    public void onFuncResult(List<FuncTitle> titles) {
        // Pages are rebuilt only if the new list differs in size or in any element by equals,
        // compared pairwise in order. A null list is ignored.
        if (titles!=null) {
            dismissLoad();

            boolean changed = true;
            if(titles.size()==funcTitles.size()){
                int size = titles.size();
                changed = false;
                for (int i=0;i<size;++i){
                    if (!titles.get(i).equals(funcTitles.get(i))){
                        changed = true;
                        break;
                    }
                }
            }
            if(changed) {
                funcTitles.clear();
                funcTitles.addAll(titles);
                resetFuncTitles();
            }
        }
    }
}

package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * The paged module grid of the home page (non-students): pages of up to two rows of COLUMNS
 * tiles each.
 */
public class ModulePagerAdapter extends PagerAdapter {

    public static final int COLUMNS = 5;
    public static final int PAGE_SIZE = COLUMNS * 2;

    private final Activity mActivity;
    private final List<ModuleBean> mModules = new ArrayList<>();

    public ModulePagerAdapter(Activity activity) {
        mActivity = activity;
    }

    /** Shows modules, replacing the ones shown before. */
    public void updateModules(List<ModuleBean> modules) {
        mModules.clear();
        if (modules != null) {
            mModules.addAll(modules);
        }
        notifyDataSetChanged();
    }

    /** Whether a page holds two rows (more modules than one row takes). */
    public boolean isTwoRow() {
        return mModules.size() > COLUMNS;
    }

    @Override
    public int getCount() {
        return (mModules.size() + PAGE_SIZE - 1) / PAGE_SIZE;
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
        int from = position * PAGE_SIZE;
        int to = Math.min(mModules.size(), from + PAGE_SIZE);
        RecyclerView page = new RecyclerView(mActivity);
        page.setLayoutManager(new GridLayoutManager(mActivity, COLUMNS));
        page.setOverScrollMode(View.OVER_SCROLL_NEVER);
        page.setNestedScrollingEnabled(false);
        page.setAdapter(new PageAdapter(mActivity, new ArrayList<>(mModules.subList(from, to))));
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Shows the unread counts of identity on every page that pager holds. */
    public static void updateModuleMsg(IdentityBean identity, ViewPager pager) {
        if (pager == null) {
            return;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof ModuleBaseAdapter) {
                ((ModuleBaseAdapter) ((RecyclerView) child).getAdapter()).updateModuleMsg(identity);
            }
        }
    }

    /** A laid-out tile of pager's pages (to measure a row), null when there is none yet. */
    public static View getModuleChildView(ViewPager pager) {
        if (pager == null) {
            return null;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getChildCount() > 0) {
                return ((RecyclerView) child).getChildAt(0);
            }
        }
        return null;
    }

    /** The tiles of one page. */
    private static class PageAdapter extends ModuleBaseAdapter {

        PageAdapter(Activity activity, List<ModuleBean> modules) {
            super(activity, modules);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return viewType == 1 ? garneRio.EduYunClient.R.layout.view_home_module_all_item
                    : garneRio.EduYunClient.R.layout.view_activity_module_new_item;
        }

        @Override
        public int getItemViewType(int position) {
            return mModules.get(position).module_id == ModuleBean.MODULE_ID_TYPE ? 1 : 0;
        }

        @Override
        public Drawable getDefaultIcon(int moduleId) {
            return mIconUtils.getModuleDrawable(moduleId);
        }

        @Override
        public ModuleBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(getItemLayoutId(viewType), parent, false);
            return new ModuleStudentAdapter.HomeModuleHolder(view, mActivity);
        }
    }
}

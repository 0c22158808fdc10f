package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.module.ModuleIconUtils;
import garneRio.EduYunClient.ui.module.ModuleUtils;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * A grid of module tiles over a list of modules, with each module's unread count of the current
 * identity.
 */
public abstract class ModuleBaseAdapter extends RecyclerView.Adapter<ModuleBaseHolder> {

    protected final Activity mActivity;
    protected final List<ModuleBean> mModules;
    protected final ModuleIconUtils mIconUtils;
    private SparseIntArray mModuleMsg;
    private boolean mSelf = true;

    public ModuleBaseAdapter(Activity activity, List<ModuleBean> modules) {
        mActivity = activity;
        mModules = modules;
        mIconUtils = ModuleIconUtils.getInstance(activity);
    }

    /** The layout of view type viewType. */
    public abstract int getItemLayoutId(int viewType);

    /** The icon of module id moduleId until its own is loaded. */
    public abstract Drawable getDefaultIcon(int moduleId);

    /** Columns of the grid. */
    public int getSpanCount() {
        return ModulePagerAdapter.COLUMNS;
    }

    public List<ModuleBean> getModuleBeans() {
        return mModules;
    }

    public int getModuleIndex(ModuleBean bean) {
        return mModules.indexOf(bean);
    }

    @Override
    public int getItemCount() {
        return mModules.size();
    }

    @Override
    public void onBindViewHolder(ModuleBaseHolder holder, int position) {
        ModuleBean bean = mModules.get(position);
        holder.bind(bean, getDefaultIcon(bean.module_id));
        holder.updateMsg(getMsgCount(bean), mSelf);
    }

    private int getMsgCount(ModuleBean bean) {
        return mModuleMsg == null ? 0 : mModuleMsg.get(bean.module_id, 0);
    }

    /** Takes the unread counts of identity and shows them. */
    public void updateModuleMsg(IdentityBean identity) {
        updateModuleMsg(identity, true);
    }

    /** Takes the unread counts of identity; notify shows them at once. */
    public void updateModuleMsg(IdentityBean identity, boolean notify) {
        mModuleMsg = identity == null ? null : ModuleUtils.getInstance(mActivity).getIdentityModuleMsg(identity);
        mSelf = identity == null || identity.uid_child == 0;
        if (notify) {
            notifyDataSetChanged();
        }
    }
}

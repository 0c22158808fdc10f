/*
 * A ModuleBaseAdapter for the student home page. It picks one of two tile layouts by view type and
 * gives each tile a HomeModuleHolder, which opens the module on a click. The holder also shows a
 * corner mark from the unread count and the module's has_new flag.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * The module grid of a student's home page, with the student icons; a tile opens its module (the
 * "more" tile the module list).
 */
public class ModuleStudentAdapter extends ModuleBaseAdapter {

    public ModuleStudentAdapter(Activity activity, List<ModuleBean> modules) {
        super(activity, modules);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 1 ? R.layout.view_home_module_all_item : R.layout.view_activity_module_new_item;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the tile whose module_id equals MODULE_ID_TYPE is type 1 and gets the all-item
        // layout; every other module uses the new-item layout.
        return mModules.get(position).module_id == ModuleBean.MODULE_ID_TYPE ? 1 : 0;
    }

    @Override
    public Drawable getDefaultIcon(int moduleId) {
        // The classify entry keeps the common "more" icon.
        return moduleId == ModuleBean.MODULE_ID_TYPE ? mIconUtils.getModuleDrawable(moduleId)
                : mIconUtils.getStudentModuleDrawable(moduleId);
    }

    @Override
    public ModuleBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since the RecyclerView adds the view itself.
        View view = LayoutInflater.from(mActivity).inflate(getItemLayoutId(viewType), parent, false);
        return new HomeModuleHolder(view, mActivity);
    }

    /** A home tile: opens its module, and shows a red point for unread messages or "new". */
    static class HomeModuleHolder extends ModuleBaseHolder {

        HomeModuleHolder(View view, Activity activity) {
            super(view, activity);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ModuleBean bean = getModuleBean();
                    // The bean is null until the first bind, so a click before then does nothing.
                    if (bean != null) {
                        ModuleBean.handlerClickModule(mActivity, bean, true);
                    }
                }
            });
        }

        @Override
        public void updateMsg(int pos, boolean self) {
            ImageView icon = getExtendImage();
            // Layouts without the extend image show no mark.
            if (icon == null) {
                return;
            }
            ModuleBean bean = getModuleBean();
            // Unread messages take priority. A tile with an unread count and has_new set shows the
            // red point, has_new alone shows the new label, and neither hides the mark.
            if (pos > 0) {
                icon.setImageResource(R.drawable.redpoint);
                icon.setVisibility(View.VISIBLE);
            } else if (bean != null && bean.has_new != 0) {
                icon.setImageResource(R.drawable.new_label);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }
}

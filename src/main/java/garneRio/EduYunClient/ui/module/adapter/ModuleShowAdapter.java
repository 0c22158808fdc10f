/*
 * Lists modules for normal use: group title rows and module items get separate layouts by view
 * type, and tapping an item opens the module through ModuleBean.handlerClickModule. Each holder's
 * extend image serves as a badge. It shows a red point when updateMsg receives a positive value;
 * otherwise it shows a new label when the bound bean's has_new is nonzero. ModuleEditAdapter
 * extends this class and supplies its own holder.
 */
package garneRio.EduYunClient.ui.module.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseHolder;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleShowAdapter extends ModuleBaseAdapter {

    public ModuleShowAdapter(Activity activity) {
        super(activity, new ArrayList<ModuleBean>());
    }

    @Override
    public ModuleBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mActivity).inflate(getItemLayoutId(i), viewGroup, false);
        return new ModuleHolder(view, mActivity);
    }

    /**
     * module_id 0 (MODULE_ID_TYPE) is a group's title row and gets view type 1. Every other module
     * gets type 0.
     */
    @Override
    public int getItemViewType(int position) {
        ModuleBean bean = mModules.get(position);
        if (bean.module_id == ModuleBean.MODULE_ID_TYPE) {
            return 1;
        }
        return 0;
    }

    @Override
    public Drawable getDefaultIcon(int pos) {
        return mIconUtils.getModuleDrawable(pos);
    }

    /**
     * Returns the first attached child whose holder has a module image, or null when no child has
     * one or nothing is attached. The cast requires every child holder to be this class's
     * ModuleHolder. A RecyclerView bound to ModuleEditAdapter, whose holders are a different
     * class, would throw ClassCastException.
     */
    public static View getModuleChildView(RecyclerView recyclerView) {
        for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
            View v = recyclerView.getChildAt(i);
            ModuleHolder moduleHolder = (ModuleHolder) recyclerView.getChildViewHolder(v);
            if (moduleHolder.getModuleImage() != null)
                return v;
        }
        return null;
    }

    //<editor-fold desc="holder">
    private static class ModuleHolder extends ModuleBaseHolder {
        private ImageView newIcon;

        private ModuleHolder(View view, Activity activity) {
            super(view, activity);
            newIcon = getExtendImage();
            // The tap uses the two-argument handler, so canStartClassify is false and a title row
            // (module_id 0) opens nothing.
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    ModuleBean bean = getModuleBean();
                    if (bean == null)
                        return;
                    ModuleBean.handlerClickModule(mActivity, bean);
                }
            });
        }

        @Override
        public void updateMsg(int pos, boolean self) {
            if (newIcon == null)
                return;
            // A positive pos takes priority over has_new: the red point shows even when the bean
            // has no new flag.
            if (pos > 0) {//消息更新
                newIcon.setImageResource(R.drawable.redpoint);
                newIcon.setVisibility(View.VISIBLE);
            } else {
                // With pos 0 or below, the label depends only on the bound bean; with no bean, the
                // icon is hidden.
                ModuleBean bean = getModuleBean();
                if (bean == null) {
                    newIcon.setVisibility(View.GONE);
                } else {
                    if (bean.has_new == 0) {
                        newIcon.setVisibility(View.GONE);
                    } else {
                        newIcon.setImageResource(R.drawable.new_label);
                        newIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="getView">
    @Override
    public int getItemLayoutId(int i) {
        // i is the view type from getItemViewType, not a position. Type 1 is a group's title row.
        if (i == 1) {
            return R.layout.view_activity_module_type_item;
        } else {
            return R.layout.view_activity_module_new_item;
        }
    }
    //</editor-fold>
}

package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.module.ModuleUtils;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * A module tile of a module grid: its icon, its name and an extra small image at the corner (a
 * red point, a "new" label, or the add/remove mark while editing).
 */
public abstract class ModuleBaseHolder extends RecyclerView.ViewHolder {

    protected final Activity mActivity;
    private final ImageView mModuleImage;
    private final TextView mModuleName;
    private final ImageView mExtendImage;
    private ModuleBean mBean;

    public ModuleBaseHolder(View itemView, Activity activity) {
        super(itemView);
        mActivity = activity;
        mModuleImage = (ImageView) itemView.findViewById(R.id.module_image);
        mModuleName = (TextView) itemView.findViewById(R.id.module_name);
        mExtendImage = (ImageView) itemView.findViewById(R.id.module_extend_image);
    }

    /** Shows bean, with defaultIcon until its own icon is loaded. */
    public void bind(ModuleBean bean, Drawable defaultIcon) {
        mBean = bean;
        if (mModuleName != null) {
            // A group header of the module list (module_id 0, no module_name) shows its type's name.
            mModuleName.setText(bean.module_name == null ? bean.module_type_name : bean.module_name);
        }
        if (mModuleImage != null) {
            ModuleUtils.setModuleImage(mModuleImage, bean, defaultIcon);
        }
    }

    public ModuleBean getModuleBean() {
        return mBean;
    }

    public ImageView getModuleImage() {
        return mModuleImage;
    }

    public ImageView getExtendImage() {
        return mExtendImage;
    }

    /**
     * Shows the module's unread count.
     *
     * @param pos  the number of unread messages of the module
     * @param self whether the count is the user's own (as a child's guardian it is not)
     */
    public abstract void updateMsg(int pos, boolean self);

    /** Marks the tile while it is being dragged to a new place. */
    public void setDragState(boolean state) {
    }
}

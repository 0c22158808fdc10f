/*
 * Drives the module editing screen, where one adapter instance holds the modules already added and
 * another holds candidates. An instance built without a partner adapter acts as the added list. An
 * instance built with a partner looks up each bean in that partner to choose between add and
 * remove. A tap on an item's extend icon goes through the holder to clickModule, which only
 * reports the outcome to the listener and leaves the list changes to the listener.
 */
package garneRio.EduYunClient.ui.module.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseHolder;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleEditAdapter extends ModuleShowAdapter {

    private onModuleAddAndDeleteListener mModuleListener;

    /**
     * Partner adapter holding the added modules; null marks this adapter itself as the added list,
     * which is exactly what isAdded() tests.
     */
    private ModuleEditAdapter addAdapter;

    public ModuleEditAdapter(Activity activity, onModuleAddAndDeleteListener listener) {
        this(activity, listener, null);
    }

    public ModuleEditAdapter(Activity activity, onModuleAddAndDeleteListener listener, ModuleEditAdapter addAdapter) {
        super(activity);
        this.mModuleListener = listener;
        this.addAdapter = addAdapter;
    }

    /**
     * In the added list every tap is a removal, reported with -1 as the last position. In a
     * candidate list, a bean whose partner index is below 0 is reported as an add. Otherwise the
     * delete callback gets the partner index first and this list's position second, e.g. partner
     * index 2 and tapped position 5 give (bean, 2, 5).
     */
    private void clickModule(ModuleBean bean, int position) {
        if (mModuleListener != null) {
            if (isAdded()) {
                mModuleListener.onModuleDeleteResult(bean, position, -1);
            } else {
                int addPosition = addAdapter.getModuleIndex(bean);
                if (addPosition < 0) {
                    mModuleListener.onModuleAddResult(bean, position);
                } else {
                    mModuleListener.onModuleDeleteResult(bean, addPosition, position);
                }
            }
        }
    }

    @Override
    public ModuleBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mActivity).inflate(getItemLayoutId(i), viewGroup, false);
        return new ModuleHolder(view, mActivity, this);
    }

    private static class ModuleHolder extends ModuleBaseHolder {

        private ModuleEditAdapter adapter;
        private ImageView addIcon;

        private ModuleHolder(View view, Activity activity, ModuleEditAdapter adapter) {
            super(view, activity);
            this.adapter = adapter;
            addIcon = getExtendImage();
            // Only holders whose layout provides the extend image get the add or remove tap
            // handler.
            if (addIcon != null) {
                addIcon.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        ModuleBean bean = getModuleBean();
                        if (bean == null)
                            return;
                        adapter.clickModule(bean, getLayoutPosition());
                    }
                });
            }
        }

        @Override
        public void updateMsg(int pos, boolean self) {
            if (addIcon == null)
                return;
            ModuleBean bean = getModuleBean();
            // Unbound holders and modules with can_be_edit 0 show no icon, so they cannot be added
            // or removed by tapping.
            if (bean == null || bean.can_be_edit == 0) {
                addIcon.setVisibility(View.GONE);
            } else {
                addIcon.setVisibility(View.VISIBLE);
                // Items in the added list, and candidates already present in the partner, show the
                // remove icon; all other candidates show add.
                if (adapter.isAdded() || adapter.isAdded(bean)) {
                    addIcon.setImageResource(R.drawable.remove);
                } else {
                    addIcon.setImageResource(R.drawable.add);
                }
            }
        }

        private boolean mDrag = false;
        @Override
        public void setDragState(boolean state) {
            if (mDrag != state) {
                mDrag = state;
                if (mDrag) {
                    // While dragged the item is fully transparent; the state check skips repeated
                    // alpha writes for the same state.
                    itemView.setAlpha(0f);
                } else {
                    itemView.setAlpha(1f);
                }
            }
        }
    }

    private boolean isAdded(ModuleBean bean) {
        // isAdded() is checked first, so the partner lookup runs only when a partner exists.
        return isAdded() || addAdapter.getModuleIndex(bean) >= 0;
    }

    private boolean isAdded() {
        return addAdapter == null;
    }
}

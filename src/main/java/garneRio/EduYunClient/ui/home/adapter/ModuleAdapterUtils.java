package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * Sets up the module grid of the home page for an identity.
 */
public class ModuleAdapterUtils {

    /**
     * Returns the adapter that recyclerView shows modules with: adapter when it is already set up
     * there, otherwise a new grid adapter over modules, put on recyclerView with its layout.
     */
    public static ModuleBaseAdapter checkAdapter(Activity activity, IdentityBean identity, RecyclerView recyclerView,
                                                 ModuleBaseAdapter adapter, List<ModuleBean> modules) {
        if (adapter != null && recyclerView.getAdapter() == adapter && adapter.getModuleBeans() == modules) {
            adapter.updateModuleMsg(identity, false);
            return adapter;
        }
        ModuleBaseAdapter newAdapter = new ModuleStudentAdapter(activity, modules);
        newAdapter.updateModuleMsg(identity, false);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, newAdapter.getSpanCount()));
        if (recyclerView.getItemAnimator() == null) {
            recyclerView.setItemAnimator(new MDefaultItemAnimator());
        }
        recyclerView.setAdapter(newAdapter);
        return newAdapter;
    }
}

/*
 * Callback for the editing adapters, which report add and remove taps here for the receiver to
 * apply.
 */
package garneRio.EduYunClient.ui.module.adapter;

import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public interface onModuleAddAndDeleteListener {
    void onModuleAddResult(ModuleBean bean, int position);

    /**
     * 移除模块
     *
     * @param delRemovePosition 要删除模块的所在位置
     * @param addPosition       已添加模块的所在的位置
     */
    void onModuleDeleteResult(ModuleBean bean, int delRemovePosition, int addPosition);
}

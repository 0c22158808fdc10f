/*
 * Describes one module on the module screens, keyed by the owning identity plus module id. A bean
 * can be built from a server JSON object, from an identity with just an id and name, or from type
 * fields alone. It also routes a tap on a module to the home page, the classify screen or a web
 * page. It offers helpers that compare module orders and join module ids into a comma-separated
 * string. Equality and hashing use module_id alone.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.ui.module.ModuleClassifyActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

/**
 * The five primary key columns form a composite key, so there is one row per identity (school,
 * class, user type, child uid) and module.
 */
@db_table(name = "ModuleBean")
public class ModuleBean implements Serializable {
    public static final int MODULE_ID_HOME = 8;    //首页
    public static final int MODULE_ID_TYPE = 0;    //模块分类

    @db_column(name = "school_id")
    @db_primarykey
    public int school_id;//	学校ID
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;//	班级ID
    @db_column(name = "user_type")
    @db_primarykey
    public int user_type;//	身份类型
    @db_column(name = "uid_child")
    @db_primarykey
    public long uid_child;//	uid
    @db_column(name = "module_id")
    @db_primarykey
    public int module_id;//	模块ID
    @db_column(name = "status")
    public int status;//	status是正常 status==0停用
    @db_column(name = "module_name")
    public String module_name;
    @db_column(name = "module_url")
    public String module_url;//	模块地址
    @db_column(name = "module_index")
    public int module_index;//	模块编号
    @db_column(name = "module_icon_url")
    public String module_icon_url;//	模块icon
    @db_column(name = "module_icon_down_url")
    public String module_icon_down_url;//	newicon小图
    @db_column(name = "can_be_edit")
    public int can_be_edit;//	是否可编辑，非0为可编辑，==0为不可编辑
    @db_column(name = "has_new")
    public int has_new;//	是否有更新，非0为有更新，==0为没有更新
    @db_column(name = "request")
    public String request;//	接口名
    @db_column(name = "module_type_id")
    public int module_type_id;
    @db_column(name = "module_type_name")
    public String module_type_name;

    public ModuleBean() {
    }

    /**
     * module_id stays 0, which equals MODULE_ID_TYPE, so the adapters' view type check treats a
     * bean built this way as a group title row.
     */
    public ModuleBean(int module_type_id, String module_type_name) {
        this.module_type_id = module_type_id;
        this.module_type_name = module_type_name;
    }


    public ModuleBean(IdentityBean identityBean, int moduleId, String type_name) {
        school_id = identityBean.school_id;
        class_id = identityBean.class_id;
        user_type = identityBean.user_type;
        uid_child = identityBean.uid_child;
        module_id = moduleId;
        module_name = type_name;
    }

    /**
     * optInt and optString return 0 and an empty string for missing keys, so a module without
     * can_be_edit is not editable and one without has_new shows no new label.
     */
    public ModuleBean(IdentityBean identityBean, JSONObject module_list) {
        school_id = identityBean.school_id;
        class_id = identityBean.class_id;
        user_type = identityBean.user_type;
        uid_child = identityBean.uid_child;
        module_id = module_list.optInt("module_id");
        status = module_list.optInt("status");
        module_name = module_list.optString("module_name");
        module_url = module_list.optString("module_url");
        module_index = module_list.optInt("module_index");
        module_icon_down_url = module_list.optString("module_icon_down_url");
        module_icon_url = module_list.optString("module_icon_url");
        can_be_edit = module_list.optInt("can_be_edit");
        has_new = module_list.optInt("has_new");
        request = module_list.optString("request");
        module_type_id = module_list.optInt("module_type_id");
        module_type_name = module_list.optString("module_type_name");
    }

    /**
     * Only module_id is compared. Beans for different identities with the same id are equal, and
     * so are a ModuleBigBean and a ModuleBean with the same id. hashCode returns that same id to
     * stay consistent.
     */
    @Override
    public boolean equals(Object bean) {
        if (bean instanceof ModuleBean) {
            if (this == bean)
                return true;
            else
                return module_id == ((ModuleBean) bean).module_id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return module_id;
    }

    //<editor-fold desc="clickModule">
    public static void handlerClickModule(Activity activity, ModuleBean bean) {
        handlerClickModule(activity, bean, false);
    }

    /**
     * module_id 8 opens the home page. module_id 0 opens the classify activity only when
     * canStartClassify is true and otherwise does nothing. Any other id opens the module as a web
     * page.
     */
    public static void handlerClickModule(Activity activity, ModuleBean bean, boolean canStartClassify) {
        if (bean.module_id == ModuleBean.MODULE_ID_HOME) {
            SkipActivityUtil.startModuleWithHomePage(activity, ModuleBean.MODULE_ID_HOME, null);
        } else if (bean.module_id == ModuleBean.MODULE_ID_TYPE) {
            if (canStartClassify)
                activity.startActivity(new Intent(activity, ModuleClassifyActivity.class));
        } else {
            SkipActivityUtil.startModuleWithWeb(activity, bean);
        }
    }
    //</editor-fold>

    //<editor-fold desc="List<ModuleBean>">
    public static boolean isListEquals(List<ModuleBean> listA, List<ModuleBean> listB) {//判断listA和listB元素和顺序是否完全相同
        int size = listA.size();
        if (size <= 0 || size != listB.size())
            return false;
        for (int i = 0; i < size; i++) {
            if (listA.get(i).module_id != listB.get(i).module_id)
                return false;
        }
        return true;
    }

    /**
     * Ids 3 and 8 give "3,8"; a null or empty collection gives an empty string.
     */
    public static String getModuleBeanIds(Collection<ModuleBean> moduleBeans) {
        StringBuilder moduleIds = new StringBuilder();
        if (moduleBeans != null && moduleBeans.size() > 0) {
            for (ModuleBean bean : moduleBeans) {
                moduleIds.append(bean.module_id).append(',');
            }
            // Runs only after at least one append, so there is always a trailing comma to drop.
            moduleIds.deleteCharAt(moduleIds.length() - 1);
        }
        return moduleIds.toString();
    }
    //</editor-fold>
}

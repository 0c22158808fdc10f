/*
 * Holds the same module data as ModuleBean but is stored in its own ModuleBigBean table; every
 * constructor forwards to the matching parent constructor.
 */
package garneRio.EduYunClient.ui.module.bean;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * Inherits equals, so it matches a plain ModuleBean with the same module_id.
 */
@db_table(name = "ModuleBigBean")
public class ModuleBigBean extends ModuleBean {
    public ModuleBigBean() {
    }

    public ModuleBigBean(int module_type_id, String module_type_name) {
        super(module_type_id, module_type_name);
    }

    public ModuleBigBean(IdentityBean identityBean, int moduleId, String type_name) {
        super(identityBean, moduleId, type_name);
    }

    public ModuleBigBean(IdentityBean identityBean, JSONObject module_list) {
        super(identityBean, module_list);
    }
}

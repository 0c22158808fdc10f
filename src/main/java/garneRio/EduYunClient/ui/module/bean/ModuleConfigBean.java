/*
 * Holds per-identity module configuration: an image and two module strings, keyed by school,
 * class, user type and child uid, and built either as an empty default or from a JSON object.
 */
package garneRio.EduYunClient.ui.module.bean;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "ModuleConfigBean")
public class ModuleConfigBean {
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
    @db_column(name = "wangke_pic")
    public String wangke_pic;//	网壳图片
    @db_column(name = "module_string")
    public String module_string;//	模块字符串
    @db_column(name = "big_module_string")
    public String big_module_string;//	模块字符串

    public ModuleConfigBean() {
    }

    /**
     * Copies only the identity keys; the three strings stay null.
     */
    public ModuleConfigBean(IdentityBean identityBean) {//创建一个默认对象
        school_id = identityBean.school_id;
        class_id = identityBean.class_id;
        user_type = identityBean.user_type;
        uid_child = identityBean.uid_child;
    }

    public ModuleConfigBean(IdentityBean identityBean, JSONObject jsonObject) {
        this(identityBean);
        // optString yields an empty string for missing keys, so a JSON-built bean has empty
        // strings where the default one has null.
        wangke_pic = jsonObject.optString("wangke_pic");
        module_string = jsonObject.optString("module_string");
        big_module_string = jsonObject.optString("big_module_string");
    }
}

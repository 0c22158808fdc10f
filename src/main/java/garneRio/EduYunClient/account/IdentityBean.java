/*
 * Holds one of the user's school or class roles. It is stored as a database row through its column
 * annotations and built from a JSON object, a push entity or defaults. BaseData keeps a list of
 * these and picks the current one by index, and only school, class, role and child id count for
 * equality.
 */
package garneRio.EduYunClient.account;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "IdentityBean")
public class IdentityBean implements Serializable {
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "class_id")
    public int class_id;
    @db_column(name = "grade_id")
    public int grade_id;
    @db_column(name = "user_type")
    public int user_type; //用户在当前校园的身份，2是学生，0或4是老师
    /**
     * It has no db_column, so it is not stored with the row; BaseData fills a zero uid with the
     * logged-in uid.
     */
    public long uid;//使用本字段必须自行设置uid
    @db_column(name = "has_class")
    public int has_class; //用户是否有班级权限
    @db_column(name = "uid_child")
    public long uid_child;
    @db_column(name = "has_course_test")
    public int has_course_test;
    @db_column(name = "school_name")
    public String school_name;
    @db_column(name = "class_remark")
    public String class_remark;
    @db_column(name = "class_name")
    public String class_name;
    @db_column(name = "no_modules")
    public String no_modules;
    @db_column(name = "show_version")
    public int show_version;
    @db_column(name = "has_classcheck")
    public int has_classcheck;

    @db_column(name = "show_item_apply")
    public int show_item_apply; //优化项目申请入口

    //以下字段用来学习消息列表使用
    @db_column(name = "child_name")
    public String child_name;
    @db_column(name = "child_img")
    public String child_img;
    @db_column(name = "school_img")
    public String school_img;
    /**
     * It is not annotated either, so unread counts are not stored with the row.
     */
    public int unread;//消息数量

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o instanceof IdentityBean) {
            IdentityBean bean = (IdentityBean) o;
            return school_id == bean.school_id && class_id == bean.class_id
                    && user_type == bean.user_type && uid_child == bean.uid_child;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * The default role 4 makes isTeacher true for the fallback identity that BaseData builds.
     */
    public IdentityBean() {
        user_type = 4;
    }

    /**
     * Only uid, role, school, class and child uid are copied; the other fields keep 0 or null.
     */
    public IdentityBean(PushInfoEntity entity) {
        this.uid = entity.uid;
        this.user_type = entity.identityType;
        this.school_id = entity.schoolID;
        this.class_id = entity.classID;
        this.uid_child = entity.uid_child;
    }

    /**
     * Missing numbers become 0, except show_item_apply, which becomes -1; missing strings become
     * empty text, not null.
     */
    public IdentityBean(JSONObject object) {
        school_id = object.optInt("school_id");
        class_id = object.optInt("class_id");
        grade_id = object.optInt("grade_id");
        user_type = object.optInt("user_type");
        has_class = object.optInt("has_class");
        uid_child = object.optLong("uid_child");
        has_course_test = object.optInt("has_course_test");
        school_name = object.optString("school_name");
        class_remark = object.optString("class_remark");
        class_name = object.optString("class_name");
        no_modules = object.optString("no_modules");
        show_version = object.optInt("show_version");
        has_classcheck = object.optInt("has_classcheck");
        show_item_apply = object.optInt("show_item_apply", -1);
        unread = object.optInt("unread");
        child_name = object.optString("child_name");
        child_img = object.optString("child_img");
        school_img = object.optString("school_img");
    }

    /**
     * Falls back to class_remark when school_id is 0.
     */
    public String getShowName() {
        if (school_id == 0) {
            return class_remark;
        } else {
            return school_name;
        }
    }
    public String getHomeShowName() {
        return school_name;
    }
    public boolean isStudent() {
        return user_type == 2;
    }
    public boolean hasStudent() {
        return isStudent() || uid_child != 0;
    }
    public boolean isTeacher() {
        return user_type == 0 || user_type == 4;
    }


}

/*
 * Holds the user's place in a chat group, with the group's shared details looked up by class_id in
 * the BaseClass cache. Its name puts the user's own remark first, unlike ClassData and CircleData,
 * which put the shared name first and add the remark in brackets.
 */
package garneRio.EduYunClient.support.db.dbdata.group.group;

import android.text.TextUtils;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;

/**
 * The user's place in a chat group.
 */
@db_table(name = "GroupData")
public class GroupData implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "user_identity")
    public int user_identity;
    @db_column(name = "mode_type")
    public int mode_type;
    /** The user's own remark for the group. */
    @db_column(name = "class_remark")
    public String class_remark;

    /**
     * Never returns null: when the cache lacks the group, a bare BaseClass carrying only class_id
     * stands in, so callers must expect empty name, images and other fields.
     */
    public BaseClass getBaseClass() {
        BaseClass bc = DBCacheImpl.getBaseClass(class_id);
        if (bc == null) {
            bc = new BaseClass();
            bc.class_id = class_id;
        }
        return bc;
    }

    /** The remark, else the group's name, else its id as text. */
    public String getGroupName() {
        if (!TextUtils.isEmpty(class_remark))
            return class_remark;
        // Reached only when there is no remark. With remark "Family", the answer is "Family" even
        // if the cached name is "Grade 3".
        BaseClass bc = DBCacheImpl.getBaseClass(class_id);
        if (bc != null && !TextUtils.isEmpty(bc.name))
            return bc.name;
        return String.valueOf(class_id);
    }

    /**
     * Makes code that names classes and groups alike get the same remark-first name as
     * getGroupName.
     */
    public String getClassName() {
        return getGroupName();
    }
}

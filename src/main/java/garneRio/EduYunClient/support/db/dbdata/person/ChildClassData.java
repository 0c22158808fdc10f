package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A child in a class with one of its parents: the parent's genearch id, the child's names and the
 * class's names.
 */
@db_table(name = "ChildClassData")
public class ChildClassData implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "uid_parent")
    @db_primarykey
    public long uid_parent;
    @db_column(name = "uid_child")
    @db_primarykey
    public long uid_child;
    /** The parent's id in the class, used to send to parents. */
    @db_column(name = "gereach_id")
    public int gereach_id;
    @db_column(name = "grade_id")
    public int grade_id;
    @db_column(name = "user_identity")
    public int user_identity;
    @db_column(name = "real_name")
    public String real_name;
    @db_column(name = "nick_name")
    public String nick_name;
    /** The child's remark in the class. */
    @db_column(name = "class_remark")
    public String class_remark;
    @db_column(name = "class_name")
    public String class_name;
    @db_column(name = "school_name")
    public String school_name;

    /** The class's name, else its id as text. */
    public String getClassName() {
        return TextUtils.isEmpty(class_name) ? String.valueOf(class_id) : class_name;
    }
}

package garneRio.EduYunClient.support.db.dbdata.group.circle;

import android.text.TextUtils;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;

/**
 * The user's place in a circle (a public group that is followed): identity and rights, with the
 * circle's title and address.
 */
@db_table(name = "CircleData")
public class CircleData implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "user_identity")
    public int user_identity;
    /** 1 when the class belongs to a school. */
    @db_column(name = "mode_type")
    public int mode_type;
    /** 1 accepted, 0 waiting, -1 refused. */
    @db_column(name = "vali_status")
    public int vali_status;
    @db_column(name = "school_name")
    public String school_name;
    /** The user's own remark for the class. */
    @db_column(name = "class_remark")
    public String class_remark;
    @db_column(name = "gereach_id")
    public int gereach_id;
    @db_column(name = "nick_name")
    public String nick_name;
    @db_column(name = "real_name")
    public String real_name;

    /** What the user may do in the circle, as the server lists it. */
    @db_column(name = "rights")
    public int rights;
    @db_column(name = "title")
    public String title;
    @db_column(name = "url")
    public String url;

    public String getGroupName() {
        return getClassName();
    }

    public BaseClass getBaseClass() {
        BaseClass bc = DBCacheImpl.getBaseClass(class_id);
        if (bc == null) {
            bc = new BaseClass();
            bc.class_id = class_id;
        }
        return bc;
    }

    /**
     * The class's name followed by the remark in brackets; the remark alone, or the id as text,
     * when there is no name.
     */
    public String getClassName() {
        BaseClass bc = DBCacheImpl.getBaseClass(class_id);
        String name = bc == null ? null : bc.name;
        if (TextUtils.isEmpty(name))
            return TextUtils.isEmpty(class_remark) ? String.valueOf(class_id) : class_remark;
        return TextUtils.isEmpty(class_remark) ? name : name + "(" + class_remark + ")";
    }
}

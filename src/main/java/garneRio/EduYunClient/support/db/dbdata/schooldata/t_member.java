/*
 * Maps a row of the member table, linking a uid to a school, teacher group or class through the
 * pair class_group and class_group_id. Display names are resolved through the person data supplied
 * by PersonDataReference. All three of uid, class_group_id and class_group are marked as primary
 * key columns. The key and child accessors here describe a member with no child, and subclasses
 * override them.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.text.TextUtils;

import java.util.Locale;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDataReference;

@db_table(name = "t_member")
public class t_member extends PersonDataReference {
    /**
     * Type codes stored in class_group; schoolMemberSet matches each code against the id table of
     * the same kind.
     */
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_TEACHER = 3;

    @db_column(name = "uid")
    @db_primarykey
    public long uid;
    @db_column(name = "class_group_id")//班级分组id，可以使class_id,teacher_group_id,school_id
    @db_primarykey
    public int class_group_id;
    @db_column(name = "class_group")
    @db_primarykey
    public int class_group;//1代表班级，2代表老师分组，3代表老师学校
    @db_column(name = "version")
    public long version;//member的同步版本号

    public t_member() {
    }

    /**
     * Copies the four mapped columns of an existing member; t_memberParent uses this to wrap a
     * member together with a child.
     */
    public t_member(t_member member) {
        this.uid = member.uid;
        this.class_group_id = member.class_group_id;
        this.class_group = member.class_group;
        this.version = member.version;
    }

    @Override
    public long getUid() {
        return uid;
    }

    /**
     * Prefers real_name read directly from the person data, then the person data's own show name.
     * Without person data, the uid is shown as text.
     */
    @Override
    public String getShowName() {
        PersonData personData = getPersonData();
        if (personData == null) {
            return String.valueOf(uid);
        }
        if (!TextUtils.isEmpty(personData.real_name)) {
            return personData.real_name;
        }
        return personData.getShowName();
    }

    @Override
    public String getShowNameReal() {
        PersonData personData = getPersonData();
        if (personData == null) {
            return String.valueOf(uid);
        }
        return personData.getRealName();
    }

    @Override
    public String getShowNameNick() {
        PersonData personData = getPersonData();
        if (personData == null) {
            return String.valueOf(uid);
        }
        return personData.getNickName();
    }

    /**
     * Builds a key of the form "uid-0", for example "42-0". The fixed zero stands for "no child"
     * and matches the format t_memberParent fills with the child uid.
     */
    public String getKey(){
        return String.format(Locale.getDefault(),"%d-%d",uid,0);
    }

    /**
     * An empty name and a child uid of 0 mean the member has no associated child.
     */
    public String getChildName() {
        return "";
    }

    public long getChildUid(){
        return 0;
    }
}

/*
 * Holds one class member's display fields, filled either field by field or from a MemberData
 * record, and answers whether a search string matches the member. The MemberData constructor
 * copies group and identity data from the member, reads name, avatar and phone from its person
 * data, and looks up children names in the database cache by class id and uid.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

import android.text.TextUtils;

import java.util.Locale;

import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;

public class ClassDetailEntity {
    /**
     * Candidate values for type; none of the shown code assigns type.
     */
    public static final int SECTION = 1;
    public static final int ITEM = 0;
    public int type;
    public String markName;
    public String childrenName;
    public String groupName;
    public long uid;
    public boolean is_student;
    public int user_identity;
    public String realName;
    public String avatar;
    public String avatarThumbnai;
    public String tel;
    public String nickName;

    public int searchType;

    public String classId;//班级id
    public String className;//班级名

    public ClassDetailEntity() {

    }

    /**
     * markName and groupName both take group_card, and any nonzero is_student flag counts as a
     * student.
     */
    public ClassDetailEntity(MemberData member) {
        this.uid = member.uid;
        this.groupName = member.group_card;
        this.is_student = member.is_student != 0;//student不为0时为学生
        this.markName = member.group_card;
        this.user_identity = member.user_identity;
        childrenName = DBCacheImpl.getClassParentChildrenNames(member.class_id, member.uid);
        // getPersonData() is called again for each field, so every person field below comes from
        // that call's result.
        this.realName = member.getPersonData().real_name;
        this.nickName = member.getPersonData().nick_name;
        this.avatar = member.getPersonData().img;
        this.avatarThumbnai = member.getPersonData().img_thumbnail;
        this.tel = member.getPersonData().tel;
    }

    /**
     * Matching is a case-insensitive substring test under the default locale, tried in order on
     * group name, real name, nick name, mark name, phone and uid, stopping at the first hit; empty
     * or null fields are skipped, and name must not be null.
     */
    public boolean contains(String name) {
        String con = name.toUpperCase(Locale.getDefault());
        if (!TextUtils.isEmpty(groupName) && groupName.toUpperCase(Locale.getDefault()).contains(con)) {
            return true;
        }
        if (!TextUtils.isEmpty(realName) && realName.toUpperCase(Locale.getDefault()).contains(con)) {
            return true;
        }
        if (!TextUtils.isEmpty(nickName) && nickName.toUpperCase(Locale.getDefault()).contains(con)) {
            return true;
        }
        if (!TextUtils.isEmpty(markName) && markName.toUpperCase(Locale.getDefault()).contains(con)) {
            return true;
        }
        // The phone is not upper-cased; digits are unchanged by upper-casing, so a numeric query
        // still matches.
        if (!TextUtils.isEmpty(tel) && tel.contains(con)) {
            return true;
        }
        // The uid is the last resort as a decimal string, so uid 10234 matches the query "023".
        return (String.valueOf(uid)).contains(con);
    }
}

package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The t_member rows of an account's database.
 */
public class t_memberDBImpl extends baseDAOImpl<t_member> {
    public t_memberDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    /**
     * The members of one kind: 1 class members, 2 teacher group members, 3 school teachers.
     */
    public List<t_member> getMembers(int class_group) {
        return find("class_group = ?", new String[]{String.valueOf(class_group)}, null);
    }

    /**
     * The newest member version stored for the teachers of a school, 0 when none is stored.
     */
    public long getSchoolTeacherVersion(int school_id) {
        long version = 0;
        for (t_member m : find("class_group = ? and class_group_id = ?",
                new String[]{String.valueOf(t_member.TYPE_TEACHER), String.valueOf(school_id)}, null)) {
            version = Math.max(version, m.version);
        }
        return version;
    }
}

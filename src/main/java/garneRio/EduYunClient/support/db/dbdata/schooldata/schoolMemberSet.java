/*
 * Collects the distinct uids of members that belong to a school, a teacher group or a class stored
 * in the per-user database opened for the given uid. The three member selections are joined with
 * UNION, so SQLite drops duplicate uids before they reach the HashSet.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class schoolMemberSet {

    /**
     * Opens a new helper for this uid on each call and closes it before returning. Any exception
     * is printed and whatever uids were read so far are returned, so a failed query yields a
     * partial or empty set rather than an error.
     */
    public static Set<Long> getSchoolUids(Context context, long uid) {
        //获取所有staffId信息
        Set<Long> teacherSet = new HashSet<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = new UserDBHelper(context,uid).getReadableDatabase();
            // Table names come from the db_table annotations at run time, so the SQL stays in step
            // with the names declared on the entity classes.
            String school = t_school.class.getAnnotation(db_table.class).name();
            String cls = t_class.class.getAnnotation(db_table.class).name();
            String tgroup = t_tgroup.class.getAnnotation(db_table.class).name();
            String member = t_member.class.getAnnotation(db_table.class).name();

            String sql_sub_school = "select school_id from " + school ;
            String sub_cls_id = "select class_id from " + cls;
            String sub_tgroup_id = "select teacher_group_id from " + tgroup;
            // Each selection pairs a group type with the id table of the same kind (3 with school
            // ids, 2 with teacher group ids, 1 with class ids), because class_group_id alone is
            // ambiguous. For example, a member row with class_group 1 and class_group_id 7 is kept
            // only if 7 is a class_id in the class table.
            String sql_uid_school = "select uid from " + member + " where class_group = " + t_member.TYPE_TEACHER + " and class_group_id in (" + sql_sub_school + ")";
            String sql_uid_tgroup = "select uid from " + member + " where class_group = " + t_member.TYPE_GROUP + " and class_group_id in (" + sub_tgroup_id + ")";
            String sql_uid_cls = "select uid from " + member + " where class_group = " + t_member.TYPE_CLASS + " and class_group_id in (" + sub_cls_id + ")";
            cursor = sqLiteDatabase.rawQuery(sql_uid_school + " union " + sql_uid_tgroup + " union " + sql_uid_cls, null);
            while (cursor.moveToNext()) {
                teacherSet.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return teacherSet;
    }
}

/*
 * Stores teacher group rows in the account's database. getVersions maps each teacher_group_id to
 * its stored member version in one pass, so the caller can tell which groups' members need
 * fetching again.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The t_tgroup rows of an account's database.
 */
public class t_tgroupDBImpl extends baseDAOImpl<t_tgroup> {
    public t_tgroupDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    /**
     * The stored member version of each teacher_group_id.
     */
    public SparseArray<Long> getVersions() {
        SparseArray<Long> array = new SparseArray<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Reads every group in the table, with no filter by school.
            c = db.rawQuery("select teacher_group_id, version from " + tableName, null);
            while (c.moveToNext())
                array.put(c.getInt(0), c.getLong(1));
        } catch (Exception e) {
            // On error the array keeps the rows already read; the finally block closes the cursor
            // and the database either way.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return array;
    }
}

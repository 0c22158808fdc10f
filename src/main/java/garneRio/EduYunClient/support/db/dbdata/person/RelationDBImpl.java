/*
 * Reads and writes the account's relation rows through the base DAO. getRemarksArray looks up the
 * remarks of many people in one query, binding each uid as a query argument instead of pasting it
 * into the SQL.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The account's relations to other people (friends, remarks, permissions), in its database.
 */
public class RelationDBImpl extends baseDAOImpl<RelationData> {
    public RelationDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    /**
     * The remarks given to the listed people ("1,2,3"); people without a remark are left out.
     */
    public LongSparseArray<String> getRemarksArray(StringBuilder uids) {
        LongSparseArray<String> array = new LongSparseArray<>();
        String[] args = toArgs(uids);
        // No ids means no query; the caller gets an empty array.
        if (args.length == 0)
            return array;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            // One placeholder per argument, so "1,2,3" becomes "uid in (?,?,?)" with three bound
            // values.
            c = db.rawQuery("select uid, remark from " + tableName + " where uid in (" + placeholders(args.length) + ")", args);
            while (c.moveToNext()) {
                String remark = c.getString(1);
                if (!TextUtils.isEmpty(remark))
                    array.put(c.getLong(0), remark);
            }
        } catch (Exception e) {
            // A query error is only logged, and the array holds whatever was read before it.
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

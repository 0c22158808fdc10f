/*
 * Reads and writes PersonData rows through the base DAO's helper and table name, and
 * ClassFromCursor maps each cursor row to an object. Lookups come singly by uid, in bulk from a
 * uid list the caller builds (as a keyed array or as a list), or as a uid-to-nickname map, and
 * replace writes a batch in one transaction. Each query or write opens the database and closes it,
 * along with any cursor, in finally. Exceptions are caught and printed, so callers get null or an
 * empty or partly filled collection instead of an error.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class PersonDBImpl extends baseDAOImpl<PersonData> {

    /**
     * Each instance builds its own BaseDBHelper from the given context.
     */
    public PersonDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * Column positions are looked up from the first cursor seen and reused for every later one; -1
     * means not yet resolved.
     */
    private int uid_column_index = -1;
    private int nick_name_column_index = -1;
    private int real_name_column_index = -1;
    private int img_column_index = -1;
    private int img_thumbnail_column_index = -1;
    private int tel_column_index = -1;
    private int tel_published_column_index = -1;
    private int isService_column_index = -1;

    /**
     * Every cursor passed here must have the same column layout as the first one, which the select
     * * queries on this table keep true; remark and firstChar are not read from the row.
     */
    @Override
    protected void ClassFromCursor(PersonData data, Cursor c) throws IllegalAccessException {
        if (uid_column_index == -1) {
            uid_column_index = c.getColumnIndex("uid");
            nick_name_column_index = c.getColumnIndex("nick_name");
            real_name_column_index = c.getColumnIndex("real_name");
            img_column_index = c.getColumnIndex("img");
            img_thumbnail_column_index = c.getColumnIndex("img_thumbnail");
            tel_column_index = c.getColumnIndex("tel");
            tel_published_column_index = c.getColumnIndex("tel_published");
            isService_column_index = c.getColumnIndex("isService");
        }
        data.uid = c.getLong(uid_column_index);
        data.nick_name = c.getString(nick_name_column_index);
        data.real_name = c.getString(real_name_column_index);
        data.img = c.getString(img_column_index);
        data.img_thumbnail = c.getString(img_thumbnail_column_index);
        data.tel = c.getString(tel_column_index);
        data.tel_published = c.getInt(tel_published_column_index);
        data.isService = c.getInt(isService_column_index);
    }

    /**
     * The uid is bound as an argument and only the first matching row is used; null comes back
     * when no row matches.
     */
    public PersonData get(Long uid) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery("select * from " + tableName + " where uid = ?", new String[]{String.valueOf(uid)});
            if (c.moveToFirst()) {
                PersonData personData = new PersonData();
                ClassFromCursor(personData, c);
                return personData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    public void replace(LongSparseArray<PersonData> datas) {
        if (datas == null || datas.size() == 0)
            return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All rows go in one transaction, and setTransactionSuccessful is reached only when no
            // exception is thrown; otherwise endTransaction rolls the whole batch back.
            db.beginTransaction();
            // A single ContentValues instance is passed to setContentValues for each row before
            // that row's replace.
            ContentValues value = new ContentValues();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                PersonData data = datas.valueAt(i);
                setContentValues(data, value, null);
                // SQLiteDatabase.replace inserts the row or, when it conflicts on a unique key,
                // replaces the existing row.
                db.replace(tableName, null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * uids goes into the SQL as written, so it must already be a comma-separated list: "5,7" gives
     * "... where uid in (5,7)". Empty input returns an empty array without opening the database.
     */
    public LongSparseArray<PersonData> getArray(StringBuilder uids) {
        LongSparseArray<PersonData> array = new LongSparseArray<>();
        if (TextUtils.isEmpty(uids))
            return array;
        StringBuilder sql = new StringBuilder("select * from ");
        sql.append(tableName).append(" where uid in (").append(uids).append(')');
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql.toString(), null);
            while (c.moveToNext()) {
                PersonData personData = new PersonData();
                ClassFromCursor(personData, c);
                // Results are keyed by uid, and uids with no row are simply absent.
                array.put(personData.uid, personData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return array;
    }

    /**
     * Runs the same query as getArray but collects rows in cursor order, which SQLite does not fix
     * because there is no ORDER BY.
     */
    public List<PersonData> getPersonDatas(StringBuilder uids) {
        List<PersonData> array = new ArrayList<>();
        if (TextUtils.isEmpty(uids))
            return array;
        StringBuilder sql = new StringBuilder("select * from ");
        sql.append(tableName).append(" where uid in (").append(uids).append(')');
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql.toString(), null);
            while (c.moveToNext()) {
                PersonData personData = new PersonData();
                ClassFromCursor(personData, c);
                array.add(personData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return array;
    }

    public LongSparseArray<String> getNicknamesArray(StringBuilder uids) {
        LongSparseArray<String> array = new LongSparseArray<>();
        if (TextUtils.isEmpty(uids))
            return array;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            StringBuilder sql = new StringBuilder("select ");
            // Selects the first primary key column and nick_name, so index 0 below is the key and
            // index 1 the nick name.
            sql.append(primarykeys.get(0)).append(',').append("nick_name from ").append(tableName).append(" where ").append(primarykeys.get(0)).append(" in(").append(uids).append(')');
            c = db.rawQuery(sql.toString(), null);
            while (c.moveToNext()) {
                long uid = c.getLong(0);
                String nickname = c.getString(1);
                // Empty nick names are skipped, so a missing uid means either no row or no nick
                // name.
                if (!TextUtils.isEmpty(nickname)) {
                    array.put(uid, nickname);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return array;
    }
}

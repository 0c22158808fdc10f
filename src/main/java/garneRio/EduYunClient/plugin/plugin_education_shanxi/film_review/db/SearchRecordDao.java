/*
 * Stores search keywords in one SQLite table through a single shared helper. getInstance creates
 * that helper once with the application context. Each read and write method opens the database on
 * demand, and rows are read back in _id order.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The film review search history, kept in its own small database, oldest keyword first.
 */
public class SearchRecordDao extends SQLiteOpenHelper {
    private static final String TABLE = "film_review_search_record";
    private static SearchRecordDao sInstance;

    private SearchRecordDao(Context context) {
        super(context, "film_review_search_record.db", null, 1);
    }

    public static synchronized SearchRecordDao getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SearchRecordDao(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id growing, so sorting by it gives insertion order even after
        // deletes.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    /**
     * Empty because the schema exists only at version 1. Raising the version would leave the table
     * as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<SearchRecordBean> getSearchRecord() {
        List<SearchRecordBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                SearchRecordBean bean = new SearchRecordBean();
                bean.name = cursor.getString(0);
                list.add(bean);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Adds a row even when the keyword is already stored, so duplicates can appear in the list.
     */
    public void addSearchRecord(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Removes every row holding exactly this keyword, duplicates included.
     */
    public void delateSearchRecord(String name) {
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{name});
    }

    public void delateAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}

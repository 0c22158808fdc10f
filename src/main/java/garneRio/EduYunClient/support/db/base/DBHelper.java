/*
 * Builds the SQLite schema by reflection: onCreate runs getCreateTableSql for each model class the
 * subclass lists, and onUpgrade and onDowngrade drop each listed table by getTableName before
 * calling onCreate again, so every version change loses the stored rows. getColumnFields and
 * getColumnType decide the columns and their types.
 */
package garneRio.EduYunClient.support.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens one database file and creates a table for every class that getModelClasses lists, from its
 * db_table, db_column and db_primarykey annotations. The tables hold data fetched from the server,
 * so a version change drops and recreates them.
 */
public abstract class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, int version, SQLiteDatabase.CursorFactory factory, String name) {
        super(context, name, factory, version);
    }

    /**
     * May return null, which makes onCreate and dropTables do nothing.
     */
    public abstract Class<?>[] getModelClasses();

    @Override
    public void onCreate(SQLiteDatabase db) {
        Class<?>[] classes = getModelClasses();
        if (classes == null)
            return;
        for (Class<?> clazz : classes) {
            String sql = getCreateTableSql(clazz);
            // A class without db_table gives null SQL and is skipped.
            if (sql != null)
                db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first, since create table if not exists would otherwise keep the old
        // column layout.
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper fails on a downgrade by default; here a lower version rebuilds the
        // tables instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    private void dropTables(SQLiteDatabase db) {
        Class<?>[] classes = getModelClasses();
        if (classes == null)
            return;
        for (Class<?> clazz : classes) {
            String name = getTableName(clazz);
            if (name != null)
                db.execSQL("drop table if exists " + name);
        }
    }

    /**
     * The db_table name of clazz or of its nearest annotated superclass, null when there is none.
     */
    public static String getTableName(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            db_table table = c.getAnnotation(db_table.class);
            if (table != null)
                return table.name();
        }
        return null;
    }

    /**
     * Every db_column field of clazz and its superclasses, superclass fields first.
     */
    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            // Inserting at index 0 orders the chain from the topmost superclass down.
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                db_column column = f.getAnnotation(db_column.class);
                // A column name already taken by a superclass field is skipped, so no second
                // column is added; within one class the order is whatever getDeclaredFields
                // returns, which Java does not fix.
                if (column != null && !names.contains(column.name())) {
                    f.setAccessible(true);
                    fields.add(f);
                    names.add(column.name());
                }
            }
        }
        return fields;
    }

    /**
     * Integral and boolean types map to INTEGER, float and double to REAL, byte arrays to BLOB,
     * and any other type, such as String, to TEXT.
     */
    static String getColumnType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class)
            return "INTEGER";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class)
            return "REAL";
        if (type == byte[].class)
            return "BLOB";
        return "TEXT";
    }

    public static String getCreateTableSql(Class<?> clazz) {
        String name = getTableName(clazz);
        if (name == null)
            return null;
        StringBuilder sql = new StringBuilder("create table if not exists ").append(name).append(" (");
        List<String> keys = new ArrayList<>();
        boolean first = true;
        for (Field f : getColumnFields(clazz)) {
            String column = f.getAnnotation(db_column.class).name();
            if (!first)
                sql.append(", ");
            first = false;
            sql.append(column).append(' ').append(getColumnType(f.getType()));
            // All db_primarykey fields join one table-level key, so ShowDataCache gets the
            // composite key (func_id, show_id).
            if (f.getAnnotation(db_primarykey.class) != null)
                keys.add(column);
        }
        if (!keys.isEmpty()) {
            sql.append(", primary key (");
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0)
                    sql.append(", ");
                sql.append(keys.get(i));
            }
            sql.append(')');
        }
        // For PhaseID this gives create table if not exists PhaseID (phase_id INTEGER, phase_name
        // TEXT, flag_select INTEGER, flag_publish INTEGER, primary key (phase_id)), with the
        // column order as the fields were found.
        return sql.append(')').toString();
    }
}

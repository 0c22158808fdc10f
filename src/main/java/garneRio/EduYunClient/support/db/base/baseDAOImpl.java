/*
 * A generic table access layer built on reflection. The constructor finds T from the subclass's
 * generic superclass, reads T's table name and column fields through DBHelper, and records which
 * columns are primary keys. Each batch write goes through writeAll, which fills ContentValues with
 * setContentValues and runs one SQLite call per entry inside a single transaction. Reads run a
 * query and build one T per row with newInstance and ClassFromCursor. Key-based writes and get
 * pair getKeyWhere with arguments in the order of primarykeys, and failures are printed and
 * reported as false, 0 or an empty list instead of thrown.
 */
package garneRio.EduYunClient.support.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes objects of T in the table named by T's db_table annotation, mapping each
 * db_column field to its column. Every call opens the helper's database and closes it again.
 * Subclasses may override ClassFromCursor to read a row faster than reflection does.
 */
public abstract class baseDAOImpl<T> {
    /**
     * Source of every database handle used here; each public method opens a fresh one and closes
     * it before returning.
     */
    protected DBHelper dbHelper;
    protected Class<T> clazz;
    protected String tableName;
    /**
     * Column names of the db_primarykey fields, in field order.
     */
    protected List<String> primarykeys = new ArrayList<>();
    /**
     * Every read and write walks this list, and its order sets the order of primarykeys and
     * therefore of the key arguments.
     */
    protected List<Field> fields;

    @SuppressWarnings("unchecked")
    public baseDAOImpl(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        // Walks up from the concrete class until it reaches a parameterized superclass, so a
        // deeper subclass still resolves T. For class A extends B with B extends
        // baseDAOImpl<Photo>, the loop steps once, from B to baseDAOImpl<Photo>.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType) && type instanceof Class && type != Object.class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        // The first type argument is the class that rows are mapped to and built from.
        clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        tableName = DBHelper.getTableName(clazz);
        fields = DBHelper.getColumnFields(clazz);
        for (Field f : fields) {
            // A key is recorded by its db_column name, so where clauses, key arguments and
            // ContentValues all use the same names.
            if (f.getAnnotation(db_primarykey.class) != null)
                primarykeys.add(f.getAnnotation(db_column.class).name());
        }
    }

    protected T newInstance() throws Exception {
        // Works even when the no-argument constructor is not public, but every entity class still
        // needs one, because rows are built through it.
        java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /**
     * Sets every db_column field of data that the cursor holds a column for.
     */
    protected void ClassFromCursor(T data, Cursor c) throws IllegalAccessException {
        for (Field f : fields) {
            // A column absent from the result is skipped, for example one a rawQuery did not
            // select, and that field keeps the value the constructor gave it.
            int index = c.getColumnIndex(f.getAnnotation(db_column.class).name());
            if (index < 0)
                continue;
            // The declared field type picks the cursor getter. A boolean reads an integer where
            // any non-zero value is true, a char takes the first character of the text or '\0' for
            // null or empty text, and every other type is read as text.
            Class<?> type = f.getType();
            if (type == int.class || type == Integer.class) {
                f.set(data, c.getInt(index));
            } else if (type == long.class || type == Long.class) {
                f.set(data, c.getLong(index));
            } else if (type == short.class || type == Short.class) {
                f.set(data, c.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                f.set(data, (byte) c.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                f.set(data, c.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                f.set(data, c.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                f.set(data, c.getDouble(index));
            } else if (type == char.class || type == Character.class) {
                String s = c.getString(index);
                f.set(data, s == null || s.isEmpty() ? '\0' : s.charAt(0));
            } else if (type == byte[].class) {
                f.set(data, c.getBlob(index));
            } else {
                f.set(data, c.getString(index));
            }
        }
    }

    /**
     * Fills values from data: only the named columns, or all columns when columns is null or names
     * only primary key columns (the row is then written whole, found by those keys). The primary
     * key columns are always written.
     */
    protected void setContentValues(T data, ContentValues values, String[] columns) throws IllegalAccessException {
        values.clear();
        // When columns names only key columns, for example {"localId"} for LocalPhotoEntity,
        // nothing but keys would change, so every column is written instead. An empty array passes
        // containsAll too, and it also writes every column.
        if (columns != null && primarykeys.containsAll(java.util.Arrays.asList(columns)))
            columns = null;
        for (Field f : fields) {
            String name = f.getAnnotation(db_column.class).name();
            // Key columns are kept even when they are not named, so an update rewrites them with
            // the same values it finds the row by.
            if (columns != null && !contains(columns, name) && !primarykeys.contains(name))
                continue;
            Object o = f.get(data);
            // The value's runtime class picks the put overload. A boolean is stored as 1 or 0,
            // matching how ClassFromCursor reads it back, and any other object, such as a
            // Character, is stored as its String.valueOf text.
            if (o == null) {
                values.putNull(name);
            } else if (o instanceof Integer) {
                values.put(name, (Integer) o);
            } else if (o instanceof Long) {
                values.put(name, (Long) o);
            } else if (o instanceof Short) {
                values.put(name, (Short) o);
            } else if (o instanceof Byte) {
                values.put(name, (Byte) o);
            } else if (o instanceof Boolean) {
                values.put(name, ((Boolean) o) ? 1 : 0);
            } else if (o instanceof Float) {
                values.put(name, (Float) o);
            } else if (o instanceof Double) {
                values.put(name, (Double) o);
            } else if (o instanceof byte[]) {
                values.put(name, (byte[]) o);
            } else {
                values.put(name, String.valueOf(o));
            }
        }
    }

    /**
     * The numbers of a comma-separated list ("1,2,3"); anything else in it is left out.
     */
    protected static String[] toArgs(CharSequence ids) {
        // For example, " 1, x,-2 ,3.5" gives {"1", "-2"}: each part is trimmed and kept only when
        // it is a whole integer, so the result fits placeholders(result.length).
        java.util.List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String s : ids.toString().split(",")) {
                s = s.trim();
                if (s.matches("-?\\d+"))
                    list.add(s);
            }
        }
        return list.toArray(new String[0]);
    }

    /** "?,?,?" for count values, to bind a list in "in (...)". */
    protected static String placeholders(int count) {
        // For example, a count of 3 gives "?,?,?", and a count of 0 or less gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    private static boolean contains(String[] array, String s) {
        for (String a : array) {
            if (s.equals(a))
                return true;
        }
        return false;
    }

    /**
     * "k1 = ? and k2 = ?" over the primary key columns.
     */
    protected String getKeyWhere() {
        // For example, keys {"classId", "uid"} give "classId = ? and uid = ?".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < primarykeys.size(); i++) {
            if (i > 0)
                sb.append(" and ");
            sb.append(primarykeys.get(i)).append(" = ?");
        }
        return sb.toString();
    }

    protected String[] getKeyArgs(T data) throws IllegalAccessException {
        // Each value goes to its key's index in primarykeys, so it lines up with its placeholder
        // in getKeyWhere whatever order the fields come in. A boolean becomes "1" or "0", the same
        // as the stored value.
        String[] args = new String[primarykeys.size()];
        for (Field f : fields) {
            int i = primarykeys.indexOf(f.getAnnotation(db_column.class).name());
            if (i >= 0) {
                Object o = f.get(data);
                args[i] = o instanceof Boolean ? (((Boolean) o) ? "1" : "0") : String.valueOf(o);
            }
        }
        return args;
    }

    protected void getListFromCursor(List<T> list, Cursor c) throws Exception {
        // Builds one new T per row until the cursor moves past its last row; the caller still owns
        // the cursor and must close it.
        while (c.moveToNext()) {
            T data = newInstance();
            ClassFromCursor(data, c);
            list.add(data);
        }
    }

    private static void close(SQLiteDatabase db, Cursor c) {
        // The cursor is closed before the database it came from, and either may be null when
        // opening failed.
        if (c != null)
            c.close();
        if (db != null)
            db.close();
    }

    // ------------------------------------------------------------------ writes

    private interface Write<T> {
        /**
         * One step inside writeAll's transaction. The same values object is passed to every entry,
         * so each step must refill it, as setContentValues does by clearing it first.
         */
        void write(SQLiteDatabase db, T data, ContentValues values) throws Exception;
    }

    /**
     * Runs write for every entry in one transaction; nothing is kept when one of them throws.
     */
    private boolean writeAll(List<T> datas, Write<T> write) {
        // A null or empty list returns false without opening the database.
        if (datas == null || datas.isEmpty())
            return false;
        SQLiteDatabase db = null;
        boolean ok = false;
        try {
            db = dbHelper.getWritableDatabase();
            // The transaction makes the batch all or nothing. If any entry throws,
            // setTransactionSuccessful is skipped, endTransaction rolls the batch back, and the
            // method returns false.
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                for (T data : datas) {
                    write.write(db, data, values);
                }
                db.setTransactionSuccessful();
                ok = true;
            } finally {
                // The nested finally ends the transaction before the outer finally closes the
                // database, even when a write throws.
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, null);
        }
        return ok;
    }

    private List<T> single(T data) {
        List<T> list = new ArrayList<>();
        // A null entry gives an empty list, which writeAll reports as false.
        if (data != null)
            list.add(data);
        return list;
    }

    public boolean insert(T data) {
        return insert(single(data));
    }

    public boolean insert(List<T> datas) {
        return writeAll(datas, (db, data, values) -> {
            setContentValues(data, values, null);
            // insertOrThrow throws on a constraint conflict, such as a primary key that already
            // exists, and that rolls back the whole list; replace is the call that overwrites.
            db.insertOrThrow(tableName, null, values);
        });
    }

    /**
     * Inserts the row or replaces the one with the same primary key.
     */
    public boolean replace(T data) {
        return replace(single(data));
    }

    public boolean replace(List<T> datas) {
        return writeAll(datas, (db, data, values) -> {
            setContentValues(data, values, null);
            // On a key conflict, SQLite removes the old row and inserts this one in its place.
            db.replace(tableName, null, values);
        });
    }

    public boolean save(T data) {
        // Because save is replace, new keys are inserted and existing keys are overwritten.
        return replace(data);
    }

    public boolean save(List<T> datas) {
        return replace(datas);
    }

    /**
     * Writes the named columns (all when columns is null) of the row with data's primary key.
     */
    public boolean update(T data, String[] columns) {
        return update(single(data), columns);
    }

    public boolean update(T data) {
        return update(data, null);
    }

    public boolean update(List<T> datas, String[] columns) {
        return writeAll(datas, (db, data, values) -> {
            setContentValues(data, values, columns);
            // The where clause and its arguments come from the same entry's key fields. An entry
            // whose key matches no row changes nothing and does not throw.
            db.update(tableName, values, getKeyWhere(), getKeyArgs(data));
        });
    }

    public boolean update(List<T> datas) {
        return update(datas, null);
    }

    /**
     * Deletes the row with data's primary key.
     */
    public boolean delete(T data) {
        return delete(single(data));
    }

    public boolean delete(List<T> datas) {
        // Only the entry's primary key values are used; its other fields are ignored.
        return writeAll(datas, (db, data, values) -> db.delete(tableName, getKeyWhere(), getKeyArgs(data)));
    }

    /**
     * Deletes the rows that match where (values in args), every row when where is null.
     */
    public int delete(String where, String[] args) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Returns the number of rows removed, or 0 when the call throws.
            return db.delete(tableName, where, args);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(db, null);
        }
    }

    public void truncate() {
        // A null where clause removes every row of the table.
        delete(null, null);
    }

    /**
     * Empties the table and writes datas in its place, in one transaction.
     */
    public boolean truncateAndInsert(List<T> datas) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The delete and the writes share one transaction, so if a write throws, the old
                // rows stay in place; a null datas just empties the table.
                db.delete(tableName, null, null);
                if (datas != null) {
                    ContentValues values = new ContentValues();
                    for (T data : datas) {
                        setContentValues(data, values, null);
                        // replace is used rather than insert, so when two entries share a key, the
                        // later one is kept.
                        db.replace(tableName, null, values);
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(db, null);
        }
    }

    /**
     * Runs sql with its values bound from args.
     */
    public boolean execSql(String sql, Object[] args) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (args == null)
                db.execSQL(sql);
            else
                db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(db, null);
        }
    }

    public boolean execSql(String sql) {
        return execSql(sql, null);
    }

    // ------------------------------------------------------------------ reads

    public List<T> find() {
        return find(null, null, null);
    }

    /**
     * Rows matching selection (values in selectionArgs), ordered by orderBy; both may be null.
     */
    public List<T> find(String selection, String[] selectionArgs, String orderBy) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Passing null for the columns selects every column, so ClassFromCursor finds each
            // mapped field.
            c = db.query(tableName, null, selection, selectionArgs, null, null, orderBy);
            getListFromCursor(list, c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, c);
        }
        return list;
    }

    public List<T> find(String selection, String[] selectionArgs) {
        return find(selection, selectionArgs, null);
    }

    /**
     * Rows of a whole select statement with its values bound from args.
     */
    public List<T> rawQuery(String sql, String[] args) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Only the columns the statement selects are filled; the other fields keep their
            // constructor values.
            c = db.rawQuery(sql, args);
            getListFromCursor(list, c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, c);
        }
        return list;
    }

    /**
     * The row whose primary key columns hold keys (in key order), null when there is none.
     */
    public T get(Object... keys) {
        // For example, with primarykeys {"localId"}, get("a1") binds "a1" to "localId = ?". Keys
        // must follow the order of primarykeys, and each one is bound as its String.valueOf text.
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            args[i] = String.valueOf(keys[i]);
        List<T> list = find(getKeyWhere(), args, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public int getCount() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery("select count(*) from " + tableName, null);
            // count(*) yields one row, and its first column holds the total.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(db, c);
        }
    }

    public boolean isTableNull() {
        // A failed count also returns 0, so this is true both for an empty table and when the
        // query throws.
        return getCount() == 0;
    }
}

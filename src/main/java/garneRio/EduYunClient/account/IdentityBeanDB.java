package garneRio.EduYunClient.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;

/**
 * The user's identities kept on the device (one database per uid, table IdentityBean in the list's
 * order), so the app starts with them before the server answers.
 */
public class IdentityBeanDB {
    /** The one thread that reads and writes identities, so they are seen in order. */
    public static final ExecutorService IDENTITY_SEXEC = Executors.newSingleThreadExecutor();

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "eduyunclient_db_identity_";
    private static final String TABLE = DBHelper.getTableName(IdentityBean.class);
    private static final String KEY_WHERE = "school_id = ? and class_id = ? and user_type = ? and uid_child = ?";

    private final IdentityDBHelper dbHelper;
    private final long uid;

    private static class IdentityDBHelper extends DBHelper {
        IdentityDBHelper(Context context, long uid) {
            super(context, DB_VERSION, null, EduYunClientApp.GetMD5(DB_NAME + uid));
        }

        @Override
        public Class<?>[] getModelClasses() {
            return new Class<?>[]{IdentityBean.class};
        }
    }

    public IdentityBeanDB(Context context, long uid) {
        this.uid = uid;
        dbHelper = new IdentityDBHelper(context.getApplicationContext(), uid);
    }

    /** Every stored identity in the order it was saved, with uid set. */
    public List<IdentityBean> find() {
        List<IdentityBean> list = new ArrayList<>();
        List<Field> fields = DBHelper.getColumnFields(IdentityBean.class);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(TABLE, null, null, null, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    IdentityBean bean = new IdentityBean();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getAnnotation(db_column.class).name());
                        if (index < 0 || cursor.isNull(index))
                            continue;
                        Class<?> type = field.getType();
                        if (type == int.class)
                            field.setInt(bean, cursor.getInt(index));
                        else if (type == long.class)
                            field.setLong(bean, cursor.getLong(index));
                        else
                            field.set(bean, cursor.getString(index));
                    }
                    bean.uid = uid;
                    list.add(bean);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return list;
    }

    /** Replaces the stored identities with list. */
    public void replace(List<IdentityBean> list) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(TABLE, null, null);
                for (IdentityBean bean : list)
                    db.insert(TABLE, null, toValues(bean, null));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes only the named columns of the stored identity that equals bean. */
    public void update(IdentityBean bean, String[] columns) {
        try {
            dbHelper.getWritableDatabase().update(TABLE, toValues(bean, columns), KEY_WHERE, keyArgs(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ContentValues toValues(IdentityBean bean, String[] columns) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        List<String> only = columns == null ? null : Arrays.asList(columns);
        for (Field field : DBHelper.getColumnFields(IdentityBean.class)) {
            String name = field.getAnnotation(db_column.class).name();
            if (only != null && !only.contains(name))
                continue;
            Object value = field.get(bean);
            if (value == null)
                values.putNull(name);
            else if (value instanceof Integer)
                values.put(name, (Integer) value);
            else if (value instanceof Long)
                values.put(name, (Long) value);
            else
                values.put(name, value.toString());
        }
        return values;
    }

    private static String[] keyArgs(IdentityBean bean) {
        return new String[]{String.valueOf(bean.school_id), String.valueOf(bean.class_id),
                String.valueOf(bean.user_type), String.valueOf(bean.uid_child)};
    }

    /** Stores the user's identity list on the identity thread. */
    public static void saveIdentity(Context context, final long uid, final List<IdentityBean> list) {
        final Context appContext = context.getApplicationContext();
        IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                IdentityBeanDB db = new IdentityBeanDB(appContext, uid);
                try {
                    db.replace(list);
                } finally {
                    db.dbHelper.close();
                }
            }
        });
    }

    /** Writes the named columns of one identity of the current user on the identity thread. */
    public static void updateIdentityDB(Context context, final IdentityBean bean, final String[] columns) {
        final Context appContext = context.getApplicationContext();
        final long uid = bean.uid != 0 ? bean.uid : BaseData.getInstance(context).uid;
        IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                IdentityBeanDB db = new IdentityBeanDB(appContext, uid);
                try {
                    db.update(bean, columns);
                } finally {
                    db.dbHelper.close();
                }
            }
        });
    }

    /**
     * Asks the server for the user's identities (7/76 with {uid}; the answer is the list, or an
     * object holding it under "identity"), stores them and hands them to the listener; on failure
     * the listener gets null, -1 and the reason.
     */
    public static void getUserIdentity(final Context context, final long uid, final OnNetRequestListListener<IdentityBean> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            new TcpClient(context, 7, Sub_Config.GET_USER_IDENTITY, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    List<IdentityBean> list = null;
                    String error = result.isSuccessed() ? null : result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            String content = result.getContent().trim();
                            JSONArray array = content.startsWith("[") ? new JSONArray(content)
                                    : new JSONObject(content).optJSONArray("identity");
                            if (array != null) {
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    IdentityBean bean = new IdentityBean(array.getJSONObject(i));
                                    bean.uid = uid;
                                    list.add(bean);
                                }
                                saveIdentity(ctx, uid, list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            error = e.getMessage();
                        }
                    }
                    final List<IdentityBean> flist = list;
                    final String ferror = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onNetRequestList(flist, flist == null ? -1 : 0, ferror);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            if (listener != null)
                listener.onNetRequestList(null, -1, e.getMessage());
        }
    }
}

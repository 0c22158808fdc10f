/*
 * Reads one module configuration row from a per-user SQLite database into a ModuleConfigBean. The
 * constructor opens the helper for the given uid. getModuleConfigBean queries the inherited table
 * on the four identity columns and passes the first matching row to ClassFromCursor, which copies
 * the columns into the bean's fields.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ModuleConfigBeanDBImpl extends baseDAOImpl<ModuleConfigBean> {
    public ModuleConfigBeanDBImpl(Context context, long uid) {
        super(new ModuleDBHelper(context, uid));
    }

    /**
     * Cached cursor column indexes. school_id set to -1 marks them as not yet resolved, so they
     * are looked up once and reused for every later cursor, which must therefore have the same
     * column layout.
     */
    private int school_id = -1, class_id, user_type, uid_child, wangke_pic, module_string, big_module_string;

    @Override
    protected void ClassFromCursor(ModuleConfigBean bean, Cursor cursor) {
        if (school_id == -1) {
            school_id = cursor.getColumnIndex("school_id");
            class_id = cursor.getColumnIndex("class_id");
            user_type = cursor.getColumnIndex("user_type");
            uid_child = cursor.getColumnIndex("uid_child");
            wangke_pic = cursor.getColumnIndex("wangke_pic");
            module_string = cursor.getColumnIndex("module_string");
            big_module_string = cursor.getColumnIndex("big_module_string");
        }
        bean.school_id = cursor.getInt(school_id);
        bean.class_id = cursor.getInt(class_id);
        bean.user_type = cursor.getInt(user_type);
        bean.uid_child = cursor.getLong(uid_child);
        bean.wangke_pic = cursor.getString(wangke_pic);
        bean.module_string = cursor.getString(module_string);
        bean.big_module_string=cursor.getString(big_module_string);
    }

    public ModuleConfigBean getModuleConfigBean(IdentityBean identityBean) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The filter string and its placeholder values both come from ModuleDBHelper, so their
            // order stays aligned.
            cursor = db.query(tableName, null, ModuleDBHelper.SELECTION_STRING, ModuleDBHelper.getSelectionArgs(identityBean), null, null, null, null);
            // Only the first matching row is read; when nothing matches, the method returns null.
            if (cursor.moveToNext()) {
                ModuleConfigBean bean = new ModuleConfigBean();
                ClassFromCursor(bean, cursor);
                return bean;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}

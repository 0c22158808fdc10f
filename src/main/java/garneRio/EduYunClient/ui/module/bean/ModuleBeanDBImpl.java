/*
 * Reads and writes ModuleBean rows through the shared DAO base, using a database helper built from
 * the logged-in uid. updateModules replaces all rows of one identity by deleting them and then
 * inserting the given list, and getModules returns that identity's rows. Both filter on the same
 * four identity columns, with arguments from ModuleDBHelper.getSelectionArgs. ClassFromCursor maps
 * one row into a bean and caches column positions in the int fields.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ModuleBeanDBImpl extends baseDAOImpl<ModuleBean> {
    /**
     * These fields hold cursor column indices, not values; -1 here means none have been looked up
     * yet.
     */
    private int school_id = -1;//	学校ID
    private int class_id;//	班级ID
    private int user_type;//	身份类型
    private int uid_child;//	uid
    private int module_id;//	模块ID
    private int status;//	status是正常 status==0停用
    private int module_name;
    private int module_url;//	模块地址
    private int module_index;//	模块编号
    private int module_icon_url;//	模块icon
    private int module_icon_down_url;//	newicon小图
    private int can_be_edit;//	是否可编辑，非0为可编辑，==0为不可编辑
    private int has_new;//	是否有更新，非0为有更新，==0为没有更新
    private int request;
    private int module_type_id;
    private int module_type_name;

    public ModuleBeanDBImpl(Context context, long login_uid) {
        super(new ModuleDBHelper(context, login_uid));
    }

    /**
     * Column positions are resolved from the first cursor seen, then reused for the life of this
     * instance, so every later cursor must have the same column order. getModules selects all
     * columns of the same table, which keeps that true. A column missing from the cursor would
     * give index -1, which is not valid for the getters.
     */
    @Override
    protected void ClassFromCursor(ModuleBean moduleBean, Cursor cursor) {
        if (school_id == -1) {
            school_id = cursor.getColumnIndex("school_id");
            class_id = cursor.getColumnIndex("class_id");
            user_type = cursor.getColumnIndex("user_type");
            uid_child = cursor.getColumnIndex("uid_child");
            module_id = cursor.getColumnIndex("module_id");
            status = cursor.getColumnIndex("status");
            module_name = cursor.getColumnIndex("module_name");
            module_url = cursor.getColumnIndex("module_url");
            module_index = cursor.getColumnIndex("module_index");
            module_icon_url = cursor.getColumnIndex("module_icon_url");
            module_icon_down_url = cursor.getColumnIndex("module_icon_down_url");
            can_be_edit = cursor.getColumnIndex("can_be_edit");
            has_new = cursor.getColumnIndex("has_new");
            request = cursor.getColumnIndex("request");
            module_type_id = cursor.getColumnIndex("module_type_id");
            module_type_name = cursor.getColumnIndex("module_type_name");
        }
        moduleBean.school_id = cursor.getInt(school_id);
        moduleBean.class_id = cursor.getInt(class_id);
        moduleBean.user_type = cursor.getInt(user_type);
        // uid_child is read as a long to match the bean field; only the cached index is an int.
        moduleBean.uid_child = cursor.getLong(uid_child);
        moduleBean.module_id = cursor.getInt(module_id);
        moduleBean.status = cursor.getInt(status);
        moduleBean.module_name = cursor.getString(module_name);
        moduleBean.module_url = cursor.getString(module_url);
        moduleBean.module_index = cursor.getInt(module_index);
        moduleBean.module_icon_url = cursor.getString(module_icon_url);
        moduleBean.module_icon_down_url = cursor.getString(module_icon_down_url);
        moduleBean.can_be_edit = cursor.getInt(can_be_edit);
        moduleBean.has_new = cursor.getInt(has_new);
        moduleBean.request = cursor.getString(request);
        moduleBean.module_type_id = cursor.getInt(module_type_id);
        moduleBean.module_type_name = cursor.getString(module_type_name);
    }


    public void updateModules(IdentityBean identityBean, List<ModuleBean> moduleBeans) {
        // The delete runs first and removes every row of the identity, so the inserted list
        // becomes the identity's full set; any module left out of the list is gone afterwards.
        execSql("delete from " + tableName
                        + " where school_id = ? and class_id = ? and user_type = ? and uid_child = ?"
                , ModuleDBHelper.getSelectionArgs(identityBean));
        insert(moduleBeans);
    }

    public List<ModuleBean> getModules(IdentityBean identityBean) {
        ArrayList<ModuleBean> moduleBeans = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Passing null as the column list selects every column, which ClassFromCursor relies
            // on to find each field.
            cursor = db.query(tableName,
                    null,
                    "school_id = ? and class_id = ? and user_type = ? and uid_child = ?",
                    ModuleDBHelper.getSelectionArgs(identityBean),
                    null,
                    null,
                    null,
                    null);
            getListFromCursor(moduleBeans, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and database are closed in finally, so both are released on success and on
            // failure.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return moduleBeans;
    }
}

/*
 * Configures the module database with its version, the three model classes it manages, and a name
 * built from the host interface's MD5 of a fixed prefix plus the uid, so each uid gets its own
 * database. It also supplies the identity filter that the DAO queries with.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.content.Context;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

class ModuleDBHelper extends DBHelper {
    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "eduyunclient_db_modules_";
    private static final Class<?>[] clazz = {ModuleBean.class, ModuleConfigBean.class,ModuleBigBean.class};
    final static String WHERE_STRING = " where school_id = ? and class_id = ? and user_type = ? and uid_child = ?";
    final static String SELECTION_STRING = "school_id = ? and class_id = ? and user_type = ? and uid_child = ?";

    ModuleDBHelper(Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }

    /**
     * The order matches the four placeholders in both filter strings; for example school 12, class
     * 3, user type 1 and child 0 give {"12","3","1","0"}.
     */
    static String[] getSelectionArgs(IdentityBean identityBean) {
        return new String[]{String.valueOf(identityBean.school_id), String.valueOf(identityBean.class_id), String.valueOf(identityBean.user_type), String.valueOf(identityBean.uid_child)};
    }
}

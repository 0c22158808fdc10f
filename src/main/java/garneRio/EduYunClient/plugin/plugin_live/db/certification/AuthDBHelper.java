/*
 * Defines the per-user certification database. The file name is the fixed prefix plus the uid,
 * passed through the host interface's MD5 call, so each uid gets its own name. The helper gives
 * the base helper schema version 2 and three model classes.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.certification;

import android.content.Context;

import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class AuthDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyunclient_db_certification_";
    private static final int DB_VERSION = 2;
    protected AuthDBHelper( Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME+uid));
    }

    /**
     * The same three classes back AuthDBImpl, EducationDBImpl and RewardDBImpl, which all build
     * this helper.
     */
    private static final Class<?>[] clazz = { TeacherDetailEntity.class, EducationSpResult.class, RewardResult.class };
    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}

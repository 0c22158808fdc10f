/*
 * Provides one shared DAO for WeiXinUserInfoEntity, backed by its own database file,
 * eduyunclient_db_weixin. Its helper lists WeiXinUserInfoEntity as the only model class.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * Stores the WeChat profiles of linked accounts on the device.
 */
public class WeiXinUserInfoEntityDBImpl extends baseDAOImpl<WeiXinUserInfoEntity> {
    private static final String DB_NAME = "eduyunclient_db_weixin";
    private static final int DB_VERSION = 1;
    private static WeiXinUserInfoEntityDBImpl sInstance;

    private static class WeiXinDBHelper extends DBHelper {
        WeiXinDBHelper(Context context) {
            super(context, DB_VERSION, null, DB_NAME);
        }

        @Override
        public Class<?>[] getModelClasses() {
            return new Class<?>[]{WeiXinUserInfoEntity.class};
        }
    }

    private WeiXinUserInfoEntityDBImpl(Context context) {
        // The helper keeps the application context rather than the caller's, since the singleton
        // outlives any activity that first asks for it.
        super(new WeiXinDBHelper(context.getApplicationContext()));
    }

    /**
     * synchronized so that two threads cannot each create an instance. Later calls ignore their
     * context argument.
     */
    public static synchronized WeiXinUserInfoEntityDBImpl getInstance(Context context) {
        if (sInstance == null)
            sInstance = new WeiXinUserInfoEntityDBImpl(context);
        return sInstance;
    }
}

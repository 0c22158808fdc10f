/*
 * Opens a per-user database through DBHelper at schema version 3, named by the MD5 of the prefix
 * plus the uid, and registers AccusationType and HomePageTag as its model tables.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db;

import android.content.Context;

import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class SchoolLiveDBHelper extends DBHelper{
    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "eduyunclient_live_db_";

    /**
     * Returned by getModelClasses; a new table class must be listed here.
     */
    private static final Class<?>[] clazz = {AccusationType.class, HomePageTag.class};

    public SchoolLiveDBHelper(Context context, long uid) {
        // For uid 42 the name hashed is "eduyunclient_live_db_42"; the application context keeps
        // the helper from holding an Activity.
        super(context.getApplicationContext(),DB_VERSION,null, HostImpl.getHostInterface(context).MD5(DB_NAME+uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}

/*
 * Builds a per-account database helper whose name is the host's MD5 of a fixed prefix plus the
 * current uid. It reports the subject and grade entity classes through getModelClasses.
 */
package garneRio.EduYunClient.plugin.plugin_live.db;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

//数据库名按uid区分，每个账号各自一个db
public class LiveDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyun_client_db_live_";//数据库名称前缀
    private static final int DB_VERSION = 1;//数据库版本
    private static final Class<?>[] clazz = {SubjectEntity.class, LearnGradeEntity.class};

    public LiveDBHelper(Context context) {
        // The uid is read once at construction, so a helper keeps the database of the account that
        // was active when it was built; switching accounts needs a new helper.
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + BaseData.getInstance(context).uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}

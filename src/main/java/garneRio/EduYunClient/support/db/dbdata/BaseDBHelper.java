package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataCache;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * The database shared by every account on this phone: people, classes, the children of classes,
 * the init state of each account and the show data.
 */
public class BaseDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyunclient_db_base";
    /**
     * Raise it whenever a class is added to or changed in clazz.
     */
    private static final int DB_VERSION = 2;
    private static final Class<?>[] clazz = new Class[]{PersonData.class, BaseClass.class, ChildClassData.class,
            DataInit.class, ShowDataCache.class, ShowData.class, PhaseID.class, TypeID.class, ShowPublishData.class};

    public BaseDBHelper(Context context) {
        super(context, DB_VERSION, null, DB_NAME);
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}

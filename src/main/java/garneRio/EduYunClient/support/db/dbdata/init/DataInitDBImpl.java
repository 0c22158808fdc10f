package garneRio.EduYunClient.support.db.dbdata.init;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The init state of each account, in the shared database.
 */
public class DataInitDBImpl extends baseDAOImpl<DataInit> {
    public DataInitDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }
}

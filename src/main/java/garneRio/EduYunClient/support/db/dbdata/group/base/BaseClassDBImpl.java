package garneRio.EduYunClient.support.db.dbdata.group.base;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The classes, circles and groups known on this phone, in the shared database.
 */
public class BaseClassDBImpl extends baseDAOImpl<BaseClass> {
    public BaseClassDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }
}

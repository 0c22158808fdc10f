/*
 * Opens CircleData rows through a database helper built for the given uid, so every query and
 * write goes to that account's data.
 */
package garneRio.EduYunClient.support.db.dbdata.group.circle;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The CircleData rows of an account's database.
 */
public class CircleDataDBImpl extends baseDAOImpl<CircleData> {
    public CircleDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

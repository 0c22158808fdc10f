/*
 * Gives t_school rows the base DAO's operations on the account's own database, chosen by uid.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The t_school rows of an account's database.
 */
public class t_schoolDBImpl extends baseDAOImpl<t_school> {
    public t_schoolDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

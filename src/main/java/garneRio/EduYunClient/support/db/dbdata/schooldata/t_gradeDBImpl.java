/*
 * Gives t_grade rows the base DAO's operations on the account's own database, chosen by uid.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The t_grade rows of an account's database.
 */
public class t_gradeDBImpl extends baseDAOImpl<t_grade> {
    public t_gradeDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

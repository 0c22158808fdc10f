package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The members of the classes, circles and groups, in the account's database.
 */
public class MemberDBImpl extends baseDAOImpl<MemberData> {
    public MemberDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The ClassInformationChat rows of an account's database.
 */
public class ClassInformationDBImpl extends baseDAOImpl<ClassInformationChat> {
    public ClassInformationDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

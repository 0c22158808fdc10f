/*
 * Gives a GroupData DAO over the helper made for one uid, so each account's group rows are read
 * and written separately.
 */
package garneRio.EduYunClient.support.db.dbdata.group.group;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The GroupData rows of an account's database.
 */
public class GroupDataDBImpl extends baseDAOImpl<GroupData> {
    public GroupDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

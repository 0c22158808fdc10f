/*
 * Binds the ClassData table to the per-account database helper, so ClassData rows are reached only
 * through a DAO built with an account's uid.
 */
package garneRio.EduYunClient.support.db.dbdata.group.class_;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The ClassData rows of an account's database.
 */
public class ClassDataDBImpl extends baseDAOImpl<ClassData> {
    /**
     * The uid picks the account whose helper, and so whose ClassData rows, this DAO reads and
     * writes.
     */
    public ClassDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}

/*
 * Maps rows of the per-user certification database into RewardResult objects, reading five columns
 * by name. Like the other certification DAOs, getInstance builds a fresh instance and helper on
 * every call.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.certification;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class RewardDBImpl extends baseDAOImpl<RewardResult> {

    private RewardDBImpl(Context context,long uid) {
        super(new AuthDBHelper(context,uid));
    }
    private static RewardDBImpl rewardDB;
    public static RewardDBImpl getInstance(Context context, long uid){
        rewardDB=new RewardDBImpl(context, uid);
        return rewardDB;
    }


    @Override
    protected void ClassFromCursor(RewardResult entity, Cursor cursor) throws IllegalAccessException {
        entity.audit_status=cursor.getInt(cursor.getColumnIndex("audit_status"));
        entity.audit_time=cursor.getString(cursor.getColumnIndex("audit_time"));

        entity.desc=cursor.getString(cursor.getColumnIndex("desc"));
        entity.failure_reason=cursor.getString(cursor.getColumnIndex("failure_reason"));

        entity.pic=cursor.getString(cursor.getColumnIndex("pic"));
    }
}

/*
 * Maps rows of the per-user certification database into EducationSpResult objects, reading six
 * columns by name. getInstance creates a new DAO and a new AuthDBHelper on each call and stores
 * only the latest one in a static field. The field is not read back here.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.certification;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class EducationDBImpl extends baseDAOImpl<EducationSpResult> {

    private EducationDBImpl(Context context,long uid) {
        super(new AuthDBHelper(context,uid));
    }
    private static EducationDBImpl educationDB;
    public static EducationDBImpl getInstance(Context context, long uid){
        educationDB=new EducationDBImpl(context, uid);
        return educationDB;
    }


    @Override
    protected void ClassFromCursor(EducationSpResult entity, Cursor cursor) throws IllegalAccessException {
        entity.begin=cursor.getString(cursor.getColumnIndex("begin"));
        entity.end=cursor.getString(cursor.getColumnIndex("end"));
        entity.desc=cursor.getString(cursor.getColumnIndex("desc"));
        entity.audit_status=cursor.getInt(cursor.getColumnIndex("audit_status"));
        entity.audit_time=cursor.getString(cursor.getColumnIndex("audit_time"));
        entity.failure_reason=cursor.getString(cursor.getColumnIndex("failure_reason"));
    }
}

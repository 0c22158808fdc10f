/*
 * Reads SubjectEntity rows from the database opened by LiveDBHelper. It caches column positions
 * after the first row, as LearnGradeDBImpl does.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.subject;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.plugin.plugin_live.db.LiveDBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class SubjectDBImpl extends baseDAOImpl<SubjectEntity> {


    public SubjectDBImpl(Context context) {
        super(new LiveDBHelper(context));
    }

    /**
     * When subject_id is -1, the indexes have not been looked up yet. Once set, they are reused by
     * this instance for all later cursors, which must keep the same column layout.
     */
    private int subject_id=-1,name,phase_ids;
    @Override
    protected void ClassFromCursor(SubjectEntity entity, Cursor cursor) throws IllegalAccessException {
        if (subject_id==-1){
            subject_id=cursor.getColumnIndex("subject_id");
            name=cursor.getColumnIndex("name");
            phase_ids=cursor.getColumnIndex("phase_ids");
        }
        entity.subject_id=cursor.getInt(subject_id);
        entity.name=cursor.getString(name);
        entity.phase_ids=cursor.getString(phase_ids);
    }
}

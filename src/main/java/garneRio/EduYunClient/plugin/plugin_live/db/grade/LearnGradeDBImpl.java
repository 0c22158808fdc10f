/*
 * Reads LearnGradeEntity rows from the database opened by LiveDBHelper. It looks up column
 * positions once and reuses them for every later row.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.grade;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.plugin.plugin_live.db.LiveDBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class LearnGradeDBImpl extends baseDAOImpl<LearnGradeEntity> {

    public LearnGradeDBImpl(Context context) {
        super(new LiveDBHelper(context));
    }

    /**
     * A value of -1 in id marks the indexes as not yet looked up. After the first row they are
     * fixed for this instance, so every cursor it reads must have id, name and phase_id at the
     * same positions.
     */
    private int id=-1,name,phase_id;
    @Override
    protected void ClassFromCursor(LearnGradeEntity entity, Cursor cursor) throws IllegalAccessException {
        if (id==-1){
            id=cursor.getColumnIndex("id");
            name=cursor.getColumnIndex("name");
            phase_id=cursor.getColumnIndex("phase_id");
        }
        entity.id=cursor.getInt(id);
        entity.name=cursor.getString(name);
        entity.phase_id=cursor.getInt(phase_id);
    }
}

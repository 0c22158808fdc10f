/*
 * Reads and writes AccusationType rows in the current user's live database, with the uid taken
 * from BaseData; each instance opens its own SchoolLiveDBHelper.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.SchoolLiveDBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class AccusationTypeDB extends baseDAOImpl<AccusationType> {

    public AccusationTypeDB(Context context) {
        super(new SchoolLiveDBHelper(context, BaseData.getInstance(context).uid));
    }

    /**
     * Column indexes are looked up on the first row and reused for every later row this instance
     * reads, so any cursor it reads must share that column layout; -1 means not yet looked up.
     */
    private int type_id = -1;
    private int name = -1;
    @Override
    protected void ClassFromCursor(AccusationType accusationType, Cursor cursor) throws IllegalAccessException {
        if(type_id == -1){
            type_id = cursor.getColumnIndex("type_id");
            name = cursor.getColumnIndex("name");
        }
        accusationType.type_id = cursor.getInt(type_id);
        accusationType.name = cursor.getString(name);
    }

}

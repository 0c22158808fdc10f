/*
 * Maps database rows to HomePageTag objects, using a SchoolLiveDBHelper opened for the current
 * user's uid. ClassFromCursor fills one tag's id and name from the cursor's current row.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.SchoolLiveDBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * 表示主页的标签
 * @see HomePageTag
 */
public class HomePageTagDB extends baseDAOImpl<HomePageTag> {

    public HomePageTagDB(Context context) {
        super(new SchoolLiveDBHelper(context, BaseData.getInstance(context).uid));
    }

    private int id = -1;
    private int name = -1;

    @Override
    protected void ClassFromCursor(HomePageTag sc, Cursor cursor) throws IllegalAccessException {
        // Column indexes are looked up on the first row only and reused for every later cursor, so
        // all cursors read here must share the same column layout.
        if (id == -1) {
            id = cursor.getColumnIndex("id");
            name = cursor.getColumnIndex("name");
        }
        sc.id = cursor.getInt(id);
        sc.name = cursor.getString(name);
    }
}

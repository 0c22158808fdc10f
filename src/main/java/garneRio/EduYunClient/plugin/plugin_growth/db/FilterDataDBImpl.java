package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/** The saved growth ranges of the signed-in user. */
public class FilterDataDBImpl extends baseDAOImpl<FilterData> {

    public FilterDataDBImpl(Context context) {
        super(GrowthDBImpl.getHelper(context));
    }
}

package garneRio.EduYunClient.plugin.plugin_timetable.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * Student-timetable search keyword history of one user, kept in that user's own small database.
 */
public class SearchCourseDao extends baseDAOImpl<SearchCourseBean> {
    private static final int DB_VERSION = 1;

    public SearchCourseDao(Context context, long uid) {
        super(new DBHelper(context, DB_VERSION, null, "timetable_search_" + uid) {
            @Override
            public Class<?>[] getModelClasses() {
                return new Class<?>[]{SearchCourseBean.class};
            }
        });
    }
}

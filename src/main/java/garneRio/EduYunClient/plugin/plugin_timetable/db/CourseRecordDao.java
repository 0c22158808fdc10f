package garneRio.EduYunClient.plugin.plugin_timetable.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * Online-course search keyword history of one user, kept in that user's own small database.
 */
public class CourseRecordDao extends baseDAOImpl<CourseRecordBean> {
    private static final int DB_VERSION = 1;

    public CourseRecordDao(Context context, long uid) {
        super(new DBHelper(context, DB_VERSION, null, "course_record_" + uid) {
            @Override
            public Class<?>[] getModelClasses() {
                return new Class<?>[]{CourseRecordBean.class};
            }
        });
    }
}

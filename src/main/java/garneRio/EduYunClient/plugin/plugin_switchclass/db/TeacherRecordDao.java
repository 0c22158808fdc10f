/*
 * Opens a database per user, named switchclass_record_ followed by the uid, whose only model class
 * is TeacherRecordBean. Every read and write comes from baseDAOImpl, so two users never share a
 * search history.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * Teacher-search history of one user, kept in that user's own small database.
 */
public class TeacherRecordDao extends baseDAOImpl<TeacherRecordBean> {
    private static final int DB_VERSION = 1;

    public TeacherRecordDao(Context context, long uid) {
        super(new DBHelper(context, DB_VERSION, null, "switchclass_record_" + uid) {
            @Override
            public Class<?>[] getModelClasses() {
                return new Class<?>[]{TeacherRecordBean.class};
            }
        });
    }
}

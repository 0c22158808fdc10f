package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * Score-line college search history of one user, kept in that user's own small database.
 */
public class FractionallineDao extends baseDAOImpl<FractionallineBean> {
    private static final int DB_VERSION = 1;

    public FractionallineDao(Context context, long uid) {
        super(new DBHelper(context, DB_VERSION, null, "evaluate_fractionalline_record_" + uid) {
            @Override
            public Class<?>[] getModelClasses() {
                return new Class<?>[]{FractionallineBean.class};
            }
        });
    }
}

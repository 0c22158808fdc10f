package garneRio.EduYunClient.support.bean.show;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The stored shows.
 */
public class ShowDataDBImpl extends baseDAOImpl<ShowData> {
    public ShowDataDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * Deletes the shows that are not among keepIds ("1,2,3"), which no stored list names.
     */
    public void deleteInvalidData(String keepIds) {
        String[] args = toArgs(keepIds);
        if (args.length == 0)
            truncate();
        else
            delete("show_id not in (" + placeholders(args.length) + ")", args);
    }
}

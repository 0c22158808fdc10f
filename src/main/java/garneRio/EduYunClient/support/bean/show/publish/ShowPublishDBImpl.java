package garneRio.EduYunClient.support.bean.show.publish;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The shows being published.
 */
public class ShowPublishDBImpl extends baseDAOImpl<ShowPublishData> {
    public ShowPublishDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /** The publish named key, null when there is none. */
    public ShowPublishData getData(String key) {
        List<ShowPublishData> list = find("key = ?", new String[]{key});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The publishes not deleted, newest first. */
    public List<ShowPublishData> getPublishDatas() {
        return find("is_del = 0", null, "create_time desc");
    }
}

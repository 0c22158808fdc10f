package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;

import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * The account's cached cared-for children (one row per uid_child).
 */
public class ChildBeanDBImpl extends baseDAOImpl<ChildBean> {

    public ChildBeanDBImpl(Context context, long uid) {
        super(new DeviceDBHelper(context, uid));
    }
}

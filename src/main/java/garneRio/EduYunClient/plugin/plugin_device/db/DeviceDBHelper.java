package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;

import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Per-account cache of the cared-for children and the wearable devices, as last fetched from the
 * server. The file name is the MD5 of DB_NAME plus the uid.
 */
public class DeviceDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyunclient_device_db_";
    private static final int DB_VERSION = 1;

    public DeviceDBHelper(Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return new Class[]{ChildBean.class, DeviceData.class};
    }
}

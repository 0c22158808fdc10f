package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.util.SparseIntArray;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationChat;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationDBImpl;

/**
 * The information notice state of the classes (1 while new information waits unseen).
 */
public class ClassInformationUtils {

    public static void updateNotifyType(final Context context, final int classId, final int notifyType) {
        if (DBCache.classInfoNotifyType == null)
            DBCache.classInfoNotifyType = new SparseIntArray();
        DBCache.classInfoNotifyType.put(classId, notifyType);
        final long uid = BaseData.getInstance(context).uid;
        final Context app = context.getApplicationContext();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ClassInformationDBImpl(app, uid).replace(new ClassInformationChat(classId, notifyType));
            }
        });
    }
}

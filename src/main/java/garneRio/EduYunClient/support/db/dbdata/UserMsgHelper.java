/*
 * Uses the same per-account naming as UserDBHelper, but for a separate database at version 1 that
 * holds only chat message records. Its name comes from hashing a message-specific prefix plus the
 * uid.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class UserMsgHelper extends DBHelper{
    //数据库名与数据库版本  每个账号一个数据库
    private static final String DB_NAME = "eduyunclient_db_msg";
    private static final int DB_VERSION = 1;
    private static final Class<?>[] clazz = new Class[] { ChatMsgInfo.class };

    public UserMsgHelper(Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME+uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}

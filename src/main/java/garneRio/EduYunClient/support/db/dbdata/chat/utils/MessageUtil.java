package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;

/**
 * The read state of the conversations. DBCache.unreadCount holds the unread count of each: a
 * one-to-one chat under the other person's id, a group chat under "g" and the group's id; a change
 * is told to DBCacheChange listeners as type 12.
 */
public class MessageUtil {

    static String groupKey(String groupId) {
        return "g" + groupId;
    }

    static synchronized void setUnread(String key, int count) {
        if (DBCache.unreadCount == null)
            DBCache.unreadCount = new HashMap<>();
        if (count <= 0)
            DBCache.unreadCount.remove(key);
        else
            DBCache.unreadCount.put(key, count);
        DBCacheChange.dataChange(12);
    }

    /** Marks the one-to-one chat with target read. */
    public static void updateSingleMsgRead(Context context, final String target) {
        markRead(ChatUtils.getMessageListForUser(context, target));
        setUnread(target, 0);
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ChatDBImpl(app, uid).setSingleRead(target, String.valueOf(uid));
            }
        });
    }

    /** Marks a group chat read. */
    public static void updateGroupMsgRead(Context context, final String groupId) {
        markRead(ChatUtils.getMessageGroupListForUser(context, groupId));
        setUnread(groupKey(groupId), 0);
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ChatDBImpl(app, uid).setGroupRead(groupId, String.valueOf(uid));
            }
        });
    }

    private static void markRead(List<ChatMsgInfo> list) {
        if (list == null)
            return;
        for (ChatMsgInfo msg : list)
            msg.msg_unread = 0;
    }

    /**
     * Deletes every stored message of the account and forgets the lists in memory (run it off the
     * main thread).
     */
    public static void clearData(Context context) {
        long uid = BaseData.getInstance(context).uid;
        new ChatDBImpl(context, uid).delete("getterName = ?", new String[]{String.valueOf(uid)});
        ChatUtils.clearOccasionMessage();
    }
}

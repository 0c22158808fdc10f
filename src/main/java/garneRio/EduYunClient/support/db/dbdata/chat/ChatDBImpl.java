package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserMsgHelper;

/**
 * The chat messages of an account, in its message database.
 */
public class ChatDBImpl extends baseDAOImpl<ChatMsgInfo> {

    public ChatDBImpl(Context context, long uid) {
        super(new UserMsgHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(ChatMsgInfo data, Cursor c) throws IllegalAccessException {
        super.ClassFromCursor(data, c);
        data.sendTime = new Date(data.sendTimeLong);
    }

    /** The messages of the one-to-one chat with target, oldest first. */
    public List<ChatMsgInfo> getSingleMessages(String target, String uid) {
        return find("senderName = ? and getterName = ? and (groupName is null or groupName = '')",
                new String[]{target, uid}, "sendTimeLong asc");
    }

    /** The messages of a group chat, oldest first. */
    public List<ChatMsgInfo> getGroupMessages(String groupId, String uid) {
        return find("groupName = ? and getterName = ?", new String[]{groupId, uid}, "sendTimeLong asc");
    }

    /** Every conversation's messages, newest first. */
    public List<ChatMsgInfo> getAll(String uid) {
        return find("getterName = ?", new String[]{uid}, "sendTimeLong desc");
    }

    /** Deletes the one-to-one chat with target. */
    public void deleteInfo(String target, String uid) {
        delete("senderName = ? and getterName = ? and (groupName is null or groupName = '')", new String[]{target, uid});
    }

    /** Deletes one message. */
    public void deleteInfo(ChatMsgInfo info) {
        delete(info);
    }

    /** Deletes a group chat. */
    public void deleteGroupInfo(String groupId, String uid) {
        delete("groupName = ? and getterName = ?", new String[]{groupId, uid});
    }

    /** Marks the one-to-one chat with target read. */
    public void setSingleRead(String target, String uid) {
        setRead("senderName = ? and getterName = ? and (groupName is null or groupName = '')", new String[]{target, uid});
    }

    /** Marks a group chat read. */
    public void setGroupRead(String groupId, String uid) {
        setRead("groupName = ? and getterName = ?", new String[]{groupId, uid});
    }

    private void setRead(String where, String[] args) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("msg_unread", 0);
            db.update(tableName, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}

package garneRio.EduYunClient.support.bean;

import java.io.Serializable;
import java.util.Date;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * One chat message, kept in the account's message database (UserMsgHelper). In a one-to-one chat
 * senderName is the other person's uid (or "t_" and a watch's IMEI) whoever wrote it, and bSelf
 * tells whether this account wrote it; in a group chat groupName is the group's id and senderName
 * the writer. getterName is this account's uid.
 */
@db_table(name = "ChatMsgInfo")
public class ChatMsgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The time the message was made, in ms; it names the message. */
    @db_column(name = "messageId")
    @db_primarykey
    public long messageId;
    @db_column(name = "packetId")
    public String packetId;
    @db_column(name = "senderName")
    public String senderName;
    @db_column(name = "getterName")
    public String getterName;
    /** The group's id; empty in a one-to-one chat. */
    @db_column(name = "groupName")
    public String groupName;
    /** Text, or the address or local path of a picture, voice or video. */
    @db_column(name = "content")
    public String content;
    /** 0 text, 1 picture, 2 voice, 3 share, 4 video, 9 web share, 11 live room. */
    @db_column(name = "messageType")
    public int messageType;
    /** Non-zero for a system notice shown in the middle of the chat. */
    @db_column(name = "isSystem")
    public int isSystem;
    /** 0 new, 1 sending, 2 sent, 3 failed. */
    @db_column(name = "status")
    public int status;
    @db_column(name = "bSelf")
    public boolean bSelf;
    @db_column(name = "sendTimeLong")
    public long sendTimeLong;
    public Date sendTime;
    /** 1 while unread. */
    @db_column(name = "msg_unread")
    public int msg_unread;
    @db_column(name = "file_local")
    public String file_local;
    @db_column(name = "preview")
    public String preview;
    @db_column(name = "pictureUrl")
    public String pictureUrl;
    /** Length of a voice message, in seconds, as text. */
    @db_column(name = "audioLength")
    public String audioLength;
    /** 1 while the voice message plays. */
    @db_column(name = "isAudioPlay")
    public int isAudioPlay;
    /** Where the message came from: 0 a person, 1 and 2 service notices. */
    @db_column(name = "msgResource")
    public int msgResource;
    /** The id of the batch message this one belongs to. */
    @db_column(name = "groupMsgId")
    public long groupMsgId;
    @db_column(name = "shareId")
    public String shareId;
    @db_column(name = "shareTitle")
    public String shareTitle;
    @db_column(name = "shareImg")
    public String shareImg;
    @db_column(name = "albumName")
    public String albumName;

    public ChatMsgInfo() {
        sendTimeLong = System.currentTimeMillis();
        sendTime = new Date(sendTimeLong);
    }
}

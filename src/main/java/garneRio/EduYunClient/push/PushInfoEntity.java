/*
 * Holds the eight fields of a push payload parsed from strings, a receive timestamp used as a
 * local key, and the rule for whether to show a notification. It is Serializable so it can travel
 * in an Intent extra.
 */
package garneRio.EduYunClient.push;

import android.content.Context;

import java.io.Serializable;

public class PushInfoEntity implements Serializable{
    public int msgType;//消息类型
    public int msgID;//消息
    public int schoolID;
    public long uid;//uid（用户id）
    public long uid_child;//uid_child
    public int identityType;//（身份）
    public String originalID;//originalID（根据消息类型，对应的相关内容id）
    public long originalID_l;//当originalID的长整形
    public int originalID_i;//当originalID的整形
    public int classID;//classID
    /**
     * Set from the clock at construction; handlePush compares it with the last handled value, and
     * two entities built in the same millisecond share it.
     */
    private long notificationLocalID;//消息的接收时间，可作为唯一Key

    long getNotificationLocalID() {
        return notificationLocalID;
    }

    public PushInfoEntity(String[] fields){
        // Needs at least eight elements; a non-numeric entry throws NumberFormatException to the
        // caller.
        msgType = Integer.parseInt(fields[0]);//消息类型
        msgID = Integer.parseInt(fields[1]);//消息
        schoolID = Integer.parseInt(fields[2]);
        uid = Long.parseLong(fields[3]);//uid（用户id）
        uid_child = Long.parseLong(fields[4]);//uid_child
        identityType = Integer.parseInt(fields[5]);//（身份）
        originalID = fields[6];//originalID（根据消息类型，对应的相关内容id）
        classID = Integer.parseInt(fields[7]);//classID

        notificationLocalID = System.currentTimeMillis();
        // A non-numeric originalID leaves both numeric forms at 0. A value such as "3000000000"
        // fits a long but not an int, so only originalID_l is set.
        try {
            originalID_l = Long.parseLong(originalID);
            originalID_i = Integer.parseInt(originalID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不是所有消息都需要在通知栏显示的，App运行时部分类型不显示
     */
    boolean isNeedNotificaton(Context context) {
        // Types 1, 7, 28 and 30 are suppressed only while the app is running; every type shows
        // when it is not.
        if (PushUtils.isAppRunning(context)){
            switch (msgType){
                case 1:
                case 7:
                case 28:
                case 30:
                    return false;
            }
        }
        return true;
    }
}

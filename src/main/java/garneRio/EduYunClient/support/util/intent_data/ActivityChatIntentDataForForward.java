/*
 * Serializable holder for a message type, content, local path and a Class reference, carried
 * together.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

public class ActivityChatIntentDataForForward implements Serializable {
    public int messageType;
    public String content;
    public String lacalPath;
    public Class<?> activity;

}

/*
 * Serializable payload that carries one batch message's receivers, text and id to the detail
 * screen.
 */
package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import java.io.Serializable;

public class ActivityBatchChatIntentDetailData implements Serializable
{
    public String getterIds = "";
    public String content = "";
    public long msgId = 0;
}

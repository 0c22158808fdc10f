/*
 * Serializable holder for a single getterIds string that starts empty rather than null.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

public class ActivityBatchChatIntentData implements Serializable {
    public String getterIds = "";
}

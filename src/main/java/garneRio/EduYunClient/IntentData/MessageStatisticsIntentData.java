package garneRio.EduYunClient.IntentData;

import java.io.Serializable;

/**
 * Hands a message's id, class and school to its statistics screens.
 */
public class MessageStatisticsIntentData implements Serializable {
    public long mes_send_id;
    public int class_id;
    public int school_id;
}

/*
 * Serializable holder that pairs school and class ids with a content string.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

/**
 * 批量发送数据
 */

public class ActivityBatchSendingIntentData implements Serializable {
    public int school_id;
    public int class_id;
    public String content;
}

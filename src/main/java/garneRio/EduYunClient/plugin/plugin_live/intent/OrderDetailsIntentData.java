package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * Extra "IntentData" of the order detail page.
 */
public class OrderDetailsIntentData implements Serializable {
    public String order_number;
    public long uid;
}

package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * Extra "IntentData" of the teaching calendar page.
 */
public class TeachingCalendarIntent implements Serializable {
    public int teacher_id;
}

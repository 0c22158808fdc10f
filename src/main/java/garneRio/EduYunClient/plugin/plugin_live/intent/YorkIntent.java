package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * Extra "IntentData" of the one-to-one booking page.
 */
public class YorkIntent implements Serializable {
    public String course_name;
    public int course_id;
    public int teacher_id;
}

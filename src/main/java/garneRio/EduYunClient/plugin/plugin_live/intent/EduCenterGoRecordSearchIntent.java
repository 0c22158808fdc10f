package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * Extra "IntentData" of the teaching-centre search page. record_type: 0 teaching centre,
 * 1 finished courses, 2 publish history; hintType: 0 hint for every kind, 1 course name only.
 */
public class EduCenterGoRecordSearchIntent implements Serializable {
    public int teacher_id;
    public int record_type;
    public int hintType;
}

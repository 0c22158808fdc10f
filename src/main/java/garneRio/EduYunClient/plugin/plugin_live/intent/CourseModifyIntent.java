package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;
import java.util.Date;

/**
 * Extra "IntentData" of the one-to-one reschedule page: the lesson to move and its date.
 */
public class CourseModifyIntent implements Serializable {
    public int old_time_id;
    public Date courseDate;
    public int teacher_id;
    public String course_name;
    public int course_id;
}

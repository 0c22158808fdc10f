/*
 * Serializable bundle of public term, user, school, class and time ids plus a name, with no
 * behaviour of its own.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData;

import java.io.Serializable;

public class StudentTimeTableIntentData implements Serializable {
    public int term_id;
    public long uid;
    public int user_type;
    public int school_id;
    public int class_id;
    public int time_id;
    public String name;
}

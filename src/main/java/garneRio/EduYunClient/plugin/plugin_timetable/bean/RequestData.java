package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import java.io.Serializable;

/**
 * Whose timetable to fetch and which week and term; f_or_b 0 asks for the week before, 2 the week
 * after, 1 the given week.
 */
public class RequestData implements Serializable {
    public long uid;
    public int school_id;
    public int user_type;
    public int class_id;
    public long student_uid;
    public int time_id;
    public int term_id;
    public int f_or_b;
}

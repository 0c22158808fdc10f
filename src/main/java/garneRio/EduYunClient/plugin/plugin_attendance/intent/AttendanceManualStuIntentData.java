package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * Opens one student's manual attendance records: the student, where the student sits, the roll
 * call to preselect and its date ("yyyy-MM-dd").
 */
public class AttendanceManualStuIntentData implements Serializable {
    public int school_id;
    public int class_id;
    public int room_id;
    public long uid_child;
    public int user_type;
    public String student_name;
    public int attTypeId;
    public String dateStr;
}

package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * The manual attendance type picked before choosing a class (target 2) or dorm room (target 3).
 */
public class AttendanceManualSelectIntentData implements Serializable {
    public int mTarget;
    public int mAttendanceId;
    public String mAttendanceName;
    public int is_merge;
}

package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;
import java.util.Date;

/**
 * The manual attendance filter: date, attendance type (id, name, target 2 class / 3 dorm), class
 * or room, the result tab to open, and the user's identity fields.
 */
public class AttendanceManualStatisticsIntentData implements Serializable {
    public Date mDate;
    public int attTypeId;
    public String attTypeName;
    public int target;
    public int class_id;
    public String class_name;
    public int room_id;
    public String room_name;
    public int attendance_result;
    public int user_type;
    public int user_schoolid;
}

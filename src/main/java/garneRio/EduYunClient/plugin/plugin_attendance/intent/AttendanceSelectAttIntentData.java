package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.List;

/**
 * Opens the attendance time-slot picker of one attendance type, with the ids already chosen.
 */
public class AttendanceSelectAttIntentData extends AttendanceBaseIntentData {
    public List<Integer> attIds;

    public AttendanceSelectAttIntentData(int attendanceType) {
        super(attendanceType);
    }
}

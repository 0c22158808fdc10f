package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * Base of the attendance screens' intent payloads: carries the attendance type (1 daily, 2 dorm,
 * 4 and 9 lesson, 5 temperature, 6 to 8 teacher).
 */
public class AttendanceBaseIntentData implements Serializable {
    private final int attendanceType;

    public AttendanceBaseIntentData(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public int getAttendanceType() {
        return attendanceType;
    }
}

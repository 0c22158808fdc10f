package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.Date;

/**
 * Opens the member list of one class (or group) in one attendance state, under the filter it came
 * from.
 */
public class AttendanceMemberIntentData extends AttendanceBaseIntentData {
    /**
     * Grade (or group) id.
     */
    public int id_level1;
    /**
     * Class id.
     */
    public int id_level2;
    /**
     * Attendance result state of the chosen tab.
     */
    public int attendanceState;
    public String groupName;
    public String classids;
    public String att_ids;
    /**
     * Null means today.
     */
    public Date mDate;

    public AttendanceMemberIntentData(AttendanceSelectIntentData select) {
        super(select.getAttendanceType());
        mDate = select.mDate;
    }
}

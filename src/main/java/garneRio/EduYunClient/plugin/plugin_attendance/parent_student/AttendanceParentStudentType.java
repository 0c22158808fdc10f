/*
 * Integer codes for the parent and student attendance kinds: to school 0, to class 1, to dorm 2,
 * manual 3.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student;

public class AttendanceParentStudentType {
    public static final int ATTENDANCE_PS_TO_SCHOOL = 0;
    public static final int ATTENDANCE_PS_TO_CLASS = 1;
    public static final int ATTENDANCE_PS_TO_DORM = 2;
    public static final int ATTENDANCE_PS_MANUAL = 3;//手动考勤
}

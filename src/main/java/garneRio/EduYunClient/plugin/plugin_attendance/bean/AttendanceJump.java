/*
 * Distinct integer constants from 1 to 10, grouped by name into general, teacher and student
 * attendance kinds plus a class-choice entry. Only the first constant carries a comment.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

public class AttendanceJump {
    public final static int ATT_NORMAL = 1;//普通考勤
    public final static int ATT_DORM = 2;
    public final static int ATT_MANUAL = 3;
    public final static int ATT_MOVING = 4;

    public final static int ATT_TEMPERATURE = 5;

    public final static int ATT_TEACHER_NOMAL = 6;
    public final static int ATT_TEACHER_MOVING = 7;
    public final static int ATT_TEACHER_ROUTINE = 8;

    public final static int ATT_STUDENT_NOMAL = 9;
    public final static int CHOSE_CLASS = 10;
}

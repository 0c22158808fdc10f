/*
 * Attendance intent data that keeps the type and a school id, plus an optional teacher uid from
 * the second constructor.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

public class AttendanceAdminIntentData extends AttendanceBaseIntentData {
    public int type;
    public int mSchoolId;

    /**
     * Only ROUTINE and TEACHER_GO_CLASS have initializers, so STUDENT_GO_CLASS is 0. None of the
     * three is final.
     */
    public static int ROUTINE = 1,STUDENT_GO_CLASS, TEACHER_GO_CLASS = 2;
    public int select_type;
    public long teacher_uid;

    public AttendanceAdminIntentData(int type,int mSchoolId){
        super(type);
        // The type is stored here as well as passed to the base class, and getType reads this
        // copy.
        this.type = type;
        this.mSchoolId = mSchoolId;
    }

    public AttendanceAdminIntentData(int type,int mSchoolId,long teacher_uid){
        super(type);
        this.type = type;
        this.mSchoolId = mSchoolId;
        this.teacher_uid=teacher_uid;
    }
    public int getType() {
        return type;
    }

}

/*
 * Carries a student, a date-time value and an optional selected uid, on top of the type kept by
 * the base class. The one-argument constructor leaves the student null and the time 0.
 * setSelectUid returns this, so the call can be chained right after construction.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;

public class AttendacneStuIntentData extends AttendanceBaseIntentData {
    private AttStudentBean mStudent;
    private long mDateTime;
    private long uid_select;

    public AttendacneStuIntentData(int type){
        this(type,null,0);
    }

    public AttendacneStuIntentData(int type,AttStudentBean student,long dateTime){
        super(type);
        mStudent = student;
        mDateTime = dateTime;
    }

    public AttStudentBean getStudent() {
        return mStudent;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public AttendacneStuIntentData setSelectUid(long uid) {
        this.uid_select = uid;
        return this;
    }
    public long getSelectUid(){
        return uid_select;
    }
}

/*
 * Holds the uid and extendId that the calendar view sends as uid_child and class_id with each flag
 * request; extendId defaults to 0.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.calendar;

/**
 * 由于日历控件不知道发出哪个人的请求, 所以在此配置.
 */
public class CalendarUserBean {
    public long uid;
    public int extendId;

    public CalendarUserBean(long uid) {
        this(uid, 0);
    }

    public CalendarUserBean(long uid, int extendId) {
        this.uid = uid;
        this.extendId = extendId;
    }
}

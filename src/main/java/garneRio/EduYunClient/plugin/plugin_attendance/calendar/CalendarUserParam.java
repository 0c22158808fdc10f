/*
 * Holds the uid, extra id and teacher flag that CalendarPanl uses to choose, build and key its
 * attendance requests.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

public class CalendarUserParam {

    public CalendarUserParam(long uid, int extentId) {
        this.uid = uid;
        this.extendId = extentId;
    }

    public CalendarUserParam(long uid) {
        this(uid, 0);
    }

    public long uid;

    public int extendId;

    public boolean teacher = false;
}

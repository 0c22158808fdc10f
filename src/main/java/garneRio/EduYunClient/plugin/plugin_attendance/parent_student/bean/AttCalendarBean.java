/*
 * Holds one calendar day's attendance summary parsed from JSON; the constructor leaves day, month
 * and year unset.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.bean;

import org.json.JSONObject;

public class AttCalendarBean {
    public String attendance_date;
    public int is_abnormal;//0表示正常，1表示异常
    public int day;
    public int month;
    public int year;

    /**
     * Missing keys give an empty date string and an is_abnormal of 0, which means normal.
     */
    public AttCalendarBean(JSONObject json){
        attendance_date = json.optString("attendance_date");
        is_abnormal = json.optInt("is_abnormal");
    }

}

/*
 * Serializable holder of query fields for one grade's attendance; isTemperature starts false, the
 * rest at Java defaults until assigned.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.io.Serializable;

public class AttMoveTeaDailyGradeIntentData implements Serializable {
    public boolean isTemperature = false;
    public int att_id;
    public int teacher_group_id;
    public int grade_id;
    public String grade_name;
    public int school_id;
    public int att_result;
    public String date;
}

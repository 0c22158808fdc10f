/*
 * A row of the fourth, other-items table: besides the base fields it reads six string fields from
 * the same JSON object. Each field has an _e twin that starts equal to it. CSUtils treats the _e
 * copy as the edited value and the plain field as the last committed one.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import org.json.JSONObject;

public class CSDetailOtherTable extends CSDetailTable {

    public String test_time;
    public String second_course;
    public String overtimer;
    public String substitute;
    public String leave;
    public String remark;

    public String test_time_e;
    public String second_course_e;
    public String overtimer_e;
    public String substitute_e;
    public String leave_e;
    public String remark_e;

    public CSDetailOtherTable(JSONObject json, int user_id,int type) {
        super(json, user_id, type);
        test_time = json.optString("test_time");
        second_course = json.optString("second_course");
        overtimer = json.optString("overtimer");
        substitute = json.optString("substitute");
        leave = json.optString("leave");
        remark = json.optString("remark");

        test_time_e = test_time;
        second_course_e = second_course;
        overtimer_e = overtimer;
        substitute_e = substitute;
        leave_e = leave;
        remark_e = remark;
    }
}

/*
 * Parses a whole manual attendance answer in one pass: header fields and totals first, then the
 * student rows, then the grade rows. Each row hands its own object to MAttStudent or MAttGrade.
 * Both lists are filled from whatever arrays are present, whatever result_flag says, so callers
 * choose which list to read by the flag.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * A manual attendance answer (21/27, 21/28): result_flag 1 carries grade and class statistics, 2
 * a plain student list, anything else no data. The lists are never null.
 */
public class ManualAttHomeResult {
    /**
     * Decides which of the two lists the caller reads.
     */
    public int result_flag;
    /**
     * 1 shows the modify button, 2 the remark.
     */
    public int update_flag;
    /**
     * 2 class attendance, 3 dorm attendance.
     */
    public int target;
    public int manual_attendance_id;
    public String manual_attendance_name;
    public String att_name;
    public Date create_time;
    public String creator_name;
    public int should_class_count;
    public int actual_class_count;
    public int should_count;
    public int normal_count;
    public int late_count;
    public int leave_count;
    public int absent_count;
    /**
     * Final and filled only by the constructor; it stays empty when "student_list" is missing.
     */
    public final List<MAttStudent> student_list = new ArrayList<>();
    public final List<MAttGrade> grade_list = new ArrayList<>();

    public ManualAttHomeResult(JSONObject json) {
        result_flag = json.optInt("result_flag");
        update_flag = json.optInt("update_flag");
        target = json.optInt("target");
        manual_attendance_id = json.optInt("manual_attendance_id");
        manual_attendance_name = json.optString("manual_attendance_name");
        // isNull is true for a missing key as well as for a JSON null, so att_name is null in both
        // cases. The other strings fall back to "" through optString.
        att_name = json.isNull("att_name") ? null : json.optString("att_name");
        create_time = StringFormatUtil.getDate(json.optString("create_time"));
        creator_name = json.optString("creator_name");
        should_class_count = json.optInt("should_class_count");
        actual_class_count = json.optInt("actual_class_count");
        should_count = json.optInt("should_count");
        normal_count = json.optInt("normal_count");
        late_count = json.optInt("late_count");
        leave_count = json.optInt("leave_count");
        absent_count = json.optInt("absent_count");
        // Non-object entries are skipped, so the row count can be lower than the array length.
        JSONArray students = json.optJSONArray("student_list");
        if (students != null) {
            for (int i = 0; i < students.length(); i++) {
                JSONObject object = students.optJSONObject(i);
                if (object != null)
                    student_list.add(new MAttStudent(object));
            }
        }
        JSONArray grades = json.optJSONArray("grade_list");
        if (grades != null) {
            for (int i = 0; i < grades.length(); i++) {
                JSONObject object = grades.optJSONObject(i);
                if (object != null)
                    grade_list.add(new MAttGrade(object));
            }
        }
    }
}

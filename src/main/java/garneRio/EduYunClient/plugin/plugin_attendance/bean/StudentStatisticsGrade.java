/*
 * Per-grade count together with its classes, parsed from JSON. Each entry in class_list becomes a
 * StudentStatisticsClass that takes on this grade's name.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentStatisticsGrade  {
    public int grade_id;
    public String grade_name;
    public int count;
    public final List<StudentStatisticsClass> list = new ArrayList<>();
    public StudentStatisticsGrade(JSONObject json) {
        grade_id = json.optInt("grade_id");
        grade_name = json.optString("grade_name");
        count = json.optInt("count");
        // A missing class_list gives an empty list. grade_name must be read before this loop,
        // since each class copies it.
        JSONArray array = json.optJSONArray("class_list");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                StudentStatisticsClass studentStatisticsClass = new StudentStatisticsClass(object);
                studentStatisticsClass.grade_name = grade_name;
                list.add(studentStatisticsClass);
            }
        }
    }
}

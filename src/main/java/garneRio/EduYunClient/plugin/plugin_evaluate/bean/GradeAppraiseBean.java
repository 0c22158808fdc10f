/*
 * Holds one grade of a school together with its classes, parsed from a JSON object whose
 * class_list array becomes ClassAppraiseBean entries. It shows itself by its grade name and is
 * compared by grade id alone.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.ShowNameInterface;

/**
 * 学校拥有的年级班级信息
 */
public class GradeAppraiseBean implements ShowNameInterface {
    public int grade_id;
    public String grade_name;
    public final List<ClassAppraiseBean> class_list = new ArrayList<>();

    public GradeAppraiseBean() {
    }

    public GradeAppraiseBean(JSONObject json) {
        grade_id = json.optInt("grade_id");
        grade_name = json.optString("grade_name");
        JSONArray arr = json.optJSONArray("class_list");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObj = arr.optJSONObject(i);
                class_list.add(new ClassAppraiseBean(jsonObj));
            }
        }
    }

    @Override
    public String getShowName() {
        return grade_name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Only grade_id decides equality, so two beans with grade_id 3 are equal even when their
        // names or class lists differ.
        if (obj instanceof GradeAppraiseBean) return grade_id == ((GradeAppraiseBean) obj).grade_id;
        return false;
    }
}

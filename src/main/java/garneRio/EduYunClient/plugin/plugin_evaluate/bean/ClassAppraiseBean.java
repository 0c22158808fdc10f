/*
 * Holds one class entry (id, name and grade id) for lists that show items by name. Equality
 * compares class_id only, so two entries with class_id 5 are equal even if their names differ, and
 * getShowName returns class_name.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

import garneRio.EduYunClient.bean.ShowNameInterface;

public class ClassAppraiseBean implements ShowNameInterface {
    public int class_id;
    public String class_name;
    public int grade_id;

    public ClassAppraiseBean(){

    }

    ClassAppraiseBean(JSONObject json) {
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        grade_id = json.optInt("grade_id");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ClassAppraiseBean) {
            return this.class_id == ((ClassAppraiseBean) o).class_id;
        }
        return false;
    }

    @Override
    public String getShowName() {
        return class_name;
    }
}

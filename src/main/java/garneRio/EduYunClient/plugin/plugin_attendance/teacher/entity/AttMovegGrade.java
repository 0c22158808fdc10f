package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttMovegGrade {

    public int teacher_group_id;
    public String name;
    public int count;

    public final List<AttMoveTeaDailyGrade> list = new ArrayList<>();

    /**
     * Reads an optional "list" array from the JSON. Each element becomes one grade entry, in array order.
     * The list field is final and is filled only here.
     */
    public AttMovegGrade(JSONObject jsonObject) {
        this.teacher_group_id = jsonObject.optInt("teacher_group_id");
        this.name = jsonObject.optString("name");
        this.count = jsonObject.optInt("count");
        JSONArray jSONArray = jsonObject.optJSONArray("list");
        for(int i=0; jSONArray != null && i<jSONArray.length(); ++i) {
            JSONObject json = jSONArray.optJSONObject(i);
            AttMoveTeaDailyGrade info = new AttMoveTeaDailyGrade(json);
            list.add(info);
        }
    }


    public List<AttMoveTeaDailyGrade> getList(){
        return list;
    }

}

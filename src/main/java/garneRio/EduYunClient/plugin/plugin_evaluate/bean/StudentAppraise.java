/*
 * Holds a student's uid, real name and class id read from a JSON object, with 0 or a default
 * string for any missing key.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentAppraise implements Serializable {
    public long uid;
    public String real_name;
    public int class_id;
    public StudentAppraise(JSONObject obj) {
        uid = obj.optLong("uid");
        real_name = obj.optString("real_name");
        class_id = obj.optInt("class_id");
    }
}

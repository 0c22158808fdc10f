/*
 * Builds one child of a parent from a JSON object; a missing student_uid reads as 0 and a missing
 * name as an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import org.json.JSONObject;

/**
 * A child of the parent ("children_list" of 21/39).
 */
public class AttMoveChild {
    public long student_uid;
    public String name;

    public AttMoveChild() {
    }

    public AttMoveChild(JSONObject json) {
        student_uid = json.optLong("student_uid");
        name = json.optString("name");
    }
}

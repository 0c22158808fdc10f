package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One teacher group a notice can be sent to (21,91): its id and name.
 */
public class TeacherGroupEntity implements Serializable {
    public long id;
    public String name;

    public TeacherGroupEntity() {
    }

    public TeacherGroupEntity(JSONObject object) {
        id = object.optLong("id");
        name = object.optString("name");
    }
}

/*
 * Holds a teacher's profile read from a JSON object: name, images, teaching age, uid and teacher
 * id, applause rate, self introduction and show media.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class TeacherEntity implements Serializable {
    public String real_name;
    public String img;
    public int teaching_age;
    public String img_thumbnail;
    public long uid;
    public int teacher_id;
    public double applause_rate;
    public String self_introduction;//自我介绍
    public String show_video;
    public String show_pic;

    /**
     * Missing keys do not throw. Strings become "", ints and the long become 0, and optDouble
     * gives NaN for a missing applause_rate.
     */
    public TeacherEntity(JSONObject object) {
        real_name = object.optString("real_name");
        img = object.optString("img");
        teaching_age = object.optInt("teaching_age");
        img_thumbnail = object.optString("img_thumbnail");
        uid = object.optLong("uid");
        teacher_id = object.optInt("teacher_id");
        applause_rate = object.optDouble("applause_rate");
        self_introduction = object.optString("self_introduction");
        show_video = object.optString("show_video");
        show_pic = object.optString("show_pic");
    }

    /**
     * Prints only the name, image, uid and thumbnail, leaving out the rest of the profile.
     */
    @Override
    public String toString() {
        return "TeacherEntity{" +
                "real_name='" + real_name + '\'' +
                ", img='" + img + '\'' +
                ", uid=" + uid +
                ", img_thumbnail='" + img_thumbnail + '\'' +
                '}';
    }
}

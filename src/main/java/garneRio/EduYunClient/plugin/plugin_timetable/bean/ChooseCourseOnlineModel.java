package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import org.json.JSONObject;

/**
 * One module of the online course-choice home: its name, icon and web address. A module without
 * an address opens the app's own course list.
 */
public class ChooseCourseOnlineModel {
    public String mod_name;
    public String mod_name_pic;
    public String mod_url;

    public ChooseCourseOnlineModel(String mod_name) {
        this.mod_name = mod_name;
    }

    public ChooseCourseOnlineModel(JSONObject object) {
        mod_name = object.optString("mod_name");
        mod_name_pic = object.optString("mod_name_pic");
        mod_url = object.optString("mod_url");
    }
}

/*
 * Groups lessons of the statistics under one grade or subject heading, parsed from JSON. Each
 * object in its "list" array becomes an AttMoveTeacher, and other entries are skipped.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A grade or subject group of the lesson-attendance statistics (21/38), with its count and its
 * teachers.
 */
public class AttMoveSubject {
    public String name;
    public int count;
    /**
     * Final and filled only by the constructor; stays empty when the JSON has no list array.
     */
    public final List<AttMoveTeacher> list = new ArrayList<>();

    public AttMoveSubject(JSONObject json) {
        name = json.optString("name");
        count = json.optInt("count");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null)
                    list.add(new AttMoveTeacher(object));
            }
        }
    }
}

/*
 * Parses the reply of the multi-class exam request into the three share strings and one
 * ExamTeacherMutiClassEntity per element of list.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The classes that took one exam, with the share text of the whole exam.
 */
public class ExamTeacherMutiInfoEntity {
    public List<ExamTeacherMutiClassEntity> list = new ArrayList<>();
    public String share_title;
    public String share_content;
    public String share_url;

    ExamTeacherMutiInfoEntity(JSONObject object) {
        share_title = object.optString("share_title");
        share_content = object.optString("share_content");
        share_url = object.optString("share_url");
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, and a missing list leaves the
                // list empty.
                if (o != null)
                    list.add(new ExamTeacherMutiClassEntity(o));
            }
        }
    }
}

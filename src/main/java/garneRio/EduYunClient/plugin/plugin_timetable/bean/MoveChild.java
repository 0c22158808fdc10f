/*
 * Parses one child record from JSON and exposes it to the children radio list. It supplies the
 * thumbnail as the row image and treats two children with the same student_uid as equal.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter.ChildrenRadiobuttonChild;

/**
 * Serializable so children can travel with the Serializable result beans that hold them.
 */
public class MoveChild implements ChildrenRadiobuttonChild, Serializable {
    public long student_uid;
    public String name;
    public String img;
    public String img_thumbnail;

    public MoveChild(JSONObject object) {
        student_uid = object.optLong("student_uid");
        // isNull is true for missing keys too, so absent or JSON-null text stays null instead of
        // becoming text.
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }
    }

    @Override
    public long getChildUid() {
        return student_uid;
    }

    @Override
    public String getChildImg() {
        // Returns the thumbnail, not the full img, as the row picture.
        return img_thumbnail;
    }

    @Override
    public String getChildName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof MoveChild) {
            MoveChild child = ((MoveChild) obj);
            // Equality uses student_uid alone, so name or image changes do not break a match.
            return student_uid == child.student_uid;
        }
        return false;
    }
}

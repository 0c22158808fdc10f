/*
 * Holds one class's read tally, parsed once from a JSON object; the id, name and remark are fixed
 * at construction, while count, read and noread stay public and writable.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One class of the parents' read statistics: its id, name, and a remark with its counts.
 */
public class StatisticsParentItemsBean implements Serializable {
    private final int class_id;
    private final String class_name;
    private final String remark;
    public int count;
    public int read;
    public int noread;

    /**
     * Missing keys fall back to the org.json defaults: 0 for the id and the three counts, and an
     * empty string for the name and the remark.
     */
    public StatisticsParentItemsBean(JSONObject object) {
        class_id = object.optInt("class_id");
        class_name = object.optString("class_name");
        remark = object.optString("remark");
        count = object.optInt("count");
        read = object.optInt("read");
        noread = object.optInt("noread");
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getRemark() {
        return remark;
    }
}

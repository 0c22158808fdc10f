/*
 * Parses one grade from JSON, turning each object in its "list" array into a
 * StatisticsParentItemsBean. The expandable adapter shows grade_name as the group row and getList
 * as its class rows.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One grade of the parents' read statistics with its classes.
 */
public class StatisticsParentBean implements Serializable {
    public String grade_name;
    /**
     * Never null; it stays empty when "list" is missing. getList returns this same list rather
     * than a copy.
     */
    private final ArrayList<StatisticsParentItemsBean> list = new ArrayList<>();

    public StatisticsParentBean(JSONObject object) {
        grade_name = object.optString("grade_name");
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null)
                    list.add(new StatisticsParentItemsBean(o));
            }
        }
    }

    public List<StatisticsParentItemsBean> getList() {
        return list;
    }
}

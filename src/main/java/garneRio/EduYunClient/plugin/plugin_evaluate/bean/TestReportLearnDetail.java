package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

/**
 * The study-ability report's four analyses: learning method, habit, enterprising spirit and
 * memory.
 */
public class TestReportLearnDetail {
    public String learn_way;
    public String learn_habit;
    public String learn_keep;
    public String learn_mem;

    public TestReportLearnDetail(JSONObject json) {
        learn_way = json.optString("learn_way");
        learn_habit = json.optString("learn_habit");
        learn_keep = json.optString("learn_keep");
        learn_mem = json.optString("learn_mem");
    }
}

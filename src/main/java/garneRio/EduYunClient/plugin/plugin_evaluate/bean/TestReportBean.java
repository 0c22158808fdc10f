package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

/**
 * One past test report: its id, when it was made, and the address of its full report.
 */
public class TestReportBean {
    public int id;
    public String time;
    public String request;

    public TestReportBean(JSONObject json) {
        id = json.optInt("id");
        time = json.optString("time");
        request = json.optString("request");
    }
}

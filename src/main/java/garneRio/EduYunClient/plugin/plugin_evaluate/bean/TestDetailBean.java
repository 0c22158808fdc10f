package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One test question with up to four options; answer is the chosen option 'a' to 'd', or 0 while
 * unanswered. C and D are empty for questions with fewer options.
 */
public class TestDetailBean implements Serializable {
    public int id;
    public int num;
    public String content;
    public String A;
    public String B;
    public String C;
    public String D;
    public char answer;

    public TestDetailBean(JSONObject json) {
        id = json.optInt("id");
        num = json.optInt("num");
        content = json.optString("content");
        A = json.optString("A");
        B = json.optString("B");
        C = json.optString("C");
        D = json.optString("D");
    }
}

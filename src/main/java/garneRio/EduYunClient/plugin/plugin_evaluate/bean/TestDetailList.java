package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A test in progress, handed from one question page to the next: its type, the questions, the
 * index of the current one, and after submitting the report id and the report's address.
 */
public class TestDetailList implements Serializable {
    public int testType;
    public final ArrayList<TestDetailBean> testDetailBeans = new ArrayList<>();
    public int answerIndex;
    public int reportId;
    public String request;

    /**
     * The answers in question order, one {id, num, answer} each; an unanswered question sends "".
     */
    public JSONArray getAnswerArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (TestDetailBean bean : testDetailBeans) {
            JSONObject json = new JSONObject();
            json.put("id", bean.id);
            json.put("num", bean.num);
            json.put("answer", bean.answer == 0 ? "" : String.valueOf(bean.answer));
            array.put(json);
        }
        return array;
    }
}

/*
 * Serializes a teacher's scores and comments for one student's report into JSON and sends it on
 * channel 29, then reports the outcome through an OnNetRequestListener. The bean's fields map
 * one-to-one onto keys of the same names, and each score becomes an object in kpiscore_list. The
 * reply is judged by res: a positive value is success.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A teacher's scoring of one student's report: the KPI scores, the teacher's comment and the
 * student's honours, sent as SUB_TEACHER_APPRAISE_COMMIT.
 */
public class TeacherAppraiseCommitBean implements Serializable {
    public long stu_uid;
    public long login_uid;
    public int user_type;
    public int report_id;
    public long all_id;
    public String teacher_appraise_context;
    public String student_honors_context;
    /**
     * May be null; commitAppraise then sends an empty array.
     */
    public List<StudentKpiScore> kpiscore_list;

    /**
     * One score: kpi_child_id is 0 for a top-level KPI.
     */
    public class StudentKpiScore implements Serializable {
        public int kpi_id;
        public int kpi_child_id;
        public String kpi_score;
        public String course_name;
    }

    /**
     * A positive res gives (the server's reason, null); otherwise (null, the reason or the
     * content), so a non-empty second value means failure.
     */
    public static void commitAppraise(Context context, TeacherAppraiseCommitBean bean, final OnNetRequestListener<String> listener) {
        // Building and sending share one try, so if building the JSON throws, nothing is sent and
        // the listener is never called.
        JSONObject json = new JSONObject();
        try {
            json.put("stu_uid", bean.stu_uid);
            json.put("login_uid", bean.login_uid);
            json.put("user_type", bean.user_type);
            json.put("report_id", bean.report_id);
            json.put("all_id", bean.all_id);
            json.put("teacher_appraise_context", bean.teacher_appraise_context);
            json.put("student_honors_context", bean.student_honors_context);
            JSONArray array = new JSONArray();
            if (bean.kpiscore_list != null) {
                for (StudentKpiScore score : bean.kpiscore_list) {
                    JSONObject item = new JSONObject();
                    item.put("kpi_id", score.kpi_id);
                    item.put("kpi_child_id", score.kpi_child_id);
                    item.put("kpi_score", score.kpi_score);
                    item.put("course_name", score.course_name);
                    array.put(item);
                }
            }
            // The key is always present, even with no scores.
            json.put("kpiscore_list", array);
            new TcpClient(context, 29, Sub_Evaluation.SUB_TEACHER_APPRAISE_COMMIT, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // With a null listener the request is still sent; only the reply is dropped.
                    if (listener == null)
                        return;
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // Example: {"res":1,"reason":"ok"} gives ("ok", null);
                            // {"res":0,"reason":""} gives (null, the whole reply text), since an
                            // empty reason falls back to the content.
                            if (obj.optLong("res") > 0)
                                listener.onRequest(obj.optString("reason"), null);
                            else
                                listener.onRequest(null, obj.optString("reason").isEmpty() ? result.getContent() : obj.optString("reason"));
                        } catch (JSONException e) {
                            // A reply that is not JSON is passed back whole as the failure
                            // message.
                            listener.onRequest(null, result.getContent());
                        }
                    } else {
                        // Transport failure: the content is the failure text.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

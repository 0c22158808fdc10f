/*
 * Fetches and parses the summary of one exam, keyed only by the exam id.
 * getExamTeacherStatisticsList sends the id and, on success, builds this entity from the reply's
 * top-level fields and hands it to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Summary of one exam (21,53): head counts, scores and rates as the server words them, whether
 * several classes took it, the address of the score chart and the share text.
 */
public class ExamTeacherStatisticsEntity {
    public String exam_name;
    public String class_name;
    /**
     * Counts, scores and rates are all kept as strings through optString. A numeric value such as
     * 42 becomes "42" and a missing one becomes an empty string, so callers that need numbers must
     * parse them.
     */
    public String should_count;
    public String actual_count;
    public String abcent_count;
    public String full_credit_count;
    public String zero_count;
    public String max_score;
    public String min_score;
    public String average_score;
    public String pass_count;
    public String pass_rate;
    public String failed_count;
    public String failed_rate;
    /**
     * The only field read as an int; it is 0 when absent.
     */
    public int has_muti_class;
    public String request;
    public String share_title;
    public String share_content;
    public String share_url;

    /**
     * Private, so entities come only from the reply in getExamTeacherStatisticsList.
     */
    private ExamTeacherStatisticsEntity(JSONObject object) {
        exam_name = object.optString("exam_name");
        class_name = object.optString("class_name");
        should_count = object.optString("should_count");
        actual_count = object.optString("actual_count");
        abcent_count = object.optString("abcent_count");
        full_credit_count = object.optString("full_credit_count");
        zero_count = object.optString("zero_count");
        max_score = object.optString("max_score");
        min_score = object.optString("min_score");
        average_score = object.optString("average_score");
        pass_count = object.optString("pass_count");
        pass_rate = object.optString("pass_rate");
        failed_count = object.optString("failed_count");
        failed_rate = object.optString("failed_rate");
        has_muti_class = object.optInt("has_muti_class");
        request = object.optString("request");
        share_title = object.optString("share_title");
        share_content = object.optString("share_content");
        share_url = object.optString("share_url");
    }

    /**
     * The listener gets the entity and a null message, or null and the error.
     */
    public static void getExamTeacherStatisticsList(Context context, int exam_id, final OnNetRequestListener<ExamTeacherStatisticsEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", exam_id);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_TEACHER_STATISTICS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // A reply that is not valid JSON gives null and the local parse-error
                            // string instead.
                            listener.onRequest(new ExamTeacherStatisticsEntity(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, only the stack trace is printed and the listener is
            // not called.
            e.printStackTrace();
        }
    }
}

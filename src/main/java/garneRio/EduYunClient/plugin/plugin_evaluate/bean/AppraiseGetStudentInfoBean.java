/*
 * Fetches the appraisal report's students grouped by grade and class and parses them into
 * StudentCollection entries. getAppraiseGetStudent sends its filter arguments with the
 * SUB_STUDENT_APPRAISE_DETAIL_LIST command. On success the reply body goes through the private
 * constructor and the bean reaches the listener with a null error; otherwise the listener gets
 * null and the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 评价报告-学生集合
 */
public class AppraiseGetStudentInfoBean implements Serializable {
    /**
     * Final and created up front, so it is empty rather than null when the reply has no
     * student_list.
     */
    public final List<StudentCollection> student_list = new ArrayList<>();

    private AppraiseGetStudentInfoBean(JSONObject json) {
        JSONArray json_student_list = json.optJSONArray("student_list");
        // The null check sits in the loop condition, so a missing array simply runs zero
        // iterations. The same pattern is used inside StudentCollection.
        for (int i=0;json_student_list!=null&&i<json_student_list.length();i++){
            student_list.add(new StudentCollection(json_student_list.optJSONObject(i)));
        }
    }

    /**
     * uid is sent under the key login_uid. A JSONException while building the request skips
     * start(), and one while parsing the reply is only printed, so in both cases the listener is
     * never called.
     */
    public static void getAppraiseGetStudent(final Context context, int grade_id, int class_id, int is_appraise, int report_type, int school_id, long uid, final OnNetRequestListener<AppraiseGetStudentInfoBean> onNetRequestListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("grade_id", grade_id);
            json.put("class_id", class_id);
            json.put("is_appraise", is_appraise);
            json.put("report_type", report_type);//1-学期报告数据集合 2-健康报告数据集合
            json.put("school_id", school_id);
            json.put("login_uid", uid);
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_DETAIL_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            AppraiseGetStudentInfoBean bean=new AppraiseGetStudentInfoBean(json);
                            onNetRequestListener.onRequest(bean,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onNetRequestListener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One group of students: grade_class_name labels it, and count is stored as sent rather than
     * derived from the size of student_list.
     */
    public static class StudentCollection implements Serializable{
        public String grade_class_name;
        public int count;
        public List<StudentAppraise> student_list;

        StudentCollection(JSONObject json){
            grade_class_name=json.optString("grade_class_name");
            count=json.optInt("count");
            student_list=new ArrayList<>();
            JSONArray json_student_list=json.optJSONArray("student_list");
            for (int i=0;json_student_list!=null&&i<json_student_list.length();i++){
                student_list.add(new StudentAppraise(json_student_list.optJSONObject(i)));
            }
        }
    }
}

/*
 * Loads the grade and class list and the report type list for the student appraisal screen.
 * getApprais sends login_uid and a report type with the SUB_STUDENT_APPRAISE_LIST command, then
 * parses a successful reply into two final lists through the private constructor. Failures reach
 * the listener as null plus the reply content. AppraiseType pairs an int value with a display name
 * for ShowNameInterface consumers.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.ShowNameInterface;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 学生评价页面相关bean
 */
public class AppraiseStudentBean {
    public final List<GradeAppraiseBean> grade_list = new ArrayList<>();//年级班级列表
    public final List<AppraiseType> enum_list = new ArrayList<>();//报告类型列表

    /**
     * Both lists start empty and are only appended to, so a missing grade_list or enum_list array
     * leaves an empty list.
     */
    private AppraiseStudentBean(JSONObject json) {
        JSONArray json_grade_list = json.optJSONArray("grade_list");
        for (int i = 0; json_grade_list != null && i < json_grade_list.length(); i++) {
            grade_list.add(new GradeAppraiseBean(json_grade_list.optJSONObject(i)));
        }
        JSONArray json_enum_list = json.optJSONArray("enum_list");
        for (int i = 0; json_enum_list != null && i < json_enum_list.length(); i++) {
            enum_list.add(new AppraiseType(json_enum_list.optJSONObject(i)));
        }
    }

    /**
     * is_grade is sent under the key report_type, not under its own name. A parse error in the
     * reply is printed and the listener is not called.
     */
    public static void getApprais(final Context context, long login_uid, int is_grade,final OnNetRequestListener<AppraiseStudentBean> onNetRequestListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("login_uid", login_uid);
            json.put("report_type", is_grade);
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            AppraiseStudentBean bean=new AppraiseStudentBean(json);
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
     * Identity is type_value alone. Two types with type_value 2 are equal even if their type_name
     * differs, which is what List.indexOf and contains rely on when matching one.
     */
    public static class AppraiseType implements ShowNameInterface {
        public int type_value;
        public String type_name;

        AppraiseType(JSONObject json) {
            type_value = json.optInt("type_value");
            type_name = json.optString("type_name");
        }

        /**
         * Leaves type_value 0 and type_name null until the caller assigns them.
         */
        public AppraiseType(){

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof AppraiseType) {
                return this.type_value == ((AppraiseType) o).type_value;
            }
            return false;
        }

        /**
         * Returns type_name as it stands. That is an empty string when the JSON lacked the key,
         * and null for an instance from the no-arg constructor.
         */
        @Override
        public String getShowName() {
            return type_name;
        }
    }
}

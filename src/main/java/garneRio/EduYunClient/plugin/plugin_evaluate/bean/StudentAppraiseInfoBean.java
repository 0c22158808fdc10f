/*
 * Searches students by a key and returns the matches as StudentAppraiseInfoBean objects, each
 * holding a student's uid, name, class id and report id. queryStudent sends the key, operation
 * type, login uid and user type under command 29 with SUB_TEACHER_SEARCH_SUTDENT_BY_NAME. On
 * success it builds one bean per entry of query_list and passes the list to an
 * OnNetRequestListener.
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

public class StudentAppraiseInfoBean implements Serializable {
    public long stu_uid;
    public String stu_name;
    public int class_id;
    public int report_id;
    public StudentAppraiseInfoBean(JSONObject object) {
        stu_uid = object.optLong("stu_uid");
        stu_name = object.optString("stu_name");
        class_id = object.optInt("class_id");
        report_id = object.optInt("report_id");
    }

    /**
     * On success the listener gets a non-null list, which is empty when query_list is missing,
     * together with a null message. On failure it gets null and the reply content. A JSONException
     * is only printed, and then no callback happens.
     */
    public static void queryStudent(Context context, String student_key, int operation_type, long login_uid, long user_type, final OnNetRequestListener<List<StudentAppraiseInfoBean>> onraseNetRequestListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("student_key",student_key);
            json.put("operation_type",operation_type);
            json.put("login_uid",login_uid);
            json.put("user_type",user_type);
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_TEACHER_SEARCH_SUTDENT_BY_NAME, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            List<StudentAppraiseInfoBean> list = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("query_list");
                            if (array != null) {
                                // array.length() is read again on every pass. The array is not
                                // changed inside the loop, so the bound stays fixed and the
                                // entries keep their reply order.
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(new StudentAppraiseInfoBean(array.optJSONObject(i)));
                                }
                            }
                            onraseNetRequestListener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onraseNetRequestListener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fetches the current user's self-appraisal entries for one type and parses them into a
 * StudentAppraiseSelfQueryResult, which holds a StudentAppraiseSelfInfo list and an SDEnum type
 * list. getStudentAppraiseSelfQueryResult takes uid, user type and class id from BaseData's stored
 * identity rather than from the caller. It adds type_id and sends the body under command 29 with
 * SUB_STUDENT_APPRAISE_SELF_QUERY. The parsed result is then passed to an OnResultListener.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class StudentAppraiseSelfQueryResult implements Serializable {
    //----------------------- 后端数据 ----------------------------//
    public String type_name;
    public List<StudentAppraiseSelfInfo> stuappraiseinfo_list = new ArrayList<>();
    public List<SDEnum> type_list = new ArrayList<>();

    /**
     * Reads no res or reason keys, unlike the other reply beans here. Each absent array leaves its
     * list empty, and entries keep their reply order.
     */
    public StudentAppraiseSelfQueryResult(JSONObject obj) {
        type_name = obj.optString("type_name");
        JSONArray array = obj.optJSONArray("stuappraiseinfo_list");
        if (array != null) {
            int outsize = array.length();
            for (int i = 0; i < outsize; i++) {
                JSONObject json = array.optJSONObject(i);
                StudentAppraiseSelfInfo info = new StudentAppraiseSelfInfo(json);
                stuappraiseinfo_list.add(info);
            }
        }
        array = obj.optJSONArray("type_list");
        if (array != null) {
            int outsize = array.length();
            for (int i = 0; i < outsize; i++) {
                JSONObject json = array.optJSONObject(i);
                SDEnum info = new SDEnum(json);
                type_list.add(info);
            }
        }
    }


    /**
     * BaseData.getInstance(context) is looked up three times, so all three values come from
     * whatever identity it holds when this runs; the caller chooses only type_id. On success the
     * listener gets the parsed result and also the raw reply content as its second argument. On
     * failure it gets null and the content. A JSONException is only printed, and no callback
     * follows it.
     */
    public static void getStudentAppraiseSelfQueryResult(Context context, int type_id, final OnResultListener<StudentAppraiseSelfQueryResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
            json.put("class_id", BaseData.getInstance(context).getIdentity().class_id);
            json.put("type_id", type_id);
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_QUERY, json.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            StudentAppraiseSelfQueryResult evaluateGaoitem = new StudentAppraiseSelfQueryResult(jsonObject);
                            onResultListener.onResult(evaluateGaoitem, result.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each entry keeps a reference to the
     * StudentAppraiseSelfQueryResult being built and is serialized along with it.
     */
    public class StudentAppraiseSelfInfo implements Serializable {
        public long child_uid;
        public String child_name;
        public int report_id;
        public String term_name;
        public String student_appraise_self_context;

        /**
         * child_uid and report_id default to 0 when missing; for example, a reply entry without
         * report_id yields report_id == 0.
         */
        public StudentAppraiseSelfInfo(JSONObject obj) {
            child_uid = obj.optLong("child_uid");
            child_name = obj.optString("child_name");
            report_id = obj.optInt("report_id");
            term_name = obj.optString("term_name");
            student_appraise_self_context = obj.optString("student_appraise_self_context");
        }
    }
}

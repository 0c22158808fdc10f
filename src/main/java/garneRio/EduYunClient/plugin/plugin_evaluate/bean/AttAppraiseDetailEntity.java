/*
 * Fetches and parses one student's attendance appraisal detail for a date range.
 * getAttAppraiseDetails combines the passed user type, student and begin/end strings with the uid,
 * class_id and school_id of the current identity from BaseData. It sends them with the
 * SUB_ATT_APPRAISE_DETAIL command and parses a successful reply through the private constructor.
 * The result carries per-course attendance rows, a student list and six daily and room counters.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 考勤评价--详情页
 */
public class AttAppraiseDetailEntity {
    /**
     * res and reason are copied from the reply body but not checked here, so a reply whose res
     * signals a problem still reaches the listener as a bean.
     */
    public long res;
    public String reason;
    public long stu_uid;
    public String stu_name;
    public String begin;
    public String end;
    public List<AttAppraiseCourse> course_list;
    public List<StudentInfo> stu_list;//左侧学生列表
    public int daily_late;
    public int daily_early;
    public int daily_leave;
    public int room_late;
    public int room_early;
    public int room_leave;

    /**
     * reason, begin and end are assigned only when the key is present and not JSON null, so
     * otherwise they stay null instead of taking optString's fallback. Other strings such as
     * stu_name become an empty string when missing.
     */
    private AttAppraiseDetailEntity(JSONObject json) {
        res = json.optInt("res");
        if (!json.isNull("reason")) {
            reason = json.optString("reason");
        }
        stu_uid = json.optLong("stu_uid");
        stu_name = json.optString("stu_name");
        if (!json.isNull("begin")) {
            begin = json.optString("begin");
        }
        if (!json.isNull("end")) {
            end = json.optString("end");
        }
        // course_list and stu_list are always created, so callers can iterate them without a null
        // check even when the arrays are absent.
        JSONArray json_course_list = json.optJSONArray("course_list");
        course_list = new ArrayList<>();
        if (json_course_list != null) {
            for (int i = 0; i < json_course_list.length(); i++) {
                course_list.add(new AttAppraiseCourse(json_course_list.optJSONObject(i)));
            }
        }
        JSONArray json_stu_list = json.optJSONArray("stu_list");
        stu_list = new ArrayList<>();
        if (json_stu_list != null) {
            for (int i = 0; i < json_stu_list.length(); i++) {
                stu_list.add(new StudentInfo(json_stu_list.optJSONObject(i)));
            }
        }
        // Each counter is 0 when its key is missing, so a real 0 cannot be told apart from an
        // absent value.
        daily_late = json.optInt("daily_late");
        daily_early = json.optInt("daily_early");
        daily_leave = json.optInt("daily_leave");
        room_late = json.optInt("room_late");
        room_early = json.optInt("room_early");
        room_leave = json.optInt("room_leave");
    }

    /**
     * activity serves both as the TcpClient context and for the BaseData lookup, and begin and end
     * are sent exactly as given. A JSONException while building the request or parsing the reply
     * is printed, and the listener is not called.
     */
    public static void getAttAppraiseDetails(Activity activity, int user_type, long stu_uid, String begin, String end, final OnNetRequestListener<AttAppraiseDetailEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", user_type);
            json.put("class_id", BaseData.getInstance(activity).getIdentity().class_id);
            json.put("school_id", BaseData.getInstance(activity).getIdentity().school_id);
            json.put("stu_uid", stu_uid);
            json.put("begin", begin);
            json.put("end", end);
            TcpClient client = new TcpClient(activity, 29, Sub_Evaluation.SUB_ATT_APPRAISE_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            AttAppraiseDetailEntity bean = new AttAppraiseDetailEntity(json);
                            listener.onRequest(bean, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One course row. have_done, all, late and leave are counts, each 0 if missing, and
     * course_enum is an int code kept alongside the textual course_type.
     */
    public static class AttAppraiseCourse {
        public String name;
        public String course_type;
        public int course_enum;
        public int have_done;
        public int all;
        public int late;
        public int leave;

        AttAppraiseCourse(JSONObject json) {
            name = json.optString("name");
            course_type = json.optString("course_type");
            course_enum = json.optInt("course_enum");
            have_done = json.optInt("have_done");
            all = json.optInt("all");
            late = json.optInt("late");
            leave = json.optInt("leave");
        }
    }
}

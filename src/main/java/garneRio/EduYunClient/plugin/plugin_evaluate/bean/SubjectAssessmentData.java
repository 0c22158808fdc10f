/*
 * Fetches a student's knowledge-point mastery report for one subject and grade and parses the
 * reply into a SubjectAssessmentData. The result holds per-subject AcknowledgeMasterStatus
 * entries, each with AcknowledgeMaster points, plus subject, grade and student lists and two
 * analysis texts. getData builds the request body from the stored identity and a KnowLlegeBean,
 * sends it under command 29 with SUB_ACKNOWLEDGE_MASTER_STATUS, and passes the parsed object to an
 * OnResultListener. The constructor is private, so instances come only from this request path. The
 * nested types are static, so unlike the other beans in this package they hold no reference to an
 * outer object.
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
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * "res": long, 结果代码
 * "reason": string, 错误描述
 * "stu_uid": long, 学生用户(uid)
 * "stu_name": string, 学生姓名
 * "grade_id": int, 年级(enum)
 * "grade_name": string, 年级
 * "list":
 * "subject_id": int, 科目(enum)
 * "subject_name": string, 科目
 * "question_num":int,试题数
 * "list":
 * "knowledge_basic_id":int,知识点id
 * "knowledge_name":String,知识点name
 * "knowledge_question_num":int,题数
 * "master_level":String,掌握度
 * "subject_list": 科目枚举
 * "grade_list": 年级枚举
 * "stu_list": 学生列表
 * "study_sw_analysis":String, 学习力文本
 * "study_result_analysis":String, 成绩分析文本
 */
public class SubjectAssessmentData implements Serializable {
    //----------------------- 后端数据 ----------------------------//
    public long res;
    public String reason;
    public long stu_uid;
    public String stu_name;
    public int grade_id;
    public String grade_name;
    public List<AcknowledgeMasterStatus> list = new ArrayList<>();
    public List<SDEnum> subject_list = new ArrayList<>();
    public List<SDEnum> grade_list = new ArrayList<>();
    /**
     * Built with StudentInfo's own JSONObject constructor, one for each stu_list entry, in reply
     * order.
     */
    public List<StudentInfo> stu_list = new ArrayList<>();
    public String study_sw_analysis;
    public String study_result_analysis;

    /**
     * A null object leaves every field at its default and every list empty instead of throwing.
     * Any array that is absent or is not an array leaves its list empty. For example, a reply
     * whose list holds two subjects with three and four knowledge points gives list.size() == 2,
     * with inner sizes 3 and 4.
     */
    private SubjectAssessmentData(JSONObject obj) {
        if (obj != null) {
            res = obj.optLong("res");
            reason = obj.optString("reason");
            stu_uid = obj.optLong("stu_uid");
            stu_name = obj.optString("stu_name");
            grade_id = obj.optInt("grade_id");
            grade_name = obj.optString("grade_name");
            JSONArray array = obj.optJSONArray("list");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject json = array.optJSONObject(i);
                    AcknowledgeMasterStatus status = new AcknowledgeMasterStatus(json);
                    list.add(status);
                }
            }
            array = obj.optJSONArray("subject_list");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject json = array.optJSONObject(i);
                    SDEnum enu = new SDEnum(json);
                    subject_list.add(enu);
                }
            }
            array = obj.optJSONArray("grade_list");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject json = array.optJSONObject(i);
                    SDEnum enu = new SDEnum(json);
                    grade_list.add(enu);
                }
            }
            array = obj.optJSONArray("stu_list");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject json = array.optJSONObject(i);
                    StudentInfo studentInfo = new StudentInfo(json);
                    stu_list.add(studentInfo);
                }
            }
            study_sw_analysis = obj.optString("study_sw_analysis");
            study_result_analysis = obj.optString("study_result_analysis");
        }
    }

    /**
     * studentAppraise may be null, in which case stu_class_id is sent as 0; otherwise its class_id
     * is sent. objectData must be non-null, because its stu_id, subject_id and grade_id are read
     * directly. Note that stu_id is sent under the key stu_uid.
     */
    public static void getData(Context context, StudentAppraise studentAppraise, KnowLlegeBean objectData, final OnResultListener<SubjectAssessmentData> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            // Runs first so that the keys below are written after it. JSONObject.put replaces an
            // existing key, so stu_uid, subject_id, grade_id and stu_class_id always carry the
            // values set here.
            UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
            json.put("stu_uid", objectData.stu_id);
            json.put("subject_id", objectData.subject_id);
            json.put("grade_id", objectData.grade_id);
            if (studentAppraise != null) {
                json.put("stu_class_id", studentAppraise.class_id);
            }else {
                json.put("stu_class_id", 0);
            }

            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_ACKNOWLEDGE_MASTER_STATUS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A successful reply yields the data with a null message, and a failed one
                    // yields null and the reply content. A JSONException while parsing is only
                    // printed, so the listener is then not called.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            SubjectAssessmentData data = new SubjectAssessmentData(obj);
                            onResultListener.onResult(data, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class AcknowledgeMasterStatus implements Serializable {
        public int subject_id;
        public String subject_name;
        public int question_num;
        public List<AcknowledgeMaster> list = new ArrayList<>();

        /**
         * Knowledge points keep their reply order. question_num is taken as given and is not
         * checked against the number of points or the sum of their knowledge_question_num values.
         */
        AcknowledgeMasterStatus(JSONObject json) {
            subject_id = json.optInt("subject_id");
            subject_name = json.optString("subject_name");
            question_num = json.optInt("question_num");
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject object = array.optJSONObject(i);
                    AcknowledgeMaster acknowledgeMaster = new AcknowledgeMaster(object);
                    list.add(acknowledgeMaster);
                }
            }
        }
    }

    public static class AcknowledgeMaster implements Serializable {
        public int knowledge_basic_id;
        public String knowledge_name;
        public int knowledge_question_num;
        public String master_level;

        /**
         * master_level is kept as the reply's string and is not converted to a number.
         */
        AcknowledgeMaster(JSONObject json) {
            knowledge_basic_id = json.optInt("knowledge_basic_id");
            knowledge_name = json.optString("knowledge_name");
            knowledge_question_num = json.optInt("knowledge_question_num");
            master_level = json.optString("master_level");
        }
    }
}

/*
 * Fetches a student's appraisal report over TCP and turns the reply into a tree of Serializable
 * beans. getAppraiseForm copies the fields of an AppraiseFormRequest into a JSON body and sends it
 * with the SUB_STUDENT_APPRAISE_REPORT command. On success it hands the parsed body to the private
 * constructor. That constructor builds the term and student lists, the health report, the KPI
 * report, the type list and the grade standards from nested objects and arrays. The KPI report
 * nests three levels: KpiInfo holds KpiChildInfo entries, which in turn hold KpiChildChildInfo
 * leaves. The finished object, or the server's error text, reaches the caller through
 * OnResultListener.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * 评价报告单对象
 */
public class AppraiseFormResult implements Serializable {
    /**
     * Set to an empty list before parsing, so a reply without term_list leaves it empty rather
     * than null. The same holds for student_list, type_list and standers.
     */
    public List<TermInfo> term_list;//班级所选的学期列表
    public List<StudentAppraise> student_list;//班级学生列表

    /**
     * show_term, show_student and health_report are read with getJSONObject, so each one is null
     * when its own key, or the key of an earlier one of the three, is missing from the reply.
     */
    public TermInfo show_term;//当前显示学期
    public StudentAppraise show_student;//当前显示学生
    public HealthReport health_report;//健康报告单
    public int is_health_set;//0=没设置 1=设置
    public KPIReport kpi_report;//KPI报告单
    public int is_kpi_set;//0=没设置 1=设置
    public int report_id;
    public int task_status;//报告单状态
    public int hel_task_status;//健康报告单状态
    public String type_name;//报告单类型
    public List<SDEnum> type_list;//类型列表
    public int edit_all;//1：权限（改等级）
    public List<EvalAll> standers;
    public int all_id;
    public String all_title;
    public String all_name;
    public int kpi_r_id;
    public String rule;//考评规则

    /**
     * Private, so instances here come from getAppraiseForm's reply handling. Scalars use optInt or
     * optString, which give 0 or an empty string for a missing key. Arrays use optJSONArray and
     * are skipped when absent. Each array element is read with optJSONObject and passed to the
     * matching bean constructor, keeping the server's order.
     */
    private AppraiseFormResult(JSONObject json) {
        term_list = new ArrayList<>();
        JSONArray json_term_list = json.optJSONArray("term_list");
        if (json_term_list != null) {
            int size = json_term_list.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = json_term_list.optJSONObject(i);
                TermInfo termInfo = new TermInfo(jsonObject);
                term_list.add(termInfo);
            }
        }
        student_list = new ArrayList<>();
        JSONArray json_student_list = json.optJSONArray("student_list");
        if (json_student_list != null) {
            int size = json_student_list.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = json_student_list.optJSONObject(i);
                StudentAppraise mStudentAppraise = new StudentAppraise(item);
                student_list.add(mStudentAppraise);
            }
        }
        // The try block stops at the first JSONException. For example, if show_student is missing,
        // show_term is set, but show_student, health_report, kpi_report and every scalar up to
        // type_name keep their defaults of null or 0. Parsing resumes after the catch, so
        // type_list, edit_all, standers and the fields after them are still read.
        try {
            show_term = new TermInfo(json.getJSONObject("show_term"));
            show_student = new StudentAppraise(json.getJSONObject("show_student"));
            health_report = new HealthReport(json.getJSONObject("health_report"));
            is_health_set = json.optInt("is_health_set");
            // kpi_report is read with optJSONObject, unlike the three objects above, which use
            // getJSONObject; a missing one reads as an empty report.
            JSONObject json_kpi_report = json.optJSONObject("kpi_report");
            kpi_report = new KPIReport(json_kpi_report != null ? json_kpi_report : new JSONObject());
            is_kpi_set = json.optInt("is_kpi_set");
            report_id = json.optInt("report_id");
            task_status = json.optInt("task_status");
            hel_task_status = json.optInt("hel_task_status");
            type_name = json.optString("type_name");
        } catch (JSONException e) {
            // The error is only printed. The constructor goes on, and the caller still receives an
            // object holding whatever was parsed.
            e.printStackTrace();
        }
        type_list = new ArrayList<>();
        JSONArray json_type_list = json.optJSONArray("type_list");
        if (json_type_list != null) {
            int size = json_type_list.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = json_type_list.optJSONObject(i);
                SDEnum sdEnum = new SDEnum(item);
                type_list.add(sdEnum);
            }
        }
        edit_all = json.optInt("edit_all");
        standers = new ArrayList<>();
        JSONArray json_standers = json.optJSONArray("standers");
        if (json_standers != null) {
            int size = json_standers.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = json_standers.optJSONObject(i);
                EvalAll mEvalAll = new EvalAll(item);
                standers.add(mEvalAll);
            }
        }
        all_id = json.optInt("all_id");
        all_title = json.optString("all_title");
        all_name = json.optString("all_name");
        kpi_r_id = json.optInt("kpi_r_id");
        rule = json.optString("rule");
    }

    /**
     * Each request field goes into the body under its own name, unchanged. A successful TcpResult
     * yields the parsed object with a null error, and an unsuccessful one yields null with the
     * result content as the error text. If the reply body is not valid JSON, the exception is
     * printed and the listener gets no call.
     */
    public static void getAppraiseForm(final Context context, AppraiseFormRequest request, final OnResultListener<AppraiseFormResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("stu_uid", request.stu_uid);
            json.put("class_id", request.class_id);
            json.put("report_id", request.report_id);
            json.put("login_uid", request.login_uid);
            json.put("user_type", request.user_type);
            json.put("operation_type", request.operation_type);
            json.put("term_id", request.term_id);
            json.put("type_id", request.type_id);
            // The reply is handled only inside this onTcpListener; nothing after start() in this
            // method reads it.
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_REPORT, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            AppraiseFormResult mAppraiseFormResult = new AppraiseFormResult(json);
                            onResultListener.onResult(mAppraiseFormResult, null);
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
     * One selectable term. Its constructor is public, so code outside this package can also build
     * one from JSON. Each field is 0 or an empty string when its key is missing.
     */
    public static class TermInfo implements Serializable {
        public int report_id;
        public String term_name;
        public String short_name;
        public int is_enable;

        public TermInfo(JSONObject json) {
            report_id = json.optInt("report_id");
            term_name = json.optString("term_name");
            short_name = json.optString("short_name");
            is_enable = json.optInt("is_enable");
        }
    }

    /**
     * Student details plus a list of health rows. items is an empty list, never null, once the
     * constructor finishes, and stu_uid is read as a long.
     */
    public static class HealthReport implements Serializable {
        public String birthday;
        public String gener_str;
        public String school_name;
        public String class_name;
        public long stu_uid;
        public String real_name;
        public List<HealthItem> items;
        public int report_type;//报告类型 0=新 1=修改

        /**
         * Package-private. In this file it is built from the reply's health_report object, which
         * has to be present for the outer constructor to reach this call.
         */
        HealthReport(JSONObject json) {
            birthday = json.optString("birthday");
            gener_str = json.optString("gener_str");
            school_name = json.optString("school_name");
            class_name = json.optString("class_name");
            stu_uid = json.optLong("stu_uid");
            real_name = json.optString("real_name");
            items = new ArrayList<>();
            JSONArray json_items = json.optJSONArray("items");
            if (json_items != null) {
                int size = json_items.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = json_items.optJSONObject(i);
                    HealthItem mHealthItem = new HealthItem(item);
                    items.add(mHealthItem);
                }
            }
            report_type = json.optInt("report_type");
        }
    }

    /**
     * One health row: an id, a label and a value, with the value kept as text exactly as sent.
     */
    public static class HealthItem implements Serializable {
        public int id;
        public String name;
        public String value;

        HealthItem(JSONObject json) {
            id = json.optInt("id");
            name = json.optString("name");
            value = json.optString("value");
        }
    }

    /**
     * The KPI score tree plus four free-text evaluation sections. When the reply has no
     * kpi_report, it is built from an empty JSONObject, giving report_id 0, report_type 0, four
     * empty strings and an empty kpi_list.
     */
    public static class KPIReport implements Serializable {
        public int report_id;
        public List<KpiInfo> kpi_list;
        public String teacher_appraise_context;
        public String student_appraise_self_context;
        public String genearch_appraise_context;
        public String student_honors_context;
        public int report_type;//报告类型 0=新 1=修改

        KPIReport(JSONObject json) {
            report_id = json.optInt("report_id");
            kpi_list = new ArrayList<>();
            JSONArray json_kpi_list = json.optJSONArray("kpi_list");
            if (json_kpi_list != null) {
                int size = json_kpi_list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = json_kpi_list.optJSONObject(i);
                    KpiInfo mKpiInfo = new KpiInfo(item);
                    kpi_list.add(mKpiInfo);
                }
            }
            teacher_appraise_context = json.optString("teacher_appraise_context");
            student_appraise_self_context = json.optString("student_appraise_self_context");
            genearch_appraise_context = json.optString("genearch_appraise_context");
            student_honors_context = json.optString("student_honors_context");
            report_type = json.optInt("report_type");
        }
    }

    /**
     * 指标得分
     */
    public static class KpiInfo implements Serializable {
        public String kpi_name;
        public int kpi_id;
        public int kpi_weight;
        public int kpi_type;
        public List<KpiChildInfo> child_list;
        public String point_str;//积分区间
        public String get_point;//基础得分
        public String choose_item; //选择项
        public int show_edit;//1：可编辑   0：不可编辑

        /**
         * point_str, get_point and choose_item are stored as strings, so any numeric work on them
         * is left to the caller. kpi_weight and kpi_type are ints that default to 0.
         */
        KpiInfo(JSONObject json) {
            kpi_name = json.optString("kpi_name");
            kpi_id = json.optInt("kpi_id");
            kpi_weight = json.optInt("kpi_weight");
            kpi_type = json.optInt("kpi_type");
            child_list = new ArrayList<>();
            JSONArray json_child_list = json.optJSONArray("child_list");
            if (json_child_list != null) {
                int size = json_child_list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = json_child_list.optJSONObject(i);
                    KpiChildInfo mKpiChildInfo = new KpiChildInfo(item);
                    child_list.add(mKpiChildInfo);
                }
            }
            point_str = json.optString("point_str");
            get_point = json.optString("get_point");
            choose_item = json.optString("choose_item");
            show_edit = json.optInt("show_edit");
        }
    }

    /**
     * Second level of the KPI tree, built from one element of a KpiInfo's child_list. It repeats
     * the weight, type, score and choice fields of KpiInfo and has its own child_list of leaves.
     */
    public static class KpiChildInfo implements Serializable {
        public int kpi_first_id;
        public String kpi_child_name;
        public int kpi_child_id;
        public String kpi_child_context;
        public int kpi_weight;
        public int show_edit;//1：可编辑   0：不可编辑
        public int kpi_type;
        public String get_point;//基础得分
        public String choose_item;//选择项
        public List<KpiChildChildInfo> child_list;

        KpiChildInfo(JSONObject json) {
            kpi_first_id = json.optInt("kpi_first_id");
            kpi_child_name = json.optString("kpi_child_name");
            kpi_child_id = json.optInt("kpi_child_id");
            kpi_child_context = json.optString("kpi_child_context");
            kpi_weight = json.optInt("kpi_weight");
            show_edit = json.optInt("show_edit");
            kpi_type = json.optInt("kpi_type");
            get_point = json.optString("get_point");
            choose_item = json.optString("choose_item");
            child_list = new ArrayList<>();
            JSONArray json_child_list = json.optJSONArray("child_list");
            if (json_child_list != null) {
                int size = json_child_list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = json_child_list.optJSONObject(i);
                    KpiChildChildInfo mKpiChildChildInfo = new KpiChildChildInfo(item);
                    child_list.add(mKpiChildChildInfo);
                }
            }
        }
    }

    /**
     * Leaf level of the KPI tree: it has no child list, and point is kept as a string rather than
     * parsed.
     */
    public static class KpiChildChildInfo implements Serializable {
        public int kpi_child_id;
        public int kpi_child_child_id;
        public String content;
        public String point;
        public String method; //检测方式

        KpiChildChildInfo(JSONObject json) {
            kpi_child_id = json.optInt("kpi_child_id");
            kpi_child_child_id = json.optInt("kpi_child_child_id");
            content = json.optString("content");
            point = json.optString("point");
            method = json.optString("method");
        }
    }

    /**
     * One grade standard from standers: a name with a low_value and high_value pair. Both bounds
     * are stored as sent, each 0 when missing, and their order is not checked.
     */
    public static class EvalAll implements Serializable {
        public long id;
        public String name;
        public int low_value;
        public int high_value;

        public EvalAll(JSONObject json) {
            id = json.optInt("id");
            name = json.optString("name");
            low_value = json.optInt("low_value");
            high_value = json.optInt("high_value");
        }
    }
}

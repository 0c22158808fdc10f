/*
 * Holds one row of the statistics name list, filled from a JSON object with optString, optLong and
 * optInt, so missing keys become "" or 0 and never throw. It implements Serializable, and
 * StatisticsTeacherListAdapter changes its status and cou in place after a reminder.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 统计列表报名名单item
 */
public class StatisticsSingleNameBean implements Serializable {
    public String child_real_name;//学生的名字
    /**
     * A comma-separated list of class ids. The adapter sends the id only when there is exactly
     * one.
     */
    public String class_ids;
    public String real_name; //列表上显示的名字
    public long uid_get;
    public long uid_child;
    public int mes_send_id;
    public int status;//0代表未查看
    public int get_type;
    /**
     * The number of reminders sent. The adapter offers a reminder only while it is below 5 and
     * adds one after each accepted request.
     */
    public int cou;
    public int message_type_id;
    public int mes_get_id;
    public int school_id;


    public StatisticsSingleNameBean(JSONObject object) {
        child_real_name = object.optString("child_real_name");
        class_ids = object.optString("class_ids");
        real_name = object.optString("real_name");
        uid_get = object.optLong("uid_get");
        uid_child = object.optLong("uid_child");
        mes_send_id = object.optInt("mes_send_id");
        status = object.optInt("status");
        get_type = object.optInt("get_type");
        cou = object.optInt("cou");
        message_type_id = object.optInt("message_type_id");
        mes_get_id = object.optInt("mes_get_id");
        school_id = object.optInt("school_id");
    }
}

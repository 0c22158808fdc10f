package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One step of an audit trail: who audited, when, with what result and remark.
 */
public class AuditDetail implements Serializable {
    public long uid;
    public String name;
    public String img;
    /** 0 pending, 1 passed, 2 rejected, 3 cancelled */
    public int status;
    public String status_mes;
    public String remark;
    public String audit_time;

    public AuditDetail(JSONObject json) {
        uid = json.optLong("uid");
        name = json.optString("name");
        img = json.optString("img");
        status = json.optInt("status");
        status_mes = json.optString("status_mes");
        remark = json.optString("remark");
        audit_time = json.optString("audit_time");
    }
}

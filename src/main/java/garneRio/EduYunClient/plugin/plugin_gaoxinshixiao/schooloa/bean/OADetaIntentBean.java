package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An audit action on one application (4/55): operate_type 1 pass, 2 reject, 3 cancel.
 */
public class OADetaIntentBean implements Serializable {
    public int operate_type;
    public String remark;
    public String form_code;
    public final ArrayList<OAAuditSend> audits = new ArrayList<>();
}

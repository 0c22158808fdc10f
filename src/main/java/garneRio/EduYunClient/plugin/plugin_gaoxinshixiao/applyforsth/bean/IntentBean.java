package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import java.io.Serializable;

/**
 * Which requisition the detail screen shows, and as whom: select_type 0 applicant, 1 auditor.
 */
public class IntentBean implements Serializable {
    public int id;
    public int select_type;
    public String status_mes;
}

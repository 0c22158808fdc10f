package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

/**
 * What the requisition form collects: item, address, applicant, phone and reason.
 */
public class ItemApplyAddRequest {
    public String item_name;
    public String addr;
    public String apply_from;
    public String tel;
    public String apply_reason;
}

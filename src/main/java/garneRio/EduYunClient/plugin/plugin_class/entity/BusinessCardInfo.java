package garneRio.EduYunClient.plugin.plugin_class.entity;

/**
 * The card of a class or group as the 20/5 reply gives it (class_name is the reply's "name",
 * class_remark the name shown to this user).
 */
public class BusinessCardInfo {
    public String topic;
    public int member_count;
    public String tel;
    public long create_uid;
    public String qr_code;
    public String addr;
    public int user_identity;
    public String class_remark;
    public int class_id;
    public int flag;
    public String create_date;
    public int validate_type;
    public int is_solid_school;
    public String class_name;
    public int class_type;
    public int is_validated;
    public String creator_name;
    public int is_full;
}

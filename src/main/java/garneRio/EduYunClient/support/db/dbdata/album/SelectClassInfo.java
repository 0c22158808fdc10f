package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

/**
 * A class the user may copy pictures into, as the server lists it (the JSON keys are the field
 * names).
 */
public class SelectClassInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int class_id;
    public String name;
    public String class_remark;
    public String class_addr;
    public String news;
    public String qr_code;
    public long creator;
    public String creator_name;
    public String creator_tel;
    public String create_date;
    public int chatroom_user_count;
    public int school_id;
    public String school_name;
    public int is_solid_school;
    public String service_type;
    public int mode_type;
    public int user_identity;
    public int vali_status;
    public String version;
    public String last_upload_message;
    /** The head pictures, as the server sends them. */
    public String imgs;
}

package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;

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
    public int service_type;
    public int mode_type;
    public int user_identity;
    public int vali_status;
    public long version;
    public String last_upload_message;
    public List<Imgs> imgs;
}

package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

/**
 * What the leave request form collects before it is sent (4/26). imgs holds the uploaded picture
 * names joined with commas.
 */
public class TeacherLeaveAddEntity {
    public long type_id;
    public String start_time;
    public String end_time;
    public String leave_reason;
    public String imgs = "";
}

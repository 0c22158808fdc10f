package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * One followed teacher (25,8). id is the follow record's id, the paging cursor of the list.
 */
public class MyTeacherEntity implements Serializable {
    public int id;
    public long uid;
    public int teacher_id;
    public String teacher_name;
    public String img;
    public String img_thumbnail;
    public String grade_names;
    public String subject_name;
    public double applause_rate;
}

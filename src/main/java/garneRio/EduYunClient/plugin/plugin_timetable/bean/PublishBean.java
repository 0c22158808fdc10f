package garneRio.EduYunClient.plugin.plugin_timetable.bean;

/**
 * One course pick to save: the arrangement, group, subject and level, for which student, and
 * whether it is picked or dropped (type).
 */
public class PublishBean {
    public long uid;
    public long student_uid;
    public int arrange_id;
    public int group_id;
    public int study_id;
    public int enum_level;
    public int type;
}

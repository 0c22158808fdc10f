package garneRio.EduYunClient.plugin.plugin_timetable.bean;

/**
 * Filter of the course-choice list: who asks, for which student, year and term, and a search text.
 */
public class ChooseListRequestEntity {
    public long uid;
    public int school_id;
    public int user_type;
    public int class_id;
    public long student_uid;
    public int year_id;
    public int term_id;
    public String txt;
}

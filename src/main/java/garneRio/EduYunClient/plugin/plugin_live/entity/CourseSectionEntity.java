package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * One lesson of a course's outline (course_section_list of a course detail). live_status and
 * over_status tell whether it is live or finished; bought whether the user bought it.
 */
public class CourseSectionEntity implements Serializable {
    public int course_id;
    public int course_summary_id;
    public int lesson_order;
    public String lesson_title;
    public int lesson_type;
    public int teacher_id;
    public double price;
    public double disprice;
    public String disreason;
    public String begintime;
    public String endtime;
    public int timechanged;
    public int live_status;
    public int over_status;
    public String createtime;
    public int isdel;
    public int live_id;
    public int coursetype;
    public int bought;
    public String course_name;
    public String teacher_img;
    public String teacher_img_thumbnail;
    public int member_count;
    public int time_span;
    public int live_type;
    public double rate;
    public String teacher_name;
    public String grade_name;
    public int undo_course;
    public int change_status;
}

package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * One recorded (replay) course lesson (25,38 / 25,39). The same course and lesson is the same
 * row, so a page received twice is listed once. is_score_course 0 is priced in money, else in
 * points.
 */
public class RecordCourseEntity implements Serializable {
    public long uid;
    public String subject_name;
    public int member_count;
    public String grade_name;
    public int phase_list_id;
    public String teacher_img;
    public String course_name;
    public String teacher_img_thumbnail;
    public int live_type;
    public int change_status;
    public int undo_course;
    public int subject_list_id;
    public double price;
    public double rate;
    public String end_time;
    public String teacher_name;
    public int live_status;
    public String start_time;
    public int time_span;
    public int course_id;
    public int grade_list_id;
    public int bought;
    public int course_summary_id;
    public int coursetype;
    public int is_score_course;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordCourseEntity)) return false;
        RecordCourseEntity other = (RecordCourseEntity) o;
        return course_id == other.course_id && course_summary_id == other.course_summary_id
                && coursetype == other.coursetype;
    }

    @Override
    public int hashCode() {
        return (course_id * 31 + course_summary_id) * 31 + coursetype;
    }
}

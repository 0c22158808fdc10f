/*
 * Maps one course or lesson JSON object onto public fields. The JSON constructor fills every field
 * at once: missing or JSON-null text becomes an empty string, and missing numbers become 0, except
 * rate, which falls back to -1. The no-argument constructor leaves all fields at their Java
 * defaults for callers that fill the bean through setters instead. Every field but is_score_course
 * has a setter, only some have getters, and all stay public, so callers may also read or write
 * them directly.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One of my courses or lessons (25,3 list and search, 25,44 a course's sessions). live_status 0
 * waiting, 1 in class, 2 finished; undo_course 1 homework to do, 2 homework done;
 * is_score_course 0 is priced in money, else in points.
 */
public class MyCourseBean implements Serializable {
    public String course_name;
    public String start_time;
    public String end_time;
    public String grade_name;
    /**
     * Filled from the JSON key subject_name, unlike its neighbours, whose field names match their
     * keys.
     */
    public String subjectName;
    public String teacher_img;
    public String teacher_img_thumbnail;
    public String teacher_name;
    /**
     * Read with optLong, so a uid beyond int range keeps its value; the other ids here are ints.
     */
    public long uid;
    /**
     * Rating, -1 when the JSON lacks it or holds null or a non-number, which keeps a real rating
     * of 0 apart from no rating.
     */
    public double rate;
    public int live_id;
    public int bought;
    public int change_status;
    public int grade_list_id;
    public int live_status;
    public int live_type;
    public int member_count;
    public int phase_list_id;
    public int time_span;
    public int undo_course;
    public int coursetype;
    public int course_id;
    public int course_summary_id;
    /**
     * Read with a fallback of 0, so a missing price reads as 0; is_score_course tells whether the
     * number is money or points.
     */
    public double price;
    public int is_score_course;

    /**
     * Leaves every field at its Java default: strings are null rather than "", and rate is 0
     * rather than -1. Only the JSON constructor applies those fallbacks.
     */
    public MyCourseBean() {
    }

    /**
     * Each text field checks isNull first, because optString on a JSON null gives the text "null"
     * and not "". The optInt and optLong reads give 0 when a key is missing or unparsable, and
     * they parse numeric strings: {"course_name":null,"live_id":"12"} yields course_name "" and
     * live_id 12.
     */
    public MyCourseBean(JSONObject object) {
        course_name = object.isNull("course_name") ? "" : object.optString("course_name");
        start_time = object.isNull("start_time") ? "" : object.optString("start_time");
        end_time = object.isNull("end_time") ? "" : object.optString("end_time");
        grade_name = object.isNull("grade_name") ? "" : object.optString("grade_name");
        subjectName = object.isNull("subject_name") ? "" : object.optString("subject_name");
        teacher_img = object.isNull("teacher_img") ? "" : object.optString("teacher_img");
        teacher_img_thumbnail = object.isNull("teacher_img_thumbnail") ? "" : object.optString("teacher_img_thumbnail");
        teacher_name = object.isNull("teacher_name") ? "" : object.optString("teacher_name");
        uid = object.optLong("uid");
        rate = object.optDouble("rate", -1);
        live_id = object.optInt("live_id");
        bought = object.optInt("bought");
        change_status = object.optInt("change_status");
        grade_list_id = object.optInt("grade_list_id");
        live_status = object.optInt("live_status");
        live_type = object.optInt("live_type");
        member_count = object.optInt("member_count");
        phase_list_id = object.optInt("phase_list_id");
        time_span = object.optInt("time_span");
        undo_course = object.optInt("undo_course");
        coursetype = object.optInt("coursetype");
        course_id = object.optInt("course_id");
        course_summary_id = object.optInt("course_summary_id");
        price = object.optDouble("price", 0);
        is_score_course = object.optInt("is_score_course");
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    /**
     * subjectName has a setter but no getter, so it is read through the public field.
     */
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTeacher_img(String teacher_img) {
        this.teacher_img = teacher_img;
    }

    public String getTeacher_img_thumbnail() {
        return teacher_img_thumbnail;
    }

    public void setTeacher_img_thumbnail(String teacher_img_thumbnail) {
        this.teacher_img_thumbnail = teacher_img_thumbnail;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getLive_id() {
        return live_id;
    }

    public void setLive_id(int live_id) {
        this.live_id = live_id;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }

    public void setChange_status(int change_status) {
        this.change_status = change_status;
    }

    public void setGrade_list_id(int grade_list_id) {
        this.grade_list_id = grade_list_id;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public void setPhase_list_id(int phase_list_id) {
        this.phase_list_id = phase_list_id;
    }

    public int getTime_span() {
        return time_span;
    }

    public void setTime_span(int time_span) {
        this.time_span = time_span;
    }

    public int getUndo_course() {
        return undo_course;
    }

    public void setUndo_course(int undo_course) {
        this.undo_course = undo_course;
    }

    public int getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(int coursetype) {
        this.coursetype = coursetype;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getCourse_summary_id() {
        return course_summary_id;
    }

    public void setCourse_summary_id(int course_summary_id) {
        this.course_summary_id = course_summary_id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

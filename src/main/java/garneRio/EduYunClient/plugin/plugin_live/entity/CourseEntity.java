/*
 * Holds one course with its teachers and lesson sections, and fills it from JSON text through two
 * static parsers. parseJson reads an array of courses and parseJsonObject reads a single course;
 * both copy the same course keys, hand each teacher object to the TeacherEntity constructor, and
 * fill CourseSectionEntity objects field by field. The single-course parser copies more section
 * keys than the array parser. Because the class is Serializable, the contents of its lists must be
 * serializable too for an instance to be written out.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程信息
 */
public class CourseEntity implements Serializable {
    public int subject_id;
    public int phase_id;
    public int grade_id;
    public String name;
    public int periodtype;
    public int limitamount;
    /**
     * Kept as the raw text from JSON, unlike CourseCalendarResult, which converts its times to
     * Date; an absent key gives an empty string.
     */
    public String endtime;
    public int lessontime;
    public int coursemode;
    public String createtime;
    public int disstatus;
    public String disreason;
    public String url;
    public int over_status;
    public int salestop;
    public int coursetype;
    /**
     * Read with optDouble, so a missing or non-numeric price is NaN rather than 0; the same holds
     * for minprice, maxprice, disprice and applause_rate.
     */
    public double price;
    public int par_course_id;
    public double applause_rate;
    public int live_status;
    public int course_id;
    /**
     * Flag-like ints such as is_buy, have_unpaid and is_score_course default to 0 when the key is
     * missing, so 0 cannot be told apart from an absent key.
     */
    public int is_buy;
    public int teacher_id;
    public int lessoncount;
    public String subject_name;
    public String img;
    public String img_thumbnail;
    public String show_video;
    public String phase_name;
    public double minprice;
    public int salevolume;
    public String begintime;
    public double maxprice;
    public long teacher_uid;
    public String order_number;
    public int recommended;
    public String real_name;
    public int teaching_age;
    public String grade_name;
    public int have_unpaid;
    public String introduction;
    public String need_to_know;
    public int createtid;
    public String goal;
    public int resttime;
    public int isdel;
    public double disprice;
    public int is_score_course;
    /**
     * Null, not empty, when the JSON has no course_section_list or an empty one; callers must
     * check for null before iterating.
     */
    public List<CourseSectionEntity> course_section_list;

    /**
     * Same rule as course_section_list: null when the key is absent or the array is empty.
     */
    public List<TeacherEntity> teacher_list;

    /**
     * Parses JSON array text into a list of courses. Returns null in two cases: the text is not a
     * valid JSON array, or the array is empty; for example "[]" gives null, while an array of two
     * objects gives a list of size two. Each element must be a JSON object, since it is cast
     * without a check and only JSONException is caught.
     */
    public static List<CourseEntity> parseJson(String output) {
        List<CourseEntity> entities = null;
        try {
            JSONArray jsonArray = new JSONArray(output);
            // The list is created only for a non-empty array; with zero elements the loop below
            // never runs, so the null list is never touched.
            if (jsonArray.length() > 0) {
                entities = new ArrayList<>();
            }
            // Indexes run from 0 to length minus 1, so the output keeps the server's order of
            // courses.
            for (int i = 0; i < jsonArray.length(); i++) {
                CourseEntity entity = new CourseEntity();
                JSONObject object = (JSONObject) jsonArray.opt(i);
                // Every key is read with an opt method, so a missing key never throws; ints and
                // longs default to 0 and strings to an empty string.
                entity.subject_id = object.optInt("subject_id");
                entity.phase_id = object.optInt("phase_id");
                entity.grade_id = object.optInt("grade_id");
                entity.name = object.optString("name");
                entity.periodtype = object.optInt("periodtype");
                entity.limitamount = object.optInt("limitamount");
                entity.begintime = object.optString("begintime");
                entity.endtime = object.optString("endtime");
                entity.lessoncount = object.optInt("lessoncount");
                entity.lessontime = object.optInt("lessontime");
                entity.salestop = object.optInt("salestop");
                entity.minprice = object.optDouble("minprice");
                entity.maxprice = object.optDouble("maxprice");
                entity.price = object.optDouble("price");
                entity.disprice = object.optDouble("disprice");
                entity.disreason = object.optString("disreason");
                entity.resttime = object.optInt("resttime");
                entity.salevolume = object.optInt("salevolume");
                entity.applause_rate = object.optDouble("applause_rate");
                entity.par_course_id = object.optInt("par_course_id");
                entity.recommended = object.optInt("recommended");
                entity.over_status = object.optInt("over_status");
                entity.coursemode = object.optInt("coursemode");
                entity.createtid = object.optInt("createtid");
                entity.createtime = object.optString("createtime");
                entity.coursetype = object.optInt("coursetype");
                entity.live_status = object.optInt("live_status");
                entity.isdel = object.optInt("isdel");
                entity.course_id = object.optInt("course_id");
                entity.introduction = object.optString("introduction");
                entity.show_video = object.optString("show_video");
                entity.subject_name = object.optString("subject_name");
                entity.phase_name = object.optString("phase_name");
                entity.grade_name = object.optString("grade_name");
                entity.disstatus = object.optInt("disstatus");
                // teacher_uid is read as a long, unlike teacher_id, so values beyond int range are
                // kept whole.
                entity.teacher_uid = object.optLong("teacher_uid");
                entity.teaching_age = object.optInt("teaching_age");
                entity.img = object.optString("img");
                entity.img_thumbnail = object.optString("img_thumbnail");
                entity.real_name = object.optString("real_name");
                entity.goal = object.optString("goal");
                entity.is_buy = object.optInt("is_buy");
                entity.have_unpaid = object.optInt("have_unpaid");
                entity.order_number = object.optString("order_number");
                entity.teacher_id = object.optInt("teacher_id");
                entity.url = object.optString("url");
                entity.need_to_know = object.optString("need_to_know");
                entity.is_score_course = object.optInt("is_score_course");

                // optJSONArray returns null when the key is missing or holds something other than
                // an array, which the null check below covers.
                JSONArray teacherArray = object.optJSONArray("teacher_list");
                if (teacherArray != null && teacherArray.length() > 0) {
                    entity.teacher_list = new ArrayList<>();
                    for (int index = 0; index < teacherArray.length(); index++) {
                        JSONObject teacher = teacherArray.optJSONObject(index);
                        // Teacher parsing is left to the TeacherEntity constructor, while sections
                        // are filled field by field just below.
                        entity.teacher_list.add(new TeacherEntity(teacher));
                    }
                }
                // Sections use the same null-when-absent-or-empty rule as teachers; a section
                // array of three objects yields three entries in array order.
                JSONArray course_section_list = object.optJSONArray("course_section_list");
                if (course_section_list != null && course_section_list.length() > 0) {
                    entity.course_section_list = new ArrayList<>();
                    for (int k = 0; k < course_section_list.length(); k++) {
                        // Each section element must be a JSON object; the direct cast is not
                        // covered by the JSONException handler.
                        JSONObject jsonObject = (JSONObject) course_section_list.opt(k);
                        CourseSectionEntity courseSectionEntity = new CourseSectionEntity();
                        courseSectionEntity.course_id = jsonObject.optInt("course_id");
                        courseSectionEntity.course_summary_id = jsonObject.optInt("course_summary_id");
                        courseSectionEntity.lesson_order = jsonObject.optInt("lesson_order");
                        courseSectionEntity.lesson_title = jsonObject.optString("lesson_title");
                        courseSectionEntity.lesson_type = jsonObject.optInt("lesson_type");
                        courseSectionEntity.teacher_id = jsonObject.optInt("teacher_id");
                        // price and disprice are read with optInt here, while the course-level
                        // prices use optDouble; a section price of 12.5 is stored as 12.
                        courseSectionEntity.price = jsonObject.optInt("price");
                        courseSectionEntity.disprice = jsonObject.optInt("disprice");
                        courseSectionEntity.disreason = jsonObject.optString("disreason");
                        courseSectionEntity.begintime = jsonObject.optString("begintime");
                        courseSectionEntity.endtime = jsonObject.optString("endtime");
                        // timechanged, live_status and over_status are copied as ints with 0 when
                        // missing.
                        courseSectionEntity.timechanged = jsonObject.optInt("timechanged");
                        courseSectionEntity.live_status = jsonObject.optInt("live_status");
                        courseSectionEntity.over_status = jsonObject.optInt("over_status");
                        courseSectionEntity.createtime = jsonObject.optString("createtime");
                        courseSectionEntity.isdel = jsonObject.optInt("isdel");
                        courseSectionEntity.live_id = jsonObject.optInt("live_id");
                        courseSectionEntity.coursetype = jsonObject.optInt("coursetype");
                        courseSectionEntity.bought = jsonObject.optInt("bought");
                        entity.course_section_list.add(courseSectionEntity);
                    }
                }
                entities.add(entity);
            }

        } catch (JSONException e) {
            // Only the JSONArray constructor here throws JSONException, since every later read
            // uses opt methods; malformed text therefore gives null, and nothing is logged, unlike
            // parseJsonObject.
            entities = null;
        }
        return entities;
    }

    /**
     * Parses the text of one JSON object into a course with the same course keys as parseJson and
     * a fuller set of section keys. Returns null only when the text is not a JSON object, because
     * the entity is created right after the JSONObject constructor succeeds and the later opt
     * reads cannot throw; missing keys just leave defaults.
     */
    public static CourseEntity parseJsonObject(String output) {
        CourseEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject(output);
            entity = new CourseEntity();
            entity.subject_id = jsonObject.optInt("subject_id");
            entity.phase_id = jsonObject.optInt("phase_id");
            entity.grade_id = jsonObject.optInt("grade_id");
            entity.name = jsonObject.optString("name");
            entity.periodtype = jsonObject.optInt("periodtype");
            entity.limitamount = jsonObject.optInt("limitamount");
            entity.begintime = jsonObject.optString("begintime");
            entity.endtime = jsonObject.optString("endtime");
            entity.lessoncount = jsonObject.optInt("lessoncount");
            entity.lessontime = jsonObject.optInt("lessontime");
            entity.salestop = jsonObject.optInt("salestop");
            entity.minprice = jsonObject.optDouble("minprice");
            entity.maxprice = jsonObject.optDouble("maxprice");
            entity.price = jsonObject.optDouble("price");
            entity.disprice = jsonObject.optDouble("disprice");
            entity.disreason = jsonObject.optString("disreason");
            entity.resttime = jsonObject.optInt("resttime");
            entity.salevolume = jsonObject.optInt("salevolume");
            entity.applause_rate = jsonObject.optDouble("applause_rate");
            entity.par_course_id = jsonObject.optInt("par_course_id");
            entity.recommended = jsonObject.optInt("recommended");
            entity.over_status = jsonObject.optInt("over_status");
            entity.coursemode = jsonObject.optInt("coursemode");
            entity.createtid = jsonObject.optInt("createtid");
            entity.createtime = jsonObject.optString("createtime");
            entity.coursetype = jsonObject.optInt("coursetype");
            entity.live_status = jsonObject.optInt("live_status");
            entity.isdel = jsonObject.optInt("isdel");
            entity.course_id = jsonObject.optInt("course_id");
            entity.introduction = jsonObject.optString("introduction");
            entity.show_video = jsonObject.optString("show_video");
            entity.subject_name = jsonObject.optString("subject_name");
            entity.phase_name = jsonObject.optString("phase_name");
            entity.grade_name = jsonObject.optString("grade_name");
            entity.disstatus = jsonObject.optInt("disstatus");
            entity.teacher_uid = jsonObject.optLong("teacher_uid");
            entity.teaching_age = jsonObject.optInt("teaching_age");
            entity.img = jsonObject.optString("img");
            entity.img_thumbnail = jsonObject.optString("img_thumbnail");
            entity.real_name = jsonObject.optString("real_name");
            entity.goal = jsonObject.optString("goal");
            entity.is_buy = jsonObject.optInt("is_buy");
            entity.have_unpaid = jsonObject.optInt("have_unpaid");
            entity.order_number = jsonObject.optString("order_number");
            entity.teacher_id = jsonObject.optInt("teacher_id");
            entity.url = jsonObject.optString("url");
            entity.need_to_know = jsonObject.optString("need_to_know");
            entity.is_score_course = jsonObject.optInt("is_score_course");

            // Teachers follow the same rule as in parseJson: the list stays null when the array is
            // absent or empty.
            JSONArray teacherArray = jsonObject.optJSONArray("teacher_list");
            if (teacherArray != null && teacherArray.length() > 0) {
                entity.teacher_list = new ArrayList<>();
                for (int index = 0; index < teacherArray.length(); index++) {
                    JSONObject teacher = teacherArray.optJSONObject(index);
                    entity.teacher_list.add(new TeacherEntity(teacher));
                }
            }
            // Beyond the keys parseJson copies, each section here also gets course_name,
            // teacher_name, teacher_img, teacher_img_thumbnail, member_count, time_span,
            // live_type, rate, grade_name, undo_course and change_status.
            JSONArray course_section_list = jsonObject.optJSONArray("course_section_list");
            if (course_section_list != null && course_section_list.length() > 0) {
                entity.course_section_list = new ArrayList<>();
                for (int k = 0; k < course_section_list.length(); k++) {
                    JSONObject jsonObject2 = (JSONObject) course_section_list.opt(k);
                    CourseSectionEntity courseSectionEntity = new CourseSectionEntity();
                    courseSectionEntity.course_id = jsonObject2.optInt("course_id");
                    courseSectionEntity.course_summary_id = jsonObject2.optInt("course_summary_id");
                    courseSectionEntity.lesson_order = jsonObject2.optInt("lesson_order");
                    courseSectionEntity.lesson_title = jsonObject2.optString("lesson_title");
                    courseSectionEntity.lesson_type = jsonObject2.optInt("lesson_type");
                    courseSectionEntity.teacher_id = jsonObject2.optInt("teacher_id");
                    // As in parseJson, section prices go through optInt and lose any fraction,
                    // while rate below uses optDouble and is NaN when missing.
                    courseSectionEntity.price = jsonObject2.optInt("price");
                    courseSectionEntity.disprice = jsonObject2.optInt("disprice");
                    courseSectionEntity.disreason = jsonObject2.optString("disreason");
                    courseSectionEntity.begintime = jsonObject2.optString("begintime");
                    courseSectionEntity.endtime = jsonObject2.optString("endtime");
                    courseSectionEntity.timechanged = jsonObject2.optInt("timechanged");
                    courseSectionEntity.live_status = jsonObject2.optInt("live_status");
                    courseSectionEntity.over_status = jsonObject2.optInt("over_status");
                    courseSectionEntity.createtime = jsonObject2.optString("createtime");
                    courseSectionEntity.isdel = jsonObject2.optInt("isdel");
                    courseSectionEntity.live_id = jsonObject2.optInt("live_id");
                    courseSectionEntity.coursetype = jsonObject2.optInt("coursetype");
                    courseSectionEntity.course_name = jsonObject2.optString("course_name");
                    courseSectionEntity.teacher_img = jsonObject2.optString("teacher_img");
                    courseSectionEntity.teacher_img_thumbnail = jsonObject2.optString("teacher_img_thumbnail");
                    courseSectionEntity.member_count = jsonObject2.optInt("member_count");
                    courseSectionEntity.time_span = jsonObject2.optInt("time_span");
                    courseSectionEntity.live_type = jsonObject2.optInt("live_type");
                    courseSectionEntity.rate = jsonObject2.optDouble("rate");
                    courseSectionEntity.teacher_name = jsonObject2.optString("teacher_name");
                    courseSectionEntity.grade_name = jsonObject2.optString("grade_name");
                    courseSectionEntity.undo_course = jsonObject2.optInt("undo_course");
                    courseSectionEntity.change_status = jsonObject2.optInt("change_status");
                    courseSectionEntity.bought = jsonObject2.optInt("bought");
                    entity.course_section_list.add(courseSectionEntity);
                }
            }

        } catch (JSONException e) {
            // On malformed text the stack trace is printed and entity stays null, since the
            // failure happens before it is created.
            e.printStackTrace();
        }
        return entity;
    }
}

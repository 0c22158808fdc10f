package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * A bought lesson's detail (25,59): course and teacher, times, state (live_status), price,
 * rating (rate -1 not rated yet), change/drop state, the replay addresses (whiteboard and camera)
 * and the pages it links to. record_msg, when not empty, says why replay and download are
 * blocked; undo_course 0 blocks homework and report. size is the replay's download size in MB,
 * 0 while unknown.
 */
public class MyCourseDetailBean implements Serializable {
    public String course_name;
    public String title;
    public int coursetype;
    public Date start_time;
    public Date end_time;
    public int live_status;
    public int live_id;
    public float price;
    public double rate;
    public int change_status;
    public String grade_name;
    public String subject_name;
    public int time_span;
    public int undo_course;
    public int teacher_id;
    public long teacher_uid;
    public String teacher_name;
    public String teacher_img_thumbnail;
    public String record_url_board;
    public String record_url_camera;
    public String record_msg;
    public String homeclasstest;
    public String how_to_learn_url;
    public double size;

    public MyCourseDetailBean(JSONObject object) {
        course_name = text(object, "course_name");
        title = text(object, "title");
        coursetype = object.optInt("coursetype");
        start_time = StringFormatUtil.getDate(text(object, "start_time"));
        end_time = StringFormatUtil.getDate(text(object, "end_time"));
        live_status = object.optInt("live_status");
        live_id = object.optInt("live_id");
        price = (float) object.optDouble("price", 0);
        rate = object.optDouble("rate", -1);
        change_status = object.optInt("change_status");
        grade_name = text(object, "grade_name");
        subject_name = text(object, "subject_name");
        time_span = object.optInt("time_span");
        undo_course = object.optInt("undo_course");
        teacher_id = object.optInt("teacher_id");
        teacher_uid = object.optLong("teacher_uid");
        teacher_name = text(object, "teacher_name");
        teacher_img_thumbnail = text(object, "teacher_img_thumbnail");
        record_url_board = text(object, "record_url_board");
        record_url_camera = text(object, "record_url_camera");
        record_msg = text(object, "record_msg");
        homeclasstest = text(object, "homeclasstest");
        how_to_learn_url = text(object, "how_to_learn_url");
    }

    /**
     * A missing or JSON-null value reads as "".
     */
    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }
}

package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A lesson's detail as its teacher sees it in the teaching centre (25,60): times, state
 * (live_status 2 finished), price and sales, the replay addresses (whiteboard and camera) and
 * the pages it links to. record_msg, when not empty, says why replay and download are blocked.
 * size is the replay's download size in MB, 0 while unknown.
 */
public class EduCourseCenterDetailResultBean implements Serializable {
    public String name;
    public String title;
    public String begintime;
    public String endtime;
    public int live_status;
    public int live_id;
    public int coursetype;
    public double price;
    public String grade_name;
    public String subject_name;
    public int salevolume;
    public double applause_rate;
    public int undo_course;
    public String record_url_board;
    public String record_url_camera;
    public String record_msg;
    public String teacher_name;
    public int teacher_id;
    public long student_uid;
    public String homeclasstest;
    public String how_to_teach;
    public double size;

    public EduCourseCenterDetailResultBean(JSONObject object) {
        name = text(object, "name");
        title = text(object, "title");
        begintime = text(object, "begintime");
        endtime = text(object, "endtime");
        live_status = object.optInt("live_status");
        live_id = object.optInt("live_id");
        coursetype = object.optInt("coursetype");
        price = object.optDouble("price", 0);
        grade_name = text(object, "grade_name");
        subject_name = text(object, "subject_name");
        salevolume = object.optInt("salevolume");
        applause_rate = object.optDouble("applause_rate", -1);
        undo_course = object.optInt("undo_course");
        record_url_board = text(object, "record_url_board");
        record_url_camera = text(object, "record_url_camera");
        record_msg = text(object, "record_msg");
        teacher_name = text(object, "teacher_name");
        teacher_id = object.optInt("teacher_id");
        student_uid = object.optLong("student_uid");
        homeclasstest = text(object, "homeclasstest");
        how_to_teach = text(object, "how_to_teach");
    }

    /**
     * A missing or JSON-null value reads as "".
     */
    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }
}

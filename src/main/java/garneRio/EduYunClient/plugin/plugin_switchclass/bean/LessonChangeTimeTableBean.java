/*
 * Parses the lesson-change timetable answer into nested beans and fetches that answer over TCP.
 * The static request builds a JSON body from the caller's identity and a SelectRequestData, sends
 * it with TcpClient, and hands the parsed bean or an error text to the OnResultListener. Parsing
 * runs top-down: the outer constructor turns the table array into rows, each row's constructor
 * turns its list into cells, and each cell's constructor reads its classrooms into SDEnum entries.
 * Missing keys fall back to the optX defaults (0 or an empty string), and missing arrays leave the
 * lists empty rather than null.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;

/**
 * Timetable of one week for the lesson-change screens (21,100): one row per class hour, each row
 * holding the lesson cells of the week, plus the week list and the screen flags.
 */
public class LessonChangeTimeTableBean implements Serializable {
    /**
     * Rows in server order; StudentTimeTableAdapter reads row position / 8 from this list, so row
     * order here is the grid's top-to-bottom order.
     */
    public List<LessonChangeTimeTable> table = new ArrayList<>();
    public List<SDEnum> sep_weeks = new ArrayList<>();
    public String sep_weeks_now;
    public int has_finish_button;
    public int has_sep_week;
    public int op_status;

    public LessonChangeTimeTableBean(JSONObject object) {
        // optJSONArray gives null when the key is absent or not an array, so a missing table
        // leaves the list empty instead of throwing.
        JSONArray array = object.optJSONArray("table");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Entries that are not objects are dropped, so later rows move up one place rather
                // than leaving a gap.
                if (o != null)
                    table.add(new LessonChangeTimeTable(o));
            }
        }
        JSONArray weeks = object.optJSONArray("sep_weeks");
        if (weeks != null) {
            for (int i = 0; i < weeks.length(); i++) {
                JSONObject o = weeks.optJSONObject(i);
                if (o != null)
                    sep_weeks.add(new SDEnum(o));
            }
        }
        // optString yields an empty string, not null, when the key is missing.
        sep_weeks_now = object.optString("sep_weeks_now");
        // These three flags are ints, and each is 0 when its key is absent.
        has_finish_button = object.optInt("has_finish_button");
        has_sep_week = object.optInt("has_sep_week");
        op_status = object.optInt("op_status");
    }

    /**
     * Asks for the timetable that the request data describes. The listener gets the bean and a null
     * message, or null and the error text.
     */
    public static void getLessonChangeTimeTableBeanDate(Context context, long uid, int school_id, int user_type, int class_id,
                                                        SelectRequestData data, final OnResultListener<LessonChangeTimeTableBean> listener) {
        // Only building the body sits in this try; if a put throws, nothing is sent and the
        // listener is not called.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("user_type", user_type);
            json.put("class_id", class_id);
            // The server key is request_type, filled from CHANGE_CLASS_TYPE (1 substitute, 2
            // reschedule, 3 classroom).
            json.put("request_type", data.CHANGE_CLASS_TYPE);
            json.put("begin_time", data.begin_time);
            json.put("original_id", data.original_id);
            json.put("sep_week", data.sep_week);
            json.put("table_num", data.table_num);
            // Before any classroom is chosen, 0 is sent as the classroom id.
            json.put("classroom_id", data.changeSdEnum_classdata == null ? 0 : data.changeSdEnum_classdata.id);
            // The answer arrives asynchronously in onResult; start() sends the request.
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_TIMETABLE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // On success the content is the timetable JSON, and the message
                            // argument is null.
                            listener.onResult(new LessonChangeTimeTableBean(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Content that is not valid JSON turns into a null bean with a
                            // localized parse-error text.
                            listener.onResult(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // On failure the result content itself is passed on as the error text.
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One class hour (row) of the week: its number, label and time, and the lesson cells of the
     * row. Entry 0 of list belongs to the label column, entries 1 to 7 are Monday to Sunday.
     */
    public static class LessonChangeTimeTable implements Serializable {
        public int class_hour;
        public String class_hour_name;
        public String class_hour_time;
        public List<LessonChangeTable> list = new ArrayList<>();

        public LessonChangeTimeTable(JSONObject object) {
            class_hour = object.optInt("class_hour");
            class_hour_name = object.optString("class_hour_name");
            class_hour_time = object.optString("class_hour_time");
            JSONArray array = object.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Cells keep array order, and the adapter treats list index k as column k, so
                    // the mapping holds only while every entry is an object.
                    JSONObject o = array.optJSONObject(i);
                    if (o != null)
                        list.add(new LessonChangeTable(o));
                }
            }
        }
    }

    /**
     * One lesson cell: the day, what is taught and by whom, and the classrooms that can be picked
     * for it.
     */
    public static class LessonChangeTable implements Serializable {
        public String date;
        public int week;
        public String show_name;
        public int study_id;
        public String study_name;
        public long teacher_uid;
        public String teacher_name;
        public long class_id;
        public String class_name;
        public int classroom_id;
        public int moving_id;
        public List<SDEnum> classrooms = new ArrayList<>();

        public LessonChangeTable(JSONObject object) {
            date = object.optString("date");
            week = object.optInt("week");
            show_name = object.optString("show_name");
            study_id = object.optInt("study_id");
            study_name = object.optString("study_name");
            // optLong gives 0 for a missing teacher or class id, the same as optInt does for the
            // int ids.
            teacher_uid = object.optLong("teacher_uid");
            teacher_name = object.optString("teacher_name");
            class_id = object.optLong("class_id");
            class_name = object.optString("class_name");
            classroom_id = object.optInt("classroom_id");
            moving_id = object.optInt("moving_id");
            // Each cell carries its own classroom choices; a missing array leaves classrooms
            // empty.
            JSONArray array = object.optJSONArray("classrooms");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null)
                        classrooms.add(new SDEnum(o));
                }
            }
        }
    }
}

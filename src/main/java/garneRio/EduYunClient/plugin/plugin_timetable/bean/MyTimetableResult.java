/*
 * Holds the result of the my-timetable query and the static call that requests it.
 * getTimeTableData writes the request fields into JSON and sends them via TcpClient with the
 * SUB_MY_TIMETABLE sub-command. The reply is parsed by the private JSON constructor into period
 * and term info, can_b and can_f flags, timetable rows, option lists and children. Both
 * constructors create all four lists, so callers can iterate them without null checks.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

/**
 * Serializable, so its lists' element types must also serialize for the object to be passed whole.
 */
public class MyTimetableResult implements Serializable {
    public long res;
    public String reason;

    public int time_id;
    public String time_name;
    public int term_id;
    public String term_name;

    public long student_uid;
    /**
     * Raw integers from the response, 0 when missing; their meaning is set by the server.
     */
    public int can_b;
    public int can_f;
    public String class_name;

    public List<LessonChangeTimeTableBean.LessonChangeTimeTable> table;
    public List<SDEnum> time_list;
    public List<SDEnum> term_list;
    public List<MoveChild> children_list;

    /**
     * Empty placeholder with no response data and all four lists empty.
     */
    public MyTimetableResult() {
        table = new ArrayList<>();
        time_list = new ArrayList<>();
        term_list = new ArrayList<>();
        children_list = new ArrayList<>();
    }

    /**
     * Private, so parsed instances come only from getTimeTableData.
     */
    private MyTimetableResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        time_id = object.optInt("time_id");
        time_name = object.optString("time_name");
        term_id = object.optInt("term_id");
        term_name = object.optString("term_name");

        student_uid = object.optLong("student_uid");
        can_b = object.optInt("can_b");
        can_f = object.optInt("can_f");
        class_name = object.optString("class_name");

        // Lists are created before parsing, so a missing array leaves an empty list rather than
        // null.
        table = new ArrayList<>();
        time_list = new ArrayList<>();
        term_list = new ArrayList<>();
        children_list = new ArrayList<>();
        JSONArray table_array = object.optJSONArray("table");
        if (table_array != null) {
            int len = table_array.length();
            for (int k = 0; k < len; k++) {
                JSONObject o = table_array.optJSONObject(k);
                // Each row is parsed by the switch-class plugin's timetable bean, so the row
                // format is shared with that plugin.
                LessonChangeTimeTableBean.LessonChangeTimeTable t = new LessonChangeTimeTableBean.LessonChangeTimeTable(o);
                table.add(t);
            }
        }
        JSONArray time_array = object.optJSONArray("time_list");
        if (time_array != null) {
            int len = time_array.length();
            for (int k = 0; k < len; k++) {
                JSONObject o = time_array.optJSONObject(k);
                SDEnum t = new SDEnum(o);
                time_list.add(t);
            }
        }
        JSONArray term_array = object.optJSONArray("term_list");
        if (term_array != null) {
            int len = term_array.length();
            for (int k = 0; k < len; k++) {
                JSONObject o = term_array.optJSONObject(k);
                SDEnum t = new SDEnum(o);
                term_list.add(t);
            }
        }
        JSONArray children_array = object.optJSONArray("children_list");
        if (children_array != null) {
            int len = children_array.length();
            for (int k = 0; k < len; k++) {
                JSONObject o = children_array.optJSONObject(k);
                MoveChild t = new MoveChild(o);
                children_list.add(t);
            }
        }

    }

    /**
     * f_or_b is sent along with time_id and term_id. On success the listener gets the result plus
     * the server's reason. On transport failure it gets null plus the transport content.
     */
    public static void getTimeTableData(Context context, RequestData data, OnResultListener<MyTimetableResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", data.uid);
            json.put("school_id", data.school_id);
            json.put("user_type", data.user_type);
            json.put("class_id", data.class_id);

            json.put("student_uid", data.student_uid);
            json.put("time_id", data.time_id);
            json.put("term_id", data.term_id);
            json.put("f_or_b", data.f_or_b);

            onTcpListener tcpListener = new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            MyTimetableResult result = new MyTimetableResult(jsonObject);
                            // The reason is passed even on success, so a listener must check the
                            // result and its res rather than the message.
                            onResultListener.onResult(result, result.reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, tcpResult.getContent());
                    }
                }
            };
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_MY_TIMETABLE, json.toString(), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds a parsed course-choosing list response, plus the static request that fetches it.
 * getChooseCourseList copies the request entity into JSON and sends it through TcpClient with the
 * SUB_CHOOSE_LIST sub-command. On success it parses the reply into this class and hands it to the
 * listener. The constructor reads the children, choice items, school year and term option lists,
 * and the currently chosen year and term.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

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
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ChooseListEntity {
    public long res;
    public String reason;
    public List<MoveChild> children_list;
    public long student_uid;
    public List<MoveChooseItem> list;

    /**
     * Each list field stays null when its array is absent from the response, rather than being
     * empty.
     */
    public List<SDEnum> school_year_list;
    public List<SDEnum> school_term_list;

    public int year_id;
    public String year_name;
    public int term_id;
    public String term_name;

    /**
     * Missing scalar fields fall back to the opt defaults. Each array element is parsed in order,
     * keeping the server's ordering.
     */
    public ChooseListEntity(JSONObject object) {
        res = object.optInt("res");
        reason = object.optString("reason");
        JSONArray array = object.optJSONArray("children_list");
        if (array != null) {
            children_list = new ArrayList<>();
            for (int k = 0; k < array.length(); k++) {
                JSONObject childObject = array.optJSONObject(k);
                MoveChild child = new MoveChild(childObject);
                children_list.add(child);
            }
        }
        // Read from the top level of the response, separately from each child's own student_uid.
        student_uid = object.optLong("student_uid");
        JSONArray list_array = object.optJSONArray("list");
        if (list_array != null) {
            list = new ArrayList<>();
            for (int k = 0; k < list_array.length(); k++) {
                JSONObject listObject = list_array.optJSONObject(k);
                MoveChooseItem scheduleItem = new MoveChooseItem(listObject);
                list.add(scheduleItem);
            }
        }

        JSONArray school_year_list = object.optJSONArray("school_year_list");
        if (school_year_list != null) {
            this.school_year_list = new ArrayList<>();
            for (int k = 0; k < school_year_list.length(); k++) {
                JSONObject listObject = school_year_list.optJSONObject(k);
                SDEnum item = new SDEnum(listObject);
                this.school_year_list.add(item);
            }
        }
        JSONArray school_term_list = object.optJSONArray("school_term_list");
        if (school_term_list != null) {
            this.school_term_list = new ArrayList<>();
            for (int k = 0; k < school_term_list.length(); k++) {
                JSONObject listObject = school_term_list.optJSONObject(k);
                SDEnum item = new SDEnum(listObject);
                this.school_term_list.add(item);
            }
        }
        year_id = object.optInt("year_id");
        year_name = object.optString("year_name");
        term_id = object.optInt("term_id");
        term_name = object.optString("term_name");
    }

    /**
     * Only the eight fields below are sent from the entity. The listener gets the result with a
     * null message on success, or null with the transport content on failure.
     */
    public static void getChooseCourseList(Context context, ChooseListRequestEntity entity, OnNetRequestListener<ChooseListEntity> listener) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", entity.uid);
            json.put("school_id", entity.school_id);
            json.put("user_type", entity.user_type);
            json.put("class_id", entity.class_id);
            json.put("student_uid", entity.student_uid);
            json.put("year_id", entity.year_id);
            json.put("term_id", entity.term_id);
            json.put("txt", entity.txt);
            onTcpListener tcpListener = new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The callback runs when TcpClient reports back; this method returns as soon
                    // as the request is started.
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            ChooseListEntity result = new ChooseListEntity(jsonObject);
                            listener.onRequest(result, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onRequest(null, tcpResult.getContent());
                    }
                }
            };
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_CHOOSE_LIST, json.toString(), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One choosable arrangement. Times are kept as the strings the server sends, and status is the
     * raw integer with 0 when missing.
     */
    public static class MoveChooseItem {
        public int arrange_id;
        public String arrange_name;
        public String view_time;
        public String choose_time;
        public int status;

        public MoveChooseItem(JSONObject object) {
            arrange_id = object.optInt("arrange_id");
            arrange_name = object.optString("arrange_name");
            view_time = object.optString("view_time");
            choose_time = object.optString("choose_time");
            status = object.optInt("status");
        }
    }
}

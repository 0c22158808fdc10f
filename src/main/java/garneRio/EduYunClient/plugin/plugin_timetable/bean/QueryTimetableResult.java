/*
 * Parses a timetable query reply into a list of display items. Each item carries the parameters,
 * such as uid, class, time, term and f_or_b, that can be used to ask for that timetable.
 * getTimeTableData sends caller-built JSON with the SUB_QUERY_TIMETABLE sub-command and reports
 * the parsed result, its res and its reason to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;

public class QueryTimetableResult implements Serializable {

    public long res;
    public String reason;

    public List<QueryItem> list;

    /**
     * Only getTimeTableData builds this. A response without a list array gives an empty list.
     */
    QueryTimetableResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        JSONArray array = object.optJSONArray("list");
        list = new ArrayList<>();
        for (int k = 0; array != null && k < array.length(); k++) {
            QueryItem item = new QueryItem(array.optJSONObject(k));
            list.add(item);
        }
    }

    /**
     * A non-static inner class, so every item keeps a reference to its enclosing result, which is
     * why both are Serializable.
     */
    public class QueryItem implements Serializable {
        public int order_id;
        public String show;

        public long uid;
        public int user_type;
        public int class_id;
        public int school_id;
        public int time_id;
        public int term_id;
        /**
         * Copied unchanged from the reply, as an integer with 0 when missing.
         */
        public int f_or_b;
        public String name;

        QueryItem(JSONObject object) {
            order_id = object.optInt("order_id");
            show = object.optString("show");
            uid = object.optLong("uid");
            user_type = object.optInt("user_type");
            class_id = object.optInt("class_id");
            school_id = object.optInt("school_id");
            time_id = object.optInt("time_id");
            term_id = object.optInt("term_id");
            f_or_b = object.optInt("f_or_b");
            name = object.optString("name");
        }
    }

    /**
     * On transport failure the listener gets a null result, res 0 and the transport content as
     * reason.
     */
    public static void getTimeTableData(Context context, JSONObject json, onTimeTableDataListener onResultListener) {
        onTcpListener tcpListener = new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                if (tcpResult.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                        QueryTimetableResult result = new QueryTimetableResult(jsonObject);
                        onResultListener.onTimeTableData(result, result.res, result.reason);
                    } catch (JSONException e) {
                        // Invalid reply JSON is only printed, and the listener is not called.
                        e.printStackTrace();
                    }
                } else {
                    onResultListener.onTimeTableData(null, 0, tcpResult.getContent());
                }
            }
        };
        TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_QUERY_TIMETABLE, json.toString(), tcpListener);
        client.start();
    }

    /**
     * Receives the result with res and reason split out, so callers can branch on res without
     * reading the result.
     */
    public interface onTimeTableDataListener {
        void onTimeTableData(QueryTimetableResult result, long res, String reason);
    }
}

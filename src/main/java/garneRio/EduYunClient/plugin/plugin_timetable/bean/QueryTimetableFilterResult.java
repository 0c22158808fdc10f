/*
 * Parses the timetable filter options into up to four groups, each an enum id, a display name and
 * a list of SDEnum choices. getQueryTimetableFilter sends caller-built JSON via TcpClient with the
 * SUB_QUERY_TIMETABLE_FILTER sub-command. It delivers the parsed result with the server reason on
 * success, or null with the transport content on failure.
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
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class QueryTimetableFilterResult implements Serializable {
    public long res;
    public String reason;

    /**
     * Each group's id comes from optInt, so a missing id reads as 0.
     */
    public int enum_one;
    public String enum_one_name;
    public List<SDEnum> list_one;

    public int enum_two;
    public String enum_two_name;
    public List<SDEnum> list_two;

    public int enum_three;
    public String enum_three_name;
    public List<SDEnum> list_three;

    public int enum_four;
    public String enum_four_name;
    public List<SDEnum> list_four;

    /**
     * Leaves every field at its default, so all four lists are null here, unlike the JSON
     * constructor.
     */
    public QueryTimetableFilterResult() {
    }

    /**
     * Names stay null when missing or JSON-null. Each list is always created and is empty for an
     * empty or missing array.
     */
    public QueryTimetableFilterResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");

        enum_one = object.optInt("enum_one");
        if (!object.isNull("enum_one_name")) {
            enum_one_name = object.optString("enum_one_name");
        }
        // The same array variable is reused for each of the four groups in turn.
        JSONArray array = object.optJSONArray("list_one");
        list_one = new ArrayList<>();
        // Checking array for null in the loop condition lets a missing array skip the loop while
        // the list is still created.
        for (int k = 0; array != null && k < array.length(); k++) {
            SDEnum e = new SDEnum(array.optJSONObject(k));
            list_one.add(e);
        }

        enum_two = object.optInt("enum_two");
        if (!object.isNull("enum_two_name")) {
            enum_two_name = object.optString("enum_two_name");
        }
        array = object.optJSONArray("list_two");
        list_two = new ArrayList<>();
        for (int k = 0; array != null && k < array.length(); k++) {
            SDEnum e = new SDEnum(array.optJSONObject(k));
            list_two.add(e);
        }

        enum_three = object.optInt("enum_three");
        if (!object.isNull("enum_three_name")) {
            enum_three_name = object.optString("enum_three_name");
        }
        array = object.optJSONArray("list_three");
        list_three = new ArrayList<>();
        for (int k = 0; array != null && k < array.length(); k++) {
            SDEnum e = new SDEnum(array.optJSONObject(k));
            list_three.add(e);
        }

        enum_four = object.optInt("enum_four");
        if (!object.isNull("enum_four_name")) {
            enum_four_name = object.optString("enum_four_name");
        }
        array = object.optJSONArray("list_four");
        list_four = new ArrayList<>();
        for (int k = 0; array != null && k < array.length(); k++) {
            SDEnum e = new SDEnum(array.optJSONObject(k));
            list_four.add(e);
        }
    }

    /**
     * The request JSON is sent exactly as given, so the caller must supply all fields the server
     * expects.
     */
    public static void getQueryTimetableFilter(Context context, JSONObject json, OnNetRequestListener<QueryTimetableFilterResult> onResultListener) {

        onTcpListener tcpListener = new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                if (tcpResult.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                        QueryTimetableFilterResult result = new QueryTimetableFilterResult(jsonObject);
                        // The server reason is passed on success too, so callers should check
                        // result.res.
                        onResultListener.onRequest(result, result.reason);
                    } catch (JSONException e) {
                        // Invalid reply JSON is only printed, and the listener receives nothing.
                        e.printStackTrace();
                    }
                } else {
                    onResultListener.onRequest(null, tcpResult.getContent());
                }
            }
        };
        TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_QUERY_TIMETABLE_FILTER, json.toString(), tcpListener);
        client.start();
    }
}

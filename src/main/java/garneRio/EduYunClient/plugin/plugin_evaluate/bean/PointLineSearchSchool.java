/*
 * Sends a college-name search as JSON on channel 29 and turns the reply into a list of colleges
 * handed to one listener. The listener always gets a fresh entity: a transport failure or
 * unreadable reply reports status 0 with the raw content, while a parsed reply reports its res and
 * reason. list is filled only when res is positive.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * One page of colleges found by name for the score-line search (SUB_POINT_LINE_SEARCH_SCHOOL).
 * list is null when the request failed.
 */
public class PointLineSearchSchool {
    public List<SearchSchool> list;

    public interface onSearchSchoolListener {
        /**
         * entity is never null; status is the reply's res, 0 on failure; message is the reply's
         * reason or the failed request's content.
         */
        void onSearchSchool(PointLineSearchSchool entity, long status, String message);
    }

    public static void getSearchSchool(Context context, JSONObject request, final onSearchSchoolListener listener) {
        // request is read only once, by toString, before sending; the listener is called later
        // from onResult and is not checked for null.
        new TcpClient(context, 29, Sub_Evaluation.SUB_POINT_LINE_SEARCH_SCHOOL, request.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                PointLineSearchSchool entity = new PointLineSearchSchool();
                if (!result.isSuccessed()) {
                    listener.onSearchSchool(entity, 0, result.getContent());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    long res = json.optLong("res");
                    JSONArray array = json.optJSONArray("list");
                    // A positive res with no list array still gives an empty list, not null; e.g.
                    // res 1 and no "list" key yields size 0.
                    if (res > 0) {
                        entity.list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0, n = array.length(); i < n; i++) {
                                entity.list.add(new SearchSchool(array.optJSONObject(i)));
                            }
                        }
                    }
                    listener.onSearchSchool(entity, res, json.optString("reason"));
                } catch (JSONException e) {
                    listener.onSearchSchool(entity, 0, result.getContent());
                }
            }
        }).start();
    }

    /**
     * One college: id, name, badge picture and paging key.
     */
    public static class SearchSchool {
        public long id;
        public String name;
        public String img;
        public int order_id;

        /**
         * Missing keys fall back to 0 or an empty string, so order_id 0 means the reply gave none.
         */
        SearchSchool(JSONObject json) {
            id = json.optLong("id");
            name = json.optString("name");
            img = json.optString("img");
            order_id = json.optInt("order_id");
        }
    }
}

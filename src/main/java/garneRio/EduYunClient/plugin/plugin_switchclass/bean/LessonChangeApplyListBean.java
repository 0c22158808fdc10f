/*
 * Loads and deletes lesson-change applications over TcpClient, and models one row of the list.
 * Unlike the other requests in this package, both methods take the identity fields from the
 * caller. getLessonApplyList fetches one page for a tab, starting after last_order_id. It turns
 * each object in the reply's list into a LessonChangeApply tagged with that tab. deleteLessonApply
 * removes one application by request id and maps the server's res to data or error.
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
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Lesson-change applications of one tab (type 0 pending, 1 processed), paged by order_id
 * (21,92), and their deletion (21,96).
 */
public class LessonChangeApplyListBean implements Serializable {

    /**
     * size is the page length; last_order_id marks where the requested page starts.
     */
    public static void getLessonApplyList(Context context, long uid, int school_id, int user_type, int class_id,
                                          int last_order_id, int size, final int type,
                                          final OnNetRequestListener<List<LessonChangeApply>> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("user_type", user_type);
            json.put("class_id", class_id);
            json.put("last_order_id", last_order_id);
            json.put("size", size);
            // Also read in the callback as the default type of each row, which is why the
            // parameter is final.
            json.put("type", type);
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_APPLY_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            List<LessonChangeApply> list = new ArrayList<>();
                            // A reply without a list yields an empty list rather than an error.
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.optJSONObject(i);
                                    // Non-object entries are dropped, so the list may be shorter
                                    // than the array.
                                    if (o != null)
                                        list.add(new LessonChangeApply(o, type));
                                }
                            }
                            // Success carries the list and no error text.
                            listener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one application. Success hands the server's reason as data and no error.
     */
    public static void deleteLessonApply(Context context, long uid, int school_id, int user_type, int class_id,
                                         long request_id, final OnNetRequestListener<String> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("user_type", user_type);
            json.put("class_id", class_id);
            json.put("request_id", request_id);
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_DELETE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // res above 0 counts as deleted; e.g. res 1 with reason R gives data
                            // R, while res 0 gives error R.
                            if (object.optInt("res") > 0)
                                listener.onRequest(object.optString("reason"), null);
                            else
                                listener.onRequest(null, object.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // On a transport failure the result content is passed as the error.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One application row: who asked for which kind of change and when, and its state.
     */
    public static class LessonChangeApply implements Serializable {
        public long request_id;
        public int request_type;
        /**
         * Tab type of the row; taken from the listType the page was loaded with when the object
         * has no type.
         */
        public int type;
        /**
         * Paging key, matching the last_order_id request field.
         */
        public int order_id;
        public String apply_name;
        public String apply_time;
        public String content;
        /**
         * The list adapter shows it only on tabs other than 0.
         */
        public String status_name;

        /**
         * Missing strings come back empty and missing numbers as 0.
         */
        public LessonChangeApply(JSONObject object, int listType) {
            request_id = object.optLong("request_id");
            request_type = object.optInt("request_type");
            type = object.optInt("type", listType);
            order_id = object.optInt("order_id");
            apply_name = object.optString("apply_name");
            apply_time = object.optString("apply_time");
            content = object.optString("content");
            status_name = object.optString("status_name");
        }
    }
}

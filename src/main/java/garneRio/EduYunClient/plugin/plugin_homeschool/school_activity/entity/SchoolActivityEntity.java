/*
 * Wraps the school activity network calls: paging the activity list, clearing activities, deleting
 * chosen activities and adding one. Each static method builds a JSON request, starts a TcpClient
 * with its own pair of numeric codes, and passes the parsed reply to the caller's listener. Only
 * the list query builds an entity: its private constructor reads the reply into the public fields
 * and turns each element of "list" into an ActivityQueryRows. For paging, the caller passes the
 * last_id from the previous reply back in to get the next PAGE_SIZE rows.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class SchoolActivityEntity {
    /**
     * Filled only by the constructor; it stays empty when the reply has no "list" array.
     */
    public final List<ActivityQueryRows> list = new ArrayList<>();// 活动列表
    public int has_publish_power;//是否有发布活动权限
    /**
     * Paging cursor: the caller sends this back as last_id to fetch the following page.
     */
    public int last_id;//滑动加载最后项的id
    public boolean can_send_sms;// 是否可发送短信

    public static final int PAGE_SIZE = 20;//页大小

    //活动信息
    private SchoolActivityEntity(JSONObject object) {
        // optInt and optBoolean give 0 or false for missing keys, so a partial reply still builds
        // an entity.
        has_publish_power = object.optInt("has_publish_power");
        last_id = object.optInt("last_id");
        can_send_sms = object.optBoolean("can_send_sms");
        JSONArray jsonArray = object.optJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each row gets this entity's has_publish_power, so every row uses the same
                // publish permission.
                list.add(new ActivityQueryRows(jsonArray.optJSONObject(i), has_publish_power));
            }
        }
    }

    public interface onActivityInfoListener {
        /**
         * On success, entity is set and tips is null. On any failure, entity is null, last_id is 0
         * and tips holds the message to show.
         */
        void onActivityInfo(SchoolActivityEntity entity, int last_id, String tips);
    }

    public static void getActivityInfo(final Activity activity, IdentityBean identity, int last_id, final onActivityInfoListener listener) {

        JSONObject object = new JSONObject();
        try {
            object.put("user_type", identity.user_type);
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("class_id", identity.class_id);
            object.put("last_id", last_id);
            // Each page asks for PAGE_SIZE rows, starting after the given last_id.
            object.put("page_size", SchoolActivityEntity.PAGE_SIZE);

            TcpClient client = new TcpClient(activity, 21, 72, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject res = new JSONObject(result.getContent());
                            // getInt throws when the reply has no last_id. In that case the catch
                            // prints the error and reports a failure to the listener.
                            listener.onActivityInfo(new SchoolActivityEntity(res), res.getInt("last_id"), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onActivityInfo(null, 0, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onActivityInfo(null, 0, result.getContent());
                    }
                }
            });
            // The request goes out only here. If building the JSON threw before this point,
            // nothing is sent and the listener is never called.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键清理活动
     */
    public static void getClearActivitiesInfo(Activity activity, long uid ,
                                              long user_type, long school_id, int class_id,
                                              final OnNetRequestListener<Integer> listener) {

        // Sends the clear request for the given user, school and class.
        JSONObject object = new JSONObject();
        try {
            object.put("user_type", user_type);
            object.put("uid", uid);
            object.put("school_id", school_id);
            object.put("class_id", class_id);

            TcpClient client = new TcpClient(activity, 21, 82, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            if(listener!= null) {
                                // The listener gets the reply's res code and res_msg text. On
                                // transport failure it gets a null code with the error content.
                                listener.onRequest(object.optInt("res"), object.optString("res_msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is only printed, and the listener is
                            // not called.
                            e.printStackTrace();
                        }
                    }else if(listener!= null){
                        listener.onRequest(null,result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface onDeteleActivityListener {
        /**
         * On success, ids is the list the caller passed in; on failure it is null and tips
         * explains why.
         */
        void onDeteleActivity(List<Long> ids, int res, String tips);
    }

    /***
     * 在校园里删除活动
     * @param context
     * @param ids
     * @param user_type
     * @param uid
     * @param listener
     */
    public static void getDeteleActivity(Activity context, final List<Long> ids, int user_type, long uid,
                                         final onDeteleActivityListener listener) {
        // A null or empty selection returns at once with a prompt message, and no request is sent.
        if (ids == null || ids.isEmpty()) {
            listener.onDeteleActivity(null, 0, context.getString(R.string.tips_please_select_del));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // For example, ids [3, 7] builds "3,7,", and deleteCharAt drops the trailing comma to
            // give "3,7". This is safe because the list was checked to be non-empty.
            StringBuilder id_strb = new StringBuilder();
            for (Long id : ids) {
                id_strb.append(id).append(',');
            }
            id_strb.deleteCharAt(id_strb.length() - 1);
            object.put("ids", id_strb.toString());
            object.put("user_type", user_type);
            object.put("uid", uid);

            TcpClient client = new TcpClient(context, 21, 75, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject reason = new JSONObject(result.getContent());
                            int res = reason.optInt("res");
                            // res 1 means success, and the original ids are passed back so the
                            // caller can remove those rows.
                            if (res == 1) {
                                listener.onDeteleActivity(ids, res, null);
                            } else {
                                // A missing or JSON-null "reason" falls back to the generic
                                // delete-failed message.
                                if (reason.isNull("reason")) {
                                    listener.onDeteleActivity(null, res, context.getString(R.string.tips_delete_fail));
                                } else {
                                    listener.onDeteleActivity(null, res, reason.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (listener != null) {
                        listener.onDeteleActivity(null, 0, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller builds the whole request object. The listener gets res and the res_mes text, or a
     * null code with the error content when the request fails.
     */
    public static void getAddActivitiesInfo(Activity activity, JSONObject object, final OnNetRequestListener<Integer> listener) {

        TcpClient client = new TcpClient(activity, 21, 74, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        if(listener!= null) {
                            listener.onRequest(object.optInt("res"), object.optString("res_mes"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(listener!= null){
                    listener.onRequest(null,result.getContent());
                }
            }
        });
        client.start();
    }
}

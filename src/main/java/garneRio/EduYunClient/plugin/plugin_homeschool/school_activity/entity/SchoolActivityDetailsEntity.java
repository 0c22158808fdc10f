/*
 * getActivityDetailsInfo builds the request from the activity id, the caller's identity fields and
 * the message type name, sends it through a TcpClient, and on success parses the answer with the
 * private constructor. Instances therefore come only from a server answer. The listener gets
 * either an entity or an error text: the JSON error string when parsing fails, or the result
 * content when the request fails. The res code arrives inside a parsed entity, and the listener
 * must check it.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Detail of one school activity (21,73): res (negative codes for missing parameters, failure,
 * no class service, too few points, deleted), the text, sender, pictures, targets and share text.
 * The edit screen gets it as it is.
 */
public class SchoolActivityDetailsEntity implements Serializable {
    /**
     * Read as sent; a missing key gives 0.
     */
    public int res;
    public String store_url;
    public long id;
    public String title;
    public String content;
    public String name_send;
    public long uid_send;
    public String publish_date;
    public int status;
    public int mes;
    public String class_ids;
    public String class_names;
    public String group_ids;
    public String group_names;
    public String share_title;
    public String share_content;
    public String share_url;
    /**
     * Starts empty and stays empty when mes_pic is absent, so it is never null.
     */
    public List<ActivityInfoPic> mes_pic = new ArrayList<>();

    /**
     * optString and optLong give "" and 0 for missing keys, so an answer with missing keys still
     * yields an entity.
     */
    private SchoolActivityDetailsEntity(JSONObject object) {
        res = object.optInt("res");
        store_url = object.optString("store_url");
        id = object.optLong("id");
        title = object.optString("title");
        content = object.optString("content");
        name_send = object.optString("name_send");
        uid_send = object.optLong("uid_send");
        publish_date = object.optString("publish_date");
        status = object.optInt("status");
        mes = object.optInt("mes");
        class_ids = object.optString("class_ids");
        class_names = object.optString("class_names");
        group_ids = object.optString("group_ids");
        group_names = object.optString("group_names");
        share_title = object.optString("share_title");
        share_content = object.optString("share_content");
        share_url = object.optString("share_url");
        JSONArray array = object.optJSONArray("mes_pic");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Entries that are not objects are skipped, so positions in mes_pic can differ
                // from those in the source array.
                if (o != null)
                    mes_pic.add(new ActivityInfoPic(o));
            }
        }
    }

    public static void getActivityDetailsInfo(Context context, long id, IdentityBean identity, String message_type_name,
                                              final OnNetRequestListener<SchoolActivityDetailsEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // identity is read field by field here, so it must not be null.
            json.put("uid", identity.uid);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("uid_child", identity.uid_child);
            json.put("message_type_name", message_type_name);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_ACTIVITY_INFO_DTL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Successful content that is not a JSON object throws here and takes
                            // the catch below, which reports the JSON error text instead.
                            listener.onRequest(new SchoolActivityDetailsEntity(new JSONObject(result.getContent())), null);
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
            // A failure while building the request is only printed; no request is sent and the
            // listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * One picture of the activity, full size and thumbnail.
     */
    public static class ActivityInfoPic implements Serializable {
        public String img;
        public String img_thumbnail;

        public ActivityInfoPic(JSONObject object) {
            img = object.optString("img");
            img_thumbnail = object.optString("img_thumbnail");
        }
    }
}

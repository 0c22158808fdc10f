/*
 * Fetches the start dates a lesson change may take effect from and holds them as id and label
 * pairs for a picker. getLessonChangeTimeChose sends the signed-in identity from BaseData. The
 * reply's list is read entry by entry into LessonChangeTimeChose items through a private
 * constructor and passed to the listener, or an error text is passed instead.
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Start dates a lesson change may take effect from (21,98).
 */
public class LessonChangeTimeChoseEntity implements Serializable {
    /**
     * Starts as an empty list; it stays empty for the public constructor or a reply without a
     * list.
     */
    public List<LessonChangeTimeChose> list = new ArrayList<>();

    /**
     * Gives an empty list, for use before or without a server reply.
     */
    public LessonChangeTimeChoseEntity() {
    }

    private LessonChangeTimeChoseEntity(JSONObject object) {
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Non-object entries are skipped, so the list may be shorter than the array.
                if (o == null)
                    continue;
                LessonChangeTimeChose item = new LessonChangeTimeChose();
                // A missing id reads as 0 and a missing name as an empty string.
                item.id = o.optLong("id");
                item.name = o.optString("name");
                list.add(item);
            }
        }
    }

    public static void getLessonChangeTimeChose(Context context, final OnNetRequestListener<LessonChangeTimeChoseEntity> listener) {
        try {
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identity = baseData.getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_TIME_CHOSE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Success carries the dates and no error text.
                            listener.onRequest(new LessonChangeTimeChoseEntity(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body gives no data and a localized error text.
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
     * One start date: its id and label. The picker shows the label.
     */
    public class LessonChangeTimeChose implements Serializable {
        public long id;
        public String name;

        @Override
        public String toString() {
            // A null name shows as an empty label instead of the text "null".
            return name == null ? "" : name;
        }
    }
}

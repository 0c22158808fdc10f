/*
 * Fetches the classrooms a lesson may move to and holds them as SDEnum entries.
 * getLessonChangeClassRoom sends the signed-in identity from BaseData. On a reply it builds this
 * object through the private constructor and passes it to the listener, or it passes an error text
 * instead.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Classrooms the teacher may move a lesson to (21,103).
 */
public class LessonChangeClassRoomEntity {
    /**
     * Starts as an empty list and stays empty when the reply has no list.
     */
    public List<SDEnum> list = new ArrayList<>();

    /**
     * Private, so instances come only from a server reply; entries that are not objects are
     * skipped.
     */
    private LessonChangeClassRoomEntity(JSONObject object) {
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null)
                    list.add(new SDEnum(o));
            }
        }
    }

    public static void getLessonChangeClassRoom(Context context, final OnNetRequestListener<LessonChangeClassRoomEntity> listener) {
        try {
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identity = baseData.getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_CLASSROOM, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Success carries the classrooms and no error text.
                            listener.onRequest(new LessonChangeClassRoomEntity(new JSONObject(result.getContent())), null);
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
}

package garneRio.EduYunClient.plugin.plugin_class;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_contact_new;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Asks the server how close each member of a class is, as a percentage per uid: 22/13 for the
 * current user's view of the class, 22/14 for the view of the given (teacher) uid. The reply is
 * {"list":[{"uid":..,"closeness":..}]}. The listener always gets an answer; a failed request
 * gives an empty array, so the screens can stop refreshing.
 */
public class Closeness {
    public interface onClosenessListener {
        void result(LongSparseArray<Integer> array);
    }

    public static void getCloseness(Context context, int classId, onClosenessListener listener) {
        request(context, Sub_contact_new.GET_CLASS_CLOSENESS, classId, BaseData.getInstance(context).uid, listener);
    }

    public static void getCloseness(Context context, int classId, onClosenessListener listener, long uid) {
        request(context, Sub_contact_new.GET_CLASS_CLOSENESS_BY_TEACHER_ID, classId, uid, listener);
    }

    private static void request(Context context, int sub, int classId, long uid, final onClosenessListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("class_id", classId);
            object.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new TcpClient(context, 22, sub, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                LongSparseArray<Integer> array = new LongSparseArray<>();
                if (result.isSuccessed()) {
                    try {
                        JSONArray list = new JSONObject(result.getContent()).optJSONArray("list");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            array.put(item.optLong("uid"), item.optInt("closeness"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.result(array);
                }
            }
        }).start();
    }
}

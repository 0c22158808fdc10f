/*
 * Searches teachers for the class-check screen. getSearchTecher sends the current filters plus the
 * free text txt. On success it turns the reply's teachers array into a list of entries, each
 * holding a teacher uid, name, class hour, date and a has_data flag. The listener gets either that
 * list with the reply's message text, or null with a reason.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ClassCheckSearchTeacheEntity {
    public long uid;
    public String name;
    public int class_hour;
    public String date;
    public int has_data;

    /**
     * uid is read from the teacher_uid key, not from a uid key.
     */
    private ClassCheckSearchTeacheEntity(JSONObject json){
        uid = json.optLong("teacher_uid");
        name = json.optString("name");
        class_hour = json.optInt("class_hour");
        date = json.optString("date");
        has_data = json.optInt("has_data");
    }

    public static void getSearchTecher(Context context, ClassCheckHomepageEntity entity, final OnNetRequestListener<List<ClassCheckSearchTeacheEntity>> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", entity.uid);
            json.put("school_id", entity.school_id);
            json.put("class_id", entity.class_id);
            json.put("user_type", entity.user_type);
            json.put("date", entity.date);
            json.put("classroom_ids", entity.classroom_ids);
            json.put("select_type", entity.select_type);
            json.put("class_hour", entity.class_hour);

            json.put("sign_type", entity.sign_type);
            json.put("subject_ids", entity.subject_ids);
            json.put("teacher_uids", entity.teacher_uids);
            // txt is the only field this request adds to the set sent by getClassCheckFilter.
            json.put("txt", entity.txt);
            // Codes 21 and 89 select this request.
            new TcpClient(context, 21, 89, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            long res = json.optLong("res");
                            // A res above 0 counts as success. For example, res = 1 with three
                            // teacher objects yields a list of three entries in reply order.
                            if (res > 0) {
                                JSONArray teachers = json.optJSONArray("teachers");
                                List<ClassCheckSearchTeacheEntity> entities = new ArrayList<>();
                                for (int i = 0; i < teachers.length(); i++) {
                                    JSONObject object = teachers.optJSONObject(i);
                                    ClassCheckSearchTeacheEntity teacheEntity = new ClassCheckSearchTeacheEntity(object);

                                    entities.add(teacheEntity);
                                }
                                // On success the second argument is the message text, not null.
                                // optString gives an empty string when message is absent, so a
                                // check on that argument alone cannot tell success from failure.
                                String reason = json.optString("message");
                                listener.onRequest(entities, reason);
                            } else {
                                // A res of 0 or less gives a null list with the reason text.
                                String reason = json.optString("reason");
                                listener.onRequest(null, reason);
                            }
                        } catch (JSONException e) {
                            // Invalid reply JSON is only printed, and the listener gets no call.
                            e.printStackTrace();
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
}

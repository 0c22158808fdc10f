/*
 * Sends a teacher search by school id and name text as TCP command 21/46 and turns the reply's
 * "list" array into AttMoveGetTeacher objects for a listener. The request JSON is built first and
 * the client is then started. The result arrives in the onTcpListener callback, which either
 * parses the content or passes the failure content through as the message.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Searches the school's teachers by name (command 21/46).
 */
public class AttMoveGetTeacherEntity {

    /**
     * The listener gets the teachers found (possibly empty), or null and the error text.
     */
    public static void getAttMoveGetTeacher(Context context, int school_id, String txt, final onGetTeacherListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", school_id);
            json.put("txt", txt);
            new TcpClient(context, 21, 46, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            List<AttMoveGetTeacher> teachers = new ArrayList<>();
                            // A reply without "list" yields an empty list, not null. Entries that
                            // are not JSON objects are skipped, so the list can be shorter than
                            // the array.
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    if (item != null)
                                        teachers.add(new AttMoveGetTeacher(item));
                                }
                            }
                            // Success is signalled by a non-null list with a null message.
                            listener.onGetTeacher(teachers, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON reaches the listener as a null list
                            // with the parser's error text.
                            listener.onGetTeacher(null, e.getMessage());
                        }
                    } else {
                        // On a failed call the reply content itself is passed on as the error
                        // text.
                        listener.onGetTeacher(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class AttMoveGetTeacher {
        public long teacher_uid;
        public String name;

        AttMoveGetTeacher(JSONObject json) {
            // Missing keys become 0 and "" through optLong and optString.
            teacher_uid = json.optLong("teacher_uid");
            name = json.optString("name");
        }
    }

    public interface onGetTeacherListener {
        void onGetTeacher(List<AttMoveGetTeacher> teachers, String message);
    }
}

/*
 * Loads one page of class-session attendance summaries for the class-check home screen.
 * getClassCheckHomeResult sends the filters from a ClassCheckHomepageEntity, a paging cursor and a
 * page size of CLASSPAGE_SIZE. It then parses the reply through the private constructor. The
 * caller's last_order_id is echoed back to the listener on both success and failure, so each
 * answer can be matched to the page it asked for.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;

public class ClassCheckHomepageResult {

    /**
     * Value sent as page_size with every homepage request.
     */
    public final static int CLASSPAGE_SIZE = 20;

    public int res;
    public String reason;
    public String att_name;
    public String att_time;
    public int should_count;
    public int class_hour;
    public final List<ClassCheckHomepage> list = new ArrayList<>();

    /**
     * 课堂信息
     */
    public static class ClassCheckHomepage implements Serializable {
        /**
         * Only opt getters are used here, so every field defaults to 0 or an empty string when its
         * key is missing.
         */
        ClassCheckHomepage(JSONObject json) {
            order_id = json.optLong("order_id");
            classroom_name = json.optString("classroom_name");
            att_name = json.optString("att_name");
            subject_name = json.optString("subject_name");
            teacher_name = json.optString("teacher_name");
            actual_count = json.optInt("actual_count");
            exception_count = json.optInt("exception_count");
            select_type = json.optInt("select_type");
            is_adjust = json.optInt("is_adjust");
            sign_type = json.optInt("sign_type");
            teacher_uid = json.optLong("teacher_uid");
            date = json.optString("date");
            class_hour = json.optInt("class_hour");
        }

        public long order_id;
        public String classroom_name;
        public String att_name;
        public String subject_name;
        public String teacher_name;
        public int actual_count;
        public int exception_count;
        public int select_type;
        public int is_adjust;
        public int sign_type;
        public long teacher_uid;
        public String date;
        public int class_hour;

    }

    /**
     * Reads res and reason first. If res is exactly 0, parsing stops there: att_name and att_time
     * stay null, the counts stay 0 and list stays empty. Any other res, including a negative one,
     * goes on to parse the rest.
     */
    private ClassCheckHomepageResult(JSONObject json) {
        res = json.optInt("res");
        reason = json.optString("reason");
        if (res == 0) {
            return;
        }
        att_name = json.optString("att_name");
        att_time = json.optString("att_time");
        should_count = json.optInt("should_count");
        class_hour = json.optInt("class_hour");


        JSONArray array = json.optJSONArray("list");
        // A missing list array leaves list empty rather than failing.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                list.add(new ClassCheckHomepage(object));
            }
        }
    }


    /**
     * The listener receives the parsed result even when res is 0, with null as the error text. The
     * caller must therefore inspect dataResult.res itself.
     */
    public static void getClassCheckHomeResult(Context context, ClassCheckHomepageEntity entity, final long last_order_id, final OnRequestObjectListener2<ClassCheckHomepageResult> listener) {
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

            // The cursor and page_size are the only fields this request adds to those sent by
            // getClassCheckFilter.
            json.put("last_order_id", last_order_id);
            json.put("page_size", CLASSPAGE_SIZE);

            // Codes 21 and 87 select this request.
            new TcpClient(context, 21, 87, json.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());

                            // No res check happens here; see the constructor for what res = 0
                            // leaves in the object.
                            ClassCheckHomepageResult dataResult = new ClassCheckHomepageResult(json);
                            listener.onRequestObject2(dataResult, null, last_order_id);

                        } catch (JSONException e) {
                            // Invalid reply JSON is only printed, and the listener gets no call.
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the listener gets a null result, the reply content
                        // as the error, and the echoed cursor.
                        listener.onRequestObject2(null, result.getContent(), last_order_id);
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

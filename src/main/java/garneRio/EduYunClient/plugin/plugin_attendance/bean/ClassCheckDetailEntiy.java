/*
 * Requests the attendance detail of one class session and turns the reply into four student lists:
 * normal, late, leave and absent. getClassCheckDetail copies seven fields of a
 * ClassCheckHomepageEntity into a JSON request and sends it with TcpClient. In the callback it
 * parses the reply through the private constructor and only then decides success from res. The
 * listener therefore gets either a filled entity with a null message or a null entity with a
 * reason text.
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ClassCheckDetailEntiy implements Serializable {
    public long res;
    public String reason;
    public String att_name;
    public String subject_name;
    public String teacher_name;
    public String att_time;
    public String title;
    public int sign_type;
    public int select_type;
    public int should_count;
    public List<AttMoveStudent> normal_list;//正常列表
    public List<AttMoveStudent> late_list;//迟到列表
    public List<AttMoveStudent> leave_list;//请假列表
    public List<AttMoveStudent> absent_list;//缺勤列表

    /**
     * Reachable only from the response callback. Every list is created even when its array is
     * absent, so callers see empty lists, not null.
     */
    private ClassCheckDetailEntiy(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        att_name = object.optString("att_name");
        subject_name = object.optString("subject_name");
        teacher_name = object.optString("teacher_name");
        att_time = object.optString("att_time");
        title = object.optString("title");
        sign_type = object.optInt("sign_type");
        select_type = object.optInt("select_type");
        should_count = object.optInt("should_count");

       absent_list=new ArrayList<>();
       JSONArray absent_list_array=object.optJSONArray("absent_list");
       // The null check sits in the loop condition, so a missing absent_list array just skips the
       // loop. The same pattern repeats for the other three arrays.
       for(int i=0;absent_list_array!=null&&i<absent_list_array.length();i++){
           AttMoveStudent student=new AttMoveStudent(absent_list_array.optJSONObject(i));
           absent_list.add(student);
       }
       late_list=new ArrayList<>();
       JSONArray late_list_array=object.optJSONArray("late_list");
       for(int i=0;late_list_array!=null&&i<late_list_array.length();i++){
           AttMoveStudent student=new AttMoveStudent(late_list_array.optJSONObject(i));
           late_list.add(student);
       }
        leave_list=new ArrayList<>();
        JSONArray leave_list_array=object.optJSONArray("leave_list");
        for(int i=0;leave_list_array!=null&&i<leave_list_array.length();i++){
            AttMoveStudent student=new AttMoveStudent(leave_list_array.optJSONObject(i));
            leave_list.add(student);
        }
        normal_list=new ArrayList<>();
        JSONArray normal_list_array=object.optJSONArray("normal_list");
        for(int i=0;normal_list_array!=null&&i<normal_list_array.length();i++){
            AttMoveStudent student=new AttMoveStudent(normal_list_array.optJSONObject(i));
            normal_list.add(student);
        }

    }

    /**
     * Beyond the user, school, class and date fields, only teacher_uid and class_hour pick out the
     * session. Filter fields such as classroom_ids and subject_ids are not sent here.
     */
    public static void getClassCheckDetail(Context context, ClassCheckHomepageEntity entity, final OnNetRequestListener<ClassCheckDetailEntiy> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", entity.uid);
            json.put("school_id", entity.school_id);
            json.put("class_id", entity.class_id);
            json.put("user_type", entity.user_type);
            json.put("date", entity.date);
            json.put("class_hour", entity.class_hour);
            json.put("teacher_uid", entity.teacher_uid);
            // Codes 21 and 90 select this request. The other request methods in this package use
            // 21 with 87, 88 and 89. The reply comes back through onResult.
            new TcpClient(context, 21, 90, json.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            ClassCheckDetailEntiy entity = new ClassCheckDetailEntiy(json);

                            // A res of 0 or below counts as refusal even though the lists were
                            // already parsed. For example, res = 0 with reason "no data" hands
                            // (null, "no data") to the listener.
                            if (entity.res > 0) {
                                listener.onRequest(entity, null);
                            } else {
                                listener.onRequest(null, entity.reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the reply content itself is passed as the error
                        // text.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}

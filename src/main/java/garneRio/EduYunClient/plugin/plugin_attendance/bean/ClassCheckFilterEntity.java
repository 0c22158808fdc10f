/*
 * Fetches the option lists for the class-check filter: grades with their classrooms, course
 * selection types, class hours, sign-in types, subjects and teachers. getClassCheckFilter sends
 * the current ClassCheckHomepageEntity selections with TcpClient and checks res in the reply. Only
 * then does it run the private constructor that fills the six final lists. Each classroom carries
 * the grade_id of the grade it was listed under, so a flat set of chosen classrooms still knows
 * its grade.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Serializable, with both nested classes Serializable too. The six lists are final references that
 * are filled only in the constructor.
 */
public class ClassCheckFilterEntity implements Serializable {


    //"grade_list":[{"grade_id":1,"grade_name":"一年级","classrooms":[{"classroom_id":1,"classroom_name":"一班"},
    // {"classroom_id":2,"classroom_name":"二班"}]},{"grade_id":2,"grade_name":"二年级","classrooms":[{"classroom_id":1,"classroom_name":"一班"}]}],
    public final List<ClassCheckClassroomGrade> grade_list = new ArrayList<>();

    /**
     * 年级classroomid
     */
    public static class ClassCheckClassroomGrade implements Serializable {
        /**
         * Classrooms of this grade, kept in reply order.
         */
        public final List<ClassCheckClassroom> classrooms = new ArrayList<>();
        public int grade_id;
        public String grade_name;

        ClassCheckClassroomGrade(JSONObject json) {
            grade_id = json.optInt("grade_id");
            grade_name = json.optString("grade_name");
            JSONArray array = json.optJSONArray("classrooms");
            // Each classroom gets this grade's grade_id, which is read just above. The loop must
            // therefore stay after that read, or every classroom would get 0.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                classrooms.add(new ClassCheckClassroom(object,grade_id));
            }
        }
    }

    /**
     * 班级
     */
    public static class ClassCheckClassroom implements Serializable {
        ClassCheckClassroom(JSONObject json,int grade_id) {
            classroom_id = json.optInt("classroom_id");
            classroom_name = json.optString("classroom_name");
            // The grade id comes from the enclosing grade entry, not from the classroom JSON. In
            // the sample above, classroom objects hold only classroom_id and classroom_name.
            this.grade_id=grade_id; 
        }

        public int classroom_id;
        public String classroom_name;
        public int grade_id;
    }

    /**
     * 选课方式
     */
    public final List<SDEnum> select_type_list = new ArrayList<>();

    /**
     * 上课时间
     */
    public final List<SDEnum> class_hour_list = new ArrayList<>();

    /**
     * 签到方式
     */
    public final List<AttMoveGetEnum> sign_type_list = new ArrayList<>();

    /**
     * 课程
     */
    public final List<AttMoveGetEnum> subjects = new ArrayList<>();

    /**
     * 老师
     */
    public final List<AttMoveGetEnum> teachers = new ArrayList<>();

    /**
     * Reads six arrays in a fixed order, and each element becomes one entry. Reply order is kept
     * and duplicates in the reply stay duplicated. The single array variable is reused for each
     * key. select_type_list and class_hour_list use SDEnum; the last three lists use
     * AttMoveGetEnum.
     */
    private ClassCheckFilterEntity(JSONObject json) {
        JSONArray array = json.optJSONArray("grade_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            grade_list.add(new ClassCheckClassroomGrade(object));
        }

        array = json.optJSONArray("select_type_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            select_type_list.add(new SDEnum(object));
        }

        array = json.optJSONArray("class_hour_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            class_hour_list.add(new SDEnum(object));
        }

        array = json.optJSONArray("sign_type_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            sign_type_list.add(new AttMoveGetEnum(object));
        }

        array = json.optJSONArray("subjects");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            subjects.add(new AttMoveGetEnum(object));
        }

        array = json.optJSONArray("teachers");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            teachers.add(new AttMoveGetEnum(object));
        }
    }

    /**
     * Sends every filter field of entity as it stands, including the id strings classroom_ids,
     * subject_ids and teacher_uids. A null string field is left out of the request, since
     * org.json's put removes the key for a null value.
     */
    public static void getClassCheckFilter(Activity activity, ClassCheckHomepageEntity entity, final OnNetRequestListener<ClassCheckFilterEntity> listener) {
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

            // Codes 21 and 88 select this request. The reply arrives through onResult.
            new TcpClient(activity, 21, 88, json.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            // Unlike getClassCheckDetail, res is checked before parsing, so the
                            // option lists are built only on success. For example, res = 0 yields
                            // (null, reason) and no entity is made.
                            if (res > 0) {
                                ClassCheckFilterEntity entity = new ClassCheckFilterEntity(json);
                                listener.onRequest(entity, null);
                            } else {
                                String reason = json.optString("reason");
                                listener.onRequest(null, reason);
                            }
                        } catch (JSONException e) {
                            // Invalid reply JSON is only printed, and the listener gets no call.
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the reply content is passed as the error text.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}

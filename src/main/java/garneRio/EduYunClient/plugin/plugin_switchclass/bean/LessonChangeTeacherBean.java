/*
 * Fetches the teachers who may take over a lesson, along with grade and subject lists for the
 * filter controls. getLessonChangeTeacher sends the caller's identity, a name key and the filter
 * values from SelectTeacherIntentData, including the original lessons as JSON cells. The reply is
 * parsed into three lists and passed to an OnResultListener as data plus an error text.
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
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;

/**
 * Teachers that can take a lesson (21,99), filtered by grade, subject, the original lessons and an
 * optional name key, with the grade and subject lists for the filters.
 */
public class LessonChangeTeacherBean implements Serializable {
    /**
     * All three lists start empty and stay empty for keys missing from the reply.
     */
    public List<LessonChangeTeacher> teachers = new ArrayList<>();
    public List<SDEnum> grades = new ArrayList<>();
    public List<SDEnum> studys = new ArrayList<>();

    public LessonChangeTeacherBean(JSONObject object) {
        JSONArray array = object.optJSONArray("teachers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null)
                    teachers.add(new LessonChangeTeacher(o));
            }
        }
        readEnums(object.optJSONArray("grades"), grades);
        readEnums(object.optJSONArray("studys"), studys);
    }

    /**
     * Appends to out rather than replacing it, and skips entries that are not objects.
     */
    private static void readEnums(JSONArray array, List<SDEnum> out) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null)
                out.add(new SDEnum(o));
        }
    }

    public static void getLessonChangeTeacher(Context context, long uid, int school_id, int user_type, int class_id,
                                              SelectTeacherIntentData data, String key, final OnResultListener<LessonChangeTeacherBean> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("user_type", user_type);
            json.put("class_id", class_id);
            // A null key is sent as an empty string.
            json.put("key", key == null ? "" : key);
            // Without filter data the request carries no grade, subject, last or original fields.
            if (data != null) {
                json.put("grade_id", data.grade_id);
                json.put("study_id", data.study_id);
                json.put("now_study_id", data.now_study_id);
                json.put("last", data.last);
                // Original cells go in list order; a null list still sends an empty array.
                JSONArray original = new JSONArray();
                if (data.original != null) {
                    for (ChoseTimeTable table : data.original)
                        original.put(table.toJson());
                }
                json.put("original", original);
            }
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_TEACHER_SEL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Success carries the parsed lists and no error text.
                            listener.onResult(new LessonChangeTeacherBean(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body gives no data and a localized error text; a
                            // transport failure below passes the result content instead.
                            listener.onResult(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One teacher with the subject that teacher would take.
     */
    public static class LessonChangeTeacher implements Serializable {
        public long id;
        public String name;
        public int study_id;
        public String study_name;

        /**
         * Missing keys give an id of 0 and empty strings.
         */
        public LessonChangeTeacher(JSONObject object) {
            id = object.optLong("id");
            name = object.optString("name");
            study_id = object.optInt("study_id");
            study_name = object.optString("study_name");
        }
    }
}

/*
 * Describes one class of an exam taken by several classes, and fetches the set of such classes.
 * getExamTeacherMutiClass sends only the exam id. The reply is parsed by
 * ExamTeacherMutiInfoEntity, which builds one of these per list element through the
 * package-private constructor.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * One class that took a multi-class exam (21,54): its id, name, head count and score chart
 * address.
 */
public class ExamTeacherMutiClassEntity {
    public int class_id;
    public String class_name;
    public int count;
    public String request;

    /**
     * Package-private, so only code in this package, such as ExamTeacherMutiInfoEntity, creates
     * these from JSON. Missing ints read as 0 and missing strings as empty.
     */
    ExamTeacherMutiClassEntity(JSONObject object) {
        class_id = object.optInt("class_id");
        class_name = object.optString("class_name");
        count = object.optInt("count");
        request = object.optString("request");
    }

    /**
     * The listener gets the classes and a null message, or null and the error.
     */
    public static void getExamTeacherMutiClass(Context context, int exam_id, final OnNetRequestListener<ExamTeacherMutiInfoEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", exam_id);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_TEACHER_MUTI_CLASS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // The listener type is the info entity rather than this class, because
                            // the reply carries the exam's share text beside the class list.
                            listener.onRequest(new ExamTeacherMutiInfoEntity(new JSONObject(result.getContent())), null);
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
            e.printStackTrace();
        }
    }
}

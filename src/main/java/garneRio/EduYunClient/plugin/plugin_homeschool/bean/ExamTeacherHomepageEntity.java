/*
 * Requests one page of the teacher's exam list and parses each element into this entity. The
 * request takes the user's ids and type from an IdentityBean, plus the paging cursor and a
 * keyword. The reply's list array becomes a List handed to a list listener with the cursor echoed
 * back, so the caller can tell which page a reply answers.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;

/**
 * One exam of the teacher's exam list (21,52): which exam and class, its date, whether results
 * are published and may be published, and whether several classes took it.
 */
public class ExamTeacherHomepageEntity implements Serializable {
    public int exam_id;
    public int class_id;
    public String name;
    public String date;
    /**
     * result_published, can_publish and is_muti_class are int flags read with optInt; missing keys
     * become 0.
     */
    public int result_published;
    public int can_publish;
    public int is_muti_class;

    public ExamTeacherHomepageEntity(JSONObject object) {
        exam_id = object.optInt("exam_id");
        class_id = object.optInt("class_id");
        name = object.optString("name");
        date = object.optString("date");
        result_published = object.optInt("result_published");
        can_publish = object.optInt("can_publish");
        is_muti_class = object.optInt("is_muti_class");
    }

    /**
     * Pages by the last exam id (0 for the first page), filtered by a keyword. The listener gets
     * the page and the cursor it was asked with, or null and the error.
     */
    public static void getExamTeacherHomePage(Context context, IdentityBean identity, final int exam_id, String txt,
                                              final OnNetRequestListListener<ExamTeacherHomepageEntity> listener) {
        // exam_id is final so the callback can pass it back. identity supplies uid, school_id,
        // class_id and user_type, and a null txt is sent as an empty string.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("user_type", identity.user_type);
            json.put("exam_id", exam_id);
            json.put("txt", txt == null ? "" : txt);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_TEACHER_HOMEPAGE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // A reply without a list array yields an empty list, not null, so the
                            // success path always hands over a list.
                            List<ExamTeacherHomepageEntity> list = new ArrayList<>();
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.optJSONObject(i);
                                    // Non-object elements are skipped.
                                    if (o != null)
                                        list.add(new ExamTeacherHomepageEntity(o));
                                }
                            }
                            listener.onNetRequestList(list, exam_id, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetRequestList(null, exam_id, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // Transport failures pass the reply content as the error, together with
                        // the same cursor.
                        listener.onNetRequestList(null, exam_id, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, only the stack trace is printed and the listener is
            // not called.
            e.printStackTrace();
        }
    }
}

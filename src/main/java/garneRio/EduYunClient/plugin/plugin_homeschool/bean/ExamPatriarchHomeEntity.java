/*
 * Loads and parses the parent's exam page: the exams for one child, the children the parent can
 * switch between, and two service flags. getExamInfo sends the paging and filter fields and hands
 * the parsed reply to the listener. Both failure paths hand over an entity built by the public
 * no-argument constructor instead of null.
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
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The parent's exam results page (21,57): the exams of the chosen child, the children, and
 * whether the class service was bought (otherwise the rule address explains it).
 */
public class ExamPatriarchHomeEntity {
    public List<ExamParentsHomepageExam> list = new ArrayList<>();
    public List<ExamParentsHomepageChild> children = new ArrayList<>();
    public int bought_service;
    /**
     * Both int flags become 0 when the field is absent.
     */
    public int has_muti_children;
    /**
     * An empty string when the server leaves it out, but null in an entity made by the no-argument
     * constructor.
     */
    public String classservicerule;

    /**
     * Leaves both lists empty, both flags at 0 and classservicerule null. The failure replies use
     * this state.
     */
    public ExamPatriarchHomeEntity() {
    }

    private ExamPatriarchHomeEntity(JSONObject object) {
        bought_service = object.optInt("bought_service");
        has_muti_children = object.optInt("has_muti_children");
        classservicerule = object.optString("classservicerule");
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, here and in the children loop.
                if (o != null)
                    list.add(new ExamParentsHomepageExam(o));
            }
        }
        JSONArray kids = object.optJSONArray("children");
        if (kids != null) {
            for (int i = 0; i < kids.length(); i++) {
                JSONObject o = kids.optJSONObject(i);
                if (o != null)
                    children.add(new ExamParentsHomepageChild(o));
            }
        }
    }

    /**
     * Pages by the last exam id. On failure the listener gets an empty entity with the error, so
     * the page can still read its lists.
     */
    public static void getExamInfo(Context context, long uid, int school_id, int class_id, String txt, long student_uid,
                                   int last_order_id, int size, final OnNetRequestListener<ExamPatriarchHomeEntity> listener) {
        // A null txt is sent as an empty string. last_order_id and size are passed through as the
        // paging cursor and the page size.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("class_id", class_id);
            json.put("txt", txt == null ? "" : txt);
            json.put("student_uid", student_uid);
            json.put("last_order_id", last_order_id);
            json.put("size", size);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_PARENTS_HOMEPAGE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            listener.onRequest(new ExamPatriarchHomeEntity(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON still yields an empty entity, paired
                            // with the local parse-error string.
                            listener.onRequest(new ExamPatriarchHomeEntity(), context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(new ExamPatriarchHomeEntity(), result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, only the stack trace is printed and the listener is
            // not called.
            e.printStackTrace();
        }
    }

    /**
     * One exam: name, date, whether the parent has read it, its source (0 entered, 1 imported),
     * the score page address and the share text.
     */
    public static class ExamParentsHomepageExam {
        public int exam_id;
        public String name;
        public String date;
        /**
         * read_status and source_type are raw ints from the server; missing values read as 0.
         */
        public int read_status;
        public int source_type;
        public String request;
        public String share_title;
        public String share_content;
        public String share_url;

        ExamParentsHomepageExam(JSONObject object) {
            exam_id = object.optInt("exam_id");
            name = object.optString("name");
            date = object.optString("date");
            read_status = object.optInt("read_status");
            source_type = object.optInt("source_type");
            request = object.optString("request");
            share_title = object.optString("share_title");
            share_content = object.optString("share_content");
            share_url = object.optString("share_url");
        }
    }

    /**
     * One child: who, picture, the class service held (empty for none) and where to buy it.
     */
    public static class ExamParentsHomepageChild implements Serializable {
        /**
         * The fields are a long and strings only, so Java serialization of this class needs no
         * custom handling.
         */
        public long student_uid;
        public String name;
        public String img_thumbnail;
        public String service;
        public String gobuy;

        ExamParentsHomepageChild(JSONObject object) {
            student_uid = object.optLong("student_uid");
            name = object.optString("name");
            img_thumbnail = object.optString("img_thumbnail");
            // Empty both when the server sends an empty value and when the key is missing, since
            // optString defaults to an empty string.
            service = object.optString("service");
            gobuy = object.optString("gobuy");
        }
    }
}

/*
 * Fetches and parses the read statistics for one exam in one class, and sends reminders to parents
 * who have not looked. getExamStatisical returns counts plus a list of ExamStatistics rows. Those
 * rows implement RemindSampleAdapter.RemindSample, so they can be shown directly in that adapter,
 * and a tapped row can be passed back to the single-parent remindCheck. Both remindCheck overloads
 * build a request body and share the private remind call, which turns the reply into a boolean and
 * the server's reason.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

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
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind.RemindSampleAdapter;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;

/**
 * Who has seen a class's exam results (21,62): the counts and one row per parent, and the
 * reminders to look (21,63) for one parent or the whole class.
 */
public class ExamStatisticalEntity {
    /**
     * count, read and unread are taken as the server sends them; they are not recomputed from
     * list.
     */
    public int count;
    public int read;
    public int unread;
    public List<ExamStatistics> list = new ArrayList<>();

    private ExamStatisticalEntity(JSONObject object) {
        count = object.optInt("count");
        read = object.optInt("read");
        unread = object.optInt("unread");
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Non-object entries are skipped.
                if (o != null)
                    list.add(new ExamStatistics(o));
            }
        }
    }

    /**
     * The listener receives the parsed entity and null, or null and an error text.
     */
    public static void getExamStatisical(Context context, int class_id, int exam_id, final OnNetRequestListener<ExamStatisticalEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", class_id);
            json.put("exam_id", exam_id);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_STATISTICS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            listener.onRequest(new ExamStatisticalEntity(new JSONObject(result.getContent())), null);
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

    /**
     * Both overloads call this with a body they have already built. Success needs res equal to 1.
     * Transport and parse failures report false, with the transport content or a local string.
     */
    private static void remind(Context context, JSONObject json, final OnRequestBooleanListener listener) {
        new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_REMAID, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // The reason is passed on success too, so callers can show the server's
                        // message either way.
                        listener.onRequestBooleanResult(object.optInt("res") == 1, object.optString("reason"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequestBooleanResult(false, context.getString(R.string.json_execute_exception_i));
                    }
                } else {
                    listener.onRequestBooleanResult(false, result.getContent());
                }
            }
        }).start();
    }

    /**
     * Reminds every parent of the class who has not looked yet.
     */
    public static void remindCheck(Context context, int exam_id, int class_id, int school_id, OnRequestBooleanListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", exam_id);
            json.put("class_id", class_id);
            json.put("school_id", school_id);
            // uid and uid_child of 0 are what set this body apart from the per-parent overload
            // below; every other key matches.
            json.put("uid", 0);
            json.put("uid_child", 0);
            remind(context, json, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reminds one parent.
     */
    public static void remindCheck(Context context, ExamStatistics item, OnRequestBooleanListener listener) {
        // All five keys come from the row, so a row taken from getExamStatisical's list carries
        // everything the request needs.
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", item.exam_id);
            json.put("class_id", item.class_id);
            json.put("school_id", item.school_id);
            json.put("uid", item.uid);
            json.put("uid_child", item.uid_child);
            remind(context, json, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One parent: name, child, whether the results were seen (status 1), and reminders sent.
     */
    public static class ExamStatistics implements RemindSampleAdapter.RemindSample {
        public long uid;
        public long uid_child;
        public int exam_id;
        public int class_id;
        public int school_id;
        public String real_name;
        public String child_real_name;
        public int status;
        public int cou;

        /**
         * Public, so rows can be built from any JSONObject with these keys. Missing numbers read
         * as 0 and missing names as empty strings.
         */
        public ExamStatistics(JSONObject object) {
            uid = object.optLong("uid");
            uid_child = object.optLong("uid_child");
            exam_id = object.optInt("exam_id");
            class_id = object.optInt("class_id");
            school_id = object.optInt("school_id");
            real_name = object.optString("real_name");
            child_real_name = object.optString("child_real_name");
            status = object.optInt("status");
            cou = object.optInt("cou");
        }

        @Override
        public String getRemindName() {
            return real_name;
        }

        @Override
        public String getRemindChildName() {
            return child_real_name;
        }

        @Override
        public boolean isRemindRead() {
            // Any non-zero status reads as seen, not only 1. A missing status is 0 and shows as
            // unread.
            return status != 0;
        }

        @Override
        public int getRemindCount() {
            // With the adapter's limit of 5, cou 3 still shows the remind button, while cou 5
            // shows only the unread label.
            return cou;
        }
    }
}

/*
 * Holds the detail of one lesson-change application as the server sends it, and fetches it.
 * requestLessonChangeDetail posts the request id with the signed-in identity and builds this
 * object from the reply. A screen may then edit now_study_id, now_teacher_uid and now, and putJson
 * copies those edits into an audit request. The original lessons and the requested replacement are
 * kept as ChoseTimeTable cells.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Detail of one lesson-change application (21,93): the original lessons, the replacement the
 * applicant asked for, and the reason and audit remark. The reviewer may change the replacement
 * (now, now_study_id, now_teacher_uid) before agreeing; putJson sends it with the audit.
 */
public class LessonChangeApplyDetail implements Serializable {
    public long request_id;
    public int request_type;
    public String begin_date;
    public int begin_time;
    public int last_week;
    /**
     * Editable length; starts equal to last_week, which keeps the value the server sent.
     */
    public int last;
    public long original_id;
    public String original_obj;
    public String original_course;
    /**
     * Teacher of the original lessons, read from the teacher_uid key.
     */
    public long teacehr_uid;
    public String teacher_name;
    public int study_id;
    public String study_name;
    public String filter_name;
    public String apply_reason;
    public String audit_remark;
    public int classroom_id;
    /**
     * Subject and teacher of the replacement; they default to the original ones when the server
     * leaves them out.
     */
    public int now_study_id;
    public long now_teacher_uid;
    /**
     * Requested replacement cell; null when the reply has no now object.
     */
    public ChoseTimeTable now;
    /**
     * Starts empty, so a missing original array leaves an empty list rather than null.
     */
    public ArrayList<ChoseTimeTable> original = new ArrayList<>();

    public LessonChangeApplyDetail() {
    }

    public LessonChangeApplyDetail(JSONObject object) {
        request_id = object.optLong("request_id");
        request_type = object.optInt("request_type");
        begin_date = object.optString("begin_date");
        begin_time = object.optInt("begin_time");
        last_week = object.optInt("last_week");
        // Copied once last_week is read, so both start at the server value; changing last later
        // leaves last_week as sent.
        last = last_week;
        original_id = object.optLong("original_id");
        original_obj = object.optString("original_obj");
        original_course = object.optString("original_course");
        teacehr_uid = object.optLong("teacher_uid");
        teacher_name = object.optString("teacher_name");
        study_id = object.optInt("study_id");
        study_name = object.optString("study_name");
        filter_name = object.optString("filter_name");
        apply_reason = object.optString("apply_reason");
        audit_remark = object.optString("audit_remark");
        classroom_id = object.optInt("classroom_id");
        // Must come after study_id and teacehr_uid are parsed, since they are the fallbacks; e.g.
        // with no now_study_id and study_id 5, now_study_id becomes 5.
        now_study_id = object.optInt("now_study_id", study_id);
        now_teacher_uid = object.optLong("now_teacher_uid", teacehr_uid);
        JSONObject nowObject = object.optJSONObject("now");
        if (nowObject != null)
            now = new ChoseTimeTable(nowObject);
        JSONArray array = object.optJSONArray("original");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (o != null)
                    original.add(new ChoseTimeTable(o));
            }
        }
    }

    /**
     * Writes the replacement the reviewer settled on into an audit request.
     */
    public void putJson(JSONObject json) throws JSONException {
        json.put("now_study_id", now_study_id);
        json.put("now_teacher_uid", now_teacher_uid);
        // With no replacement cell the now key is left out; the caller adds the identity and audit
        // fields itself.
        if (now != null)
            json.put("now", now.toJson());
    }

    /**
     * Fetches the detail of one application for the signed-in identity.
     */
    public static void requestLessonChangeDetail(Context context, long request_id, final OnNetRequestListener<LessonChangeApplyDetail> listener) {
        try {
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identity = baseData.getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            json.put("request_id", request_id);
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_APPLY_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Success carries the detail and no error text.
                            listener.onRequest(new LessonChangeApplyDetail(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // On a transport failure the result content is passed as the error.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Sends a new lesson-change application to the server. The constructor keeps the original and
 * target selections. getAddLessonChange builds the request from the signed-in identity, its scalar
 * arguments and the selections' timetable cells, then starts a TcpClient. The client's callback
 * hands the parsed result or an error text to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import java.util.List;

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
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Submits a new lesson-change application (21,95) from the original lessons and, for a
 * reschedule, the target lesson picked on the timetable.
 */
public class LessonChangeAddEntity {
    /**
     * Lessons being changed; when null, an empty original array is sent.
     */
    private final SelectResultData original;
    /**
     * Target selection for a reschedule; when null, the request carries neither now nor
     * classroom_id.
     */
    private final SelectResultData change;

    public LessonChangeAddEntity(SelectResultData original, SelectResultData change) {
        this.original = original;
        this.change = change;
    }

    /**
     * Turns cells into a JSON array in list order; a null list gives an empty array.
     */
    private static JSONArray toArray(List<ChoseTimeTable> tables) throws JSONException {
        JSONArray array = new JSONArray();
        if (tables != null) {
            for (ChoseTimeTable table : tables)
                array.put(table.toJson());
        }
        return array;
    }

    /**
     * The listener gets the server's res (above 0 on success) and its reason.
     */
    public void getAddLessonChange(Context context, int request_type, int begin_time, long original_id, int sep_week,
                                   int now_study_id, long now_teacher_uid, int last, String reason,
                                   final OnNetRequestListener<Integer> listener) {
        try {
            // Identity fields come from the BaseData instance for this context, not from the
            // caller.
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identity = baseData.getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            json.put("request_type", request_type);
            json.put("begin_time", begin_time);
            json.put("original_id", original_id);
            json.put("sep_week", sep_week);
            json.put("now_study_id", now_study_id);
            json.put("now_teacher_uid", now_teacher_uid);
            json.put("last", last);
            json.put("apply_reason", reason == null ? "" : reason);
            json.put("original", toArray(original == null ? null : original.choseTimeTables));
            if (change != null) {
                json.put("now", toArray(change.choseTimeTables));
                // When no classroom is chosen, 0 is sent.
                json.put("classroom_id", change.changeSdEnum_classdata == null ? 0 : change.changeSdEnum_classdata.id);
            }
            new TcpClient(context, 21, Sub_HomeSchool.LESSONCHANGE_ADD, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // res is passed on unchecked, so a missing res reaches the listener as
                            // 0 and the caller decides what counts as success.
                            listener.onRequest(object.optInt("res"), object.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body gives no data and a localized error text.
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // On a transport failure the result content is handed on as the error.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

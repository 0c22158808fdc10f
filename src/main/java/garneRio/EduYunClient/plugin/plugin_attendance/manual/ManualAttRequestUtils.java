/*
 * Builds JSON requests for manual attendance and sends them over the host's TCP channel: command
 * 21/27 for statistics, 21/28 for details and student lists, 21/34 for a push to a parent. Both
 * list helpers funnel into getManualAttDetails, which parses the reply into ManualAttHomeResult.
 * Listener callbacks carry either a result with a null error or a null result with an error text.
 * The push reports its outcome through the host's showMessage instead of a callback.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.ManualAttHomeResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * Holds no state; every member is static.
 */
public class ManualAttRequestUtils {

    /**
     * 获取手动考勤统计
     *
     * @param identityBean 用户身份
     * @param attId        报告ID
     */
    public static void getManualAttStatistics(Activity activity, final IdentityBean identityBean, int attId, final OnRequestObjectListener<ManualAttHomeResult> listener) {
        // A null listener means nothing is sent. Fields come from the given identity, plus the
        // report id.
        if (listener == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identityBean.uid);
            object.put("user_type", identityBean.user_type);
            object.put("school_id", identityBean.school_id);
            object.put("class_id", identityBean.class_id);
            object.put("uid_child", identityBean.uid_child);
            object.put("report_id", attId);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 27, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Any exception while parsing the reply, including inside the
                    // ManualAttHomeResult constructor, is reported as "result-json".
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            ManualAttHomeResult object = new ManualAttHomeResult(jsonObject);
                            listener.onRequestObject(object, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onRequestObject(null, "result-json");
                        }
                    } else
                        listener.onRequestObject(null, result.getContent());
                }
            });
        } catch (JSONException e) {
            // A failure while building the request JSON is reported as a localized message and
            // nothing is sent.
            e.printStackTrace();
            listener.onRequestObject(null, activity.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * 获取学生的考勤列表
     *
     * @param data     intent数据
     */
    static void getStudentAttList(Activity activity, AttendanceManualStuIntentData data, Date date, OnRequestObjectListener<ManualAttHomeResult> listener) {
        // Student query: attendance id 0 and the logged-in uid, with school, class, room and child
        // taken from the intent data.
        getManualAttDetails(activity, BaseData.getInstance(activity).uid, data.user_type, 0, data.school_id, data.class_id, data.room_id, data.uid_child, date, listener);
    }

    /**
     * 获取考勤的详细信息以及学生
     *
     * @param data     考勤详情点进来的考勤信息
     */
    public static void getManualDetails(Activity activity, AttendanceManualStatisticsIntentData data, OnRequestObjectListener<ManualAttHomeResult> listener) {
        Date date = data.mDate;
        // Statistics-detail query: the attendance id comes from the intent and the child id is 0.
        getManualAttDetails(activity, BaseData.getInstance(activity).uid, data.user_type, data.attTypeId, data.user_schoolid, data.class_id, data.room_id, 0, date,
                listener);
    }

    /**
     * 获取 手动考勤的详情信息含学生列表
     *
     * @param attId     考勤ID
     */
    private static void getManualAttDetails(final Activity activity, long uid, int user_type, int attId, int school_id, int class_id, int room_id, long uid_child, Date date, final OnRequestObjectListener<ManualAttHomeResult> listener) {
        // Returns immediately if the listener is null.
        if (listener == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("manual_attendance_id", attId);
            object.put("uid", uid);
            object.put("user_type", user_type);
            object.put("school_id", school_id);
            object.put("class_id", class_id);
            object.put("uid_child", uid_child);
            object.put("room_id", room_id);
            // An empty formatted date is sent as an empty string.
            String dataStr = MyDateUtils.formatDate(date);
            object.put("check_attendance_time", TextUtils.isEmpty(dataStr) ? "" : dataStr); //用于时间查询
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 28, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            ManualAttHomeResult object = new ManualAttHomeResult(jsonObject);
                            listener.onRequestObject(object, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onRequestObject(null, "result-json");
                        }
                    } else {
                        listener.onRequestObject(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onRequestObject(null, activity.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * 手动考勤推送
     */
    static void attManualPush(Activity activity, MAttStudent att) {
        // A null record returns silently. There is no listener, so the user only sees outcomes
        // through host messages.
        if (att == null) return;
        try {
            final JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(activity).uid);
            object.put("message", att.message);
            object.put("g_uid", att.genearch_uid);
            HostInterfaceImpl hostInterface = HostImpl.getHostInterface(activity);
            // School and class come from the stored identity, not from the record; the target is
            // the record's parent (g_uid) and student (c_uid).
            IdentityBean identity = BaseData.getInstance(activity).getIdentity();
            object.put("class_id", identity.class_id);
            object.put("school_id", identity.school_id);
            object.put("c_uid", att.uid);
            hostInterface.startTcp(activity, 21, 34, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // When "reason" is absent or null, res 1 shows the success text and
                            // any other value the failure text. Otherwise the server's reason is
                            // shown whatever res is.
                            int res = json.optInt("res");
                            String message;
                            if (json.isNull("reason")) {
                                message = res == 1 ? context.getString(R.string.push_send_success) : context.getString(R.string.push_send_fail);
                            } else {
                                message = json.optString("reason");
                            }
                            HostImpl.getHostInterface(context).showMessage(message);
                        } catch (Exception e) {
                            // A reply that fails to parse is only logged, and the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    } else {
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the request JSON is only logged, and no request or message
            // follows.
            e.printStackTrace();
        }
    }
}

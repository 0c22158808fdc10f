/*
 * Fetches one requisition's detail over the TCP client and turns the reply into an object of
 * public fields. getApplyDetailResult builds the request from BaseData's current identity plus
 * select_type and id, starts it, and answers through the listener once per reply. Instances are
 * made only in the reply handler, through the private constructor.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Attendance;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * One requisition with its audit (4/23). show_audit_mes 1 shows the audit part; select_type 0 the
 * applicant may cancel, 1 the viewer may audit, otherwise read only.
 */
public class ItemApplyDetailResult {
    public int show_audit_mes;
    public int select_type;
    public String apply_number;
    public String item_name;
    public String addr;
    public String apply_from;
    public String tel;
    public String apply_reason;
    public String create_time;
    public String cancel_time;
    public String status_mes;
    public String audit_from;
    public String audit_status_mes;
    public String audit_remark;
    public String audit_time;

    /**
     * Missing keys read as 0 or an empty string instead of failing. So a reply without select_type
     * reads as 0, which lets the applicant cancel, and a reply without show_audit_mes hides the
     * audit part.
     */
    private ItemApplyDetailResult(JSONObject json) {
        show_audit_mes = json.optInt("show_audit_mes");
        select_type = json.optInt("select_type");
        apply_number = json.optString("apply_number");
        item_name = json.optString("item_name");
        addr = json.optString("addr");
        apply_from = json.optString("apply_from");
        tel = json.optString("tel");
        apply_reason = json.optString("apply_reason");
        create_time = json.optString("create_time");
        cancel_time = json.optString("cancel_time");
        status_mes = json.optString("status_mes");
        audit_from = json.optString("audit_from");
        audit_status_mes = json.optString("audit_status_mes");
        audit_remark = json.optString("audit_remark");
        audit_time = json.optString("audit_time");
    }

    /**
     * A positive res gives (result, null); otherwise (null, the server's reason or the content).
     */
    public static void getApplyDetailResult(Context context, int select_type, int id, final OnResultListener<ItemApplyDetailResult> listener) {
        JSONObject json = new JSONObject();
        // The identity fields go in first. A null identity sends only select_type and id.
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("select_type", select_type);
            json.put("id", id);
            new TcpClient(context, 4, Sub_Attendance.SUB_ITEM_APPLY_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // A missing or non-numeric res reads as 0 and takes the failure
                            // branch. {"res":1,...} yields an object. {"res":0,"reason":"busy"}
                            // yields (null, "busy"). A reply without reason yields an empty
                            // message.
                            if (obj.optLong("res") > 0)
                                listener.onResult(new ItemApplyDetailResult(obj), null);
                            else
                                listener.onResult(null, obj.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that isn't JSON reaches the listener as its raw text.
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If a put fails here, no request is started and the listener is not called.
            e.printStackTrace();
        }
    }
}

/*
 * Sends a new requisition on channel 4 and parses the reply into res and reason for an
 * OnResultListener. The request JSON first gets the current identity's fields from UserDateBean,
 * then the five form fields, and success is a positive res.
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
 * Reply to a new requisition (4/21).
 */
public class ItemApplyAddResult {
    public long res;
    public String reason;

    /**
     * Private: instances come only from a parsed reply; missing keys give res 0 and an empty
     * reason.
     */
    private ItemApplyAddResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    /**
     * A positive res gives (result, null); otherwise (null, the server's reason or the content).
     */
    public static void getItemApplyAddResult(Context context, ItemApplyAddRequest request, final OnResultListener<ItemApplyAddResult> listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        // If building the JSON throws, nothing is sent and the listener is never called.
        try {
            json.put("item_name", request.item_name);
            json.put("addr", request.addr);
            json.put("apply_from", request.apply_from);
            json.put("tel", request.tel);
            json.put("apply_reason", request.apply_reason);
            new TcpClient(context, 4, Sub_Attendance.SUB_ITEM_APPLY_ADD, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The listener is called without a null check, so callers must supply one.
                    if (result.isSuccessed()) {
                        try {
                            ItemApplyAddResult r = new ItemApplyAddResult(new JSONObject(result.getContent()));
                            // Example: res 0 with reason "full" gives (null, "full"); an empty
                            // reason is passed on as is.
                            if (r.res > 0)
                                listener.onResult(r, null);
                            else
                                listener.onResult(null, r.reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A non-JSON reply is passed back whole as the failure message.
                            listener.onResult(null, result.getContent());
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
}

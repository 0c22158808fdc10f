/*
 * Sends an audit operation (operate type, audit entries, form code and remark) over TCP and
 * reports res and reason. Any reply that parses is handed to the listener, so the caller must
 * check res itself.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class OAPassEntity {
    /**
     * >0成功，<0失败
     */
    public long res;
    /**
     * 描述，失败时的提示语
     */
    public String reason;

    /**
     * Only res and reason are read; optLong gives 0 when res is missing.
     */
    private OAPassEntity(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    /**
     * 提交审核操作
     */
    public static void setSchoolOADateily(final Context context, IdentityBean identity, OADetaIntentBean o, final OnResultListener<OAPassEntity> onResultListener) {
        JSONObject p = new JSONObject();
        // p is filled by updateAlldate with identity before the operation keys are added.
        UserDateBean.updateAlldate(p, identity);
        try {
            p.put("operate_type", o.operate_type);
            JSONArray array = new JSONArray();
            // Each audit is converted through toJSON, in the order of o.audits.
            for (OAAuditSend audit : o.audits)
                array.put(audit.toJSON());
            p.put("audits", array);
            p.put("form_code", o.form_code);
            p.put("remark", o.remark);
            // Nothing is sent until start is called.
            TcpClient client = new TcpClient(context, 4, 55, p.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            OAPassEntity oaPassEntity = new OAPassEntity(json);
                            // Delivered whatever res is; only a transport or parse failure yields
                            // a null entity.
                            onResultListener.onResult(oaPassEntity, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the transport-failure branch, a parse failure reports the
                            // exception message, not the reply text.
                            onResultListener.onResult(null, e.getMessage());
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            // If building the request throws, the error is only printed and the listener is never
            // called.
            e.printStackTrace();
        }

    }



}

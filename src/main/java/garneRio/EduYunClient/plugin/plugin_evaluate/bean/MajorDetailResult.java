/*
 * Requests the detail of one chosen major at one school and wraps the reply's res, reason, h5 and
 * request fields. getMajorDetailResult combines the logged-in identity from BaseData with the four
 * selection ids of a MajorRequest and sends them through TcpClient. It reports a parsed object to
 * the listener only when the reply's res is positive. A non-positive res, or a transport failure,
 * reaches the listener as a null result with the reason or the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MajorDetailResult implements Serializable {
    public long res;
    public String reason;
    public String h5;//链接
    public String request;//请求成功提交参数

    /**
     * Each field falls back to the optLong or optString default, 0 or the empty string, when its
     * key is missing.
     */
    public MajorDetailResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        h5 = object.optString("h5");
        request = object.optString("request");
    }

    public static void getMajorDetailResult(final Context context, MajorRequest request, final OnResultListener<MajorDetailResult> onResultListener) {
        JSONObject data = new JSONObject();
        BaseData baseData = BaseData.getInstance(context);
        try {
            data.put("uid", baseData.uid);
            data.put("school_id", baseData.getIdentity().school_id);
            data.put("user_type", baseData.getIdentity().user_type);
            data.put("class_id", baseData.getIdentity().class_id);

            data.put("major_p_id", request.major_p_id);//	是	选择的专业分类ID
            data.put("major_s_id", request.major_s_id);//	是	选择的专业分类子ID
            data.put("major_id", request.major_id);//	是	选择的专业ID
            data.put("school_lib_id", request.school_lib_id);//	是	选择的学校ID
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_DETAIL, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // If the transport succeeds but the body is empty or null, parsing is
                            // skipped and the listener is not called. A body that is not valid
                            // JSON is printed and likewise never reaches the listener.
                            if (!TextUtils.isEmpty(result.getContent())) {
                                JSONObject json = new JSONObject(result.getContent());
                                // A res above zero counts as success. For example, res 1 yields a
                                // parsed object with its reason, while res 0 or -1 yields null
                                // with the reply's reason text.
                                if (json.optInt("res") > 0) {
                                    MajorDetailResult detailResult = new MajorDetailResult(json);
                                    onResultListener.onResult(detailResult, detailResult.reason);
                                } else {
                                    onResultListener.onResult(null, json.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

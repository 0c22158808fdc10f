/*
 * Sends an operation on one apply-for record to the server over TCP and reports a true/false
 * outcome through a listener. requestApplyForCancel is requestApplyForOperate with operate_type 0
 * and no reason. The request body carries the caller's identity fields plus the record id,
 * operate_type and reason. The reply is handled on the main thread. A positive "res" reports
 * success and then tells ApplyForSthFragment to update that record's status with the same id and
 * operate_type.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;

public class ApplyFotSthRequest {
    public static void requestApplyForCancel(Context context, final IdentityBean identityBean, final int id, final OnRequestBooleanListener listener) {
        requestApplyForOperate(context, identityBean, id, 0, null, listener);
    }

    public static void requestApplyForOperate(final Context context, final IdentityBean identityBean, final int id, final int operate_type, String operate_reason, final OnRequestBooleanListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identityBean.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("id", id);
            object.put("operate_type", operate_type);
            // A null reason is sent as an empty string, because JSONObject.put with null would
            // drop the key from the body.
            object.put("operate_reason", TextUtils.isEmpty(operate_reason) ? "" : operate_reason);
            TcpClient tcpClient = new TcpClient(context.getApplicationContext(), 4, 24, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context ctx, final TcpResult tcpResult) {
                    // The TCP callback is posted to the main looper, so the listener and the
                    // fragment update always run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (tcpResult.isSuccessed()) {
                                String result = tcpResult.getContent();
                                try {
                                    JSONObject object = new JSONObject(result);
                                    int res = object.optInt("res");
                                    // A missing or non-numeric "res" gives 0 through optInt, so it
                                    // counts as failure. The server's "reason" text is then passed
                                    // on.
                                    if (res > 0) {
                                        if (listener != null) {
                                            listener.onRequestBooleanResult(true, null);
                                        }
                                        // Runs after the listener and even when no listener was
                                        // given, so the list status is updated on every success.
                                        ApplyForSthFragment.updateApplyForItemStatus(ctx, id, operate_type);
                                    } else {
                                        if (listener != null) {
                                            listener.onRequestBooleanResult(false, object.optString("reason"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        // Content that is not valid JSON is reported with a
                                        // localized parse-error message instead of the raw text.
                                        listener.onRequestBooleanResult(false, ctx.getString(R.string.json_execute_exception_i));
                                    }
                                }
                            } else if (listener != null) {
                                // On a transport failure, the result content itself is handed to
                                // the listener as the failure reason.
                                listener.onRequestBooleanResult(false, tcpResult.getContent());
                            }
                        }
                    });
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}

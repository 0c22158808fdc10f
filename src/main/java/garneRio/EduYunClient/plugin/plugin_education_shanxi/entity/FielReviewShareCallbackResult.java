/*
 * Sends one share notice for a contest article and turns the reply into a res and reason pair. The
 * static request method builds the JSON body from the account identity and the article id, hands
 * it to TcpClient under FIEL_REVIEW_SHARE_CALLBACK, and passes the parsed reply from the
 * onTcpListener callback to the caller's OnResultListener.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * Reply to telling the server a contest article was shared (FIEL_REVIEW_SHARE_CALLBACK).
 */
public class FielReviewShareCallbackResult {
    public long res;
    public String reason;

    private FielReviewShareCallbackResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    /**
     * A reply gives (result, reason), success or not; a failed request gives (null, content).
     */
    public static void getFielReviewShareCallbackResult(Context context, int id, final OnResultListener<FielReviewShareCallbackResult> listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("id", id);
            new TcpClient(context, 30, Sub_Movies.FIEL_REVIEW_SHARE_CALLBACK, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            FielReviewShareCallbackResult r = new FielReviewShareCallbackResult(new JSONObject(result.getContent()));
                            // res is not checked here, unlike the article details request. A reply
                            // with res 0 still arrives as a result object, so the caller must read
                            // r.res to tell success from refusal.
                            listener.onResult(r, r.reason);
                        } catch (JSONException e) {
                            // A body that is not JSON reaches the listener as (null, raw content),
                            // the same shape as a failed request.
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}

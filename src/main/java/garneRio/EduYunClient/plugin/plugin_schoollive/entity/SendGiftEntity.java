/*
 * Sends a gift to a user in a live room and reports the server's answer. gift_id, live_id and uid
 * go out as JSON through the host interface's startTcp. Only a reply whose commands match 27 and
 * SEND_GIFT is handled, and its res, reason, remain_socre and score are copied into a new
 * instance.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class SendGiftEntity {
    public int res;
    public String reason;
    public int remain_socre;
    public int score;

    /**
     * The context is cast to Activity, so it must be one. If building the JSON fails, the
     * exception is only printed and no request or callback follows.
     */
    public static void sendGift(Context context, int gift_id, long uid, int live_id, final OnNetRequestListener<SendGiftEntity> listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("gift_id", gift_id);
            object.put("live_id", live_id);
            object.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp((Activity) context, 27, Sub_SchoolLive.SEND_GIFT, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 27 && tcpResult.getSubcommond() == Sub_SchoolLive.SEND_GIFT) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                SendGiftEntity entity = new SendGiftEntity();
                                entity.res = jsonObject.optInt("res");
                                entity.reason = jsonObject.optString("reason");
                                entity.remain_socre = jsonObject.optInt("remain_socre");
                                entity.score = jsonObject.optInt("score");
                                // The reason is passed as the message even on success, and
                                // optString gives an empty string rather than null when it is
                                // missing. The entity is non-null whenever the reply parsed, and
                                // res is left for the caller to read.
                                if (listener != null)
                                    listener.onRequest(entity, entity.reason);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.onRequest(null, tcpResult.getContent());
                            }
                        } else {
                            if (listener != null)
                                listener.onRequest(null, tcpResult.getContent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

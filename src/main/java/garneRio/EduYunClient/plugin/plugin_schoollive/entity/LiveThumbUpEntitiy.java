/*
 * Sends a like count for a live session to the server over TCP and hands the parsed reply to a
 * callback. The request carries live_id and count as JSON. The reply's res, reason and count are
 * copied into a new instance, which goes to the listener with a null message. A failed transfer or
 * an unparsable reply gives the listener null plus the raw reply content.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class LiveThumbUpEntitiy {
    public int res;
    public String reason;
    public int count;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException. The
     * listener may be null; the request is still sent, but its result is dropped.
     */
    public static void setLiveThumbUp(Context context, int live_id, int count, final OnNetRequestListener<LiveThumbUpEntitiy> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("live_id", live_id);
            jsonObject.put("count", count);
            TcpClient client = new TcpClient((Activity) context, 27, Sub_SchoolLive.AMAZING, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            LiveThumbUpEntitiy obj = new LiveThumbUpEntitiy();
                            obj.res = result.optInt("res");
                            obj.reason = result.optString("reason");
                            obj.count = result.optInt("count");
                            if (listener != null) {
                                listener.onRequest(obj, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onRequest(null, tcpResult.getContent());
                            }
                        }
                    } else if (listener != null) {
                        listener.onRequest(null, tcpResult.getContent());
                    }
                }
            });
            // The client is only built above, and nothing goes out until start is called. If
            // putting a field throws, this line is skipped and the listener is never called.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}

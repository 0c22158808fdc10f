/*
 * Ends a live session on the server and reports its closing statistics. endLive sends the live id
 * over a TcpClient and builds an EndLiveEntity from the reply inside the callback.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class EndLiveEntity implements Serializable {
    public int res;
    public int view_count;//观看总人数
    public int score;//主播现有的总K币数
    public int amazing;//主播总点赞数
    public String time_span;//直播总时长  "00:10:02"表示直播时长10分钟2秒
    public String reason;
    public int live_id;
    public String title;
    public String cover;
    public String time;//主播端计时显示的时长


    /**
     * Sends END_LIVE for live_id. When res is 1, the stats are filled and live_id, title and cover
     * are copied from the arguments. Otherwise only reason is set. A failed request gives the
     * listener null and the result content. A reply that cannot be parsed does the same.
     */
    public static void endLive(Context context, final int live_id, final String title, final String cover, final OnNetRequestListener<EndLiveEntity> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("live_id", live_id);
            TcpClient client = new TcpClient(context, 27, Sub_SchoolLive.END_LIVE, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            EndLiveEntity entity = new EndLiveEntity();
                            entity.res = jsonObject.optInt("res");
                            // Any res other than 1, including a missing res read as 0, is a
                            // failure, and only reason is filled.
                            if (entity.res == 1) {
                                entity.view_count = jsonObject.optInt("view_count");
                                entity.score = jsonObject.optInt("score");
                                entity.amazing = jsonObject.optInt("amazing");
                                entity.time_span = jsonObject.optString("time_span");
                                // These three come from the caller's arguments, not from the
                                // reply.
                                entity.live_id = live_id;
                                entity.title = title;
                                entity.cover = cover;
                            } else {
                                entity.reason = jsonObject.optString("reason");
                            }
                            // On success reason was never set, so the listener gets the entity
                            // with a null message.
                            if (listener != null)
                                listener.onRequest(entity, entity.reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onRequest(null, result.getContent());
                        }
                    } else {
                        if (listener != null)
                            listener.onRequest(null, result.getContent());
                    }
                }
            });
            // The reply arrives later in onResult, and this method returns at once.
            client.start();
        } catch (JSONException e) {
            // If the request cannot be built, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}

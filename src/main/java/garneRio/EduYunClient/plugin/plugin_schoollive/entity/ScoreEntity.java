/*
 * Fetches the list of score charge options, each with a charge id and get and cost strings, and
 * reports it to a callback. The request has an empty body. A reply is handled only when its main
 * command is 27 and its sub command is SCORE_LIST; a null or non-matching result is ignored
 * without calling the listener.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ScoreEntity {
    public int charge_id;
    public String get;
    public String cost;

    /**
     * The context must be an Activity, since it is cast for startTcp. The listener may be null, in
     * which case the reply is parsed but not delivered.
     */
    public static void getScore(Context context, final OnNetRequestListener<List<ScoreEntity>> listener) {
        HostImpl.getHostInterface(context).startTcp((Activity) context, 27, Sub_SchoolLive.SCORE_LIST, "", new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                if (tcpResult == null) return;
                // Results whose commands do not match this request are dropped silently.
                if (tcpResult.getMaincommond() == 27 && tcpResult.getSubcommond() == Sub_SchoolLive.SCORE_LIST) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            // Stays null when the reply has no list array, so the listener can get
                            // null with a null message, while an empty array gives an empty list.
                            List<ScoreEntity> list = null;
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null) {
                                list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    ScoreEntity entity = new ScoreEntity();
                                    entity.charge_id = object.optInt("charge_id");
                                    entity.get = object.optString("get");
                                    entity.cost = object.optString("cost");
                                    list.add(entity);
                                }
                            }
                            if (listener != null)
                                listener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure the raw reply content is passed as the message.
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
    }
}

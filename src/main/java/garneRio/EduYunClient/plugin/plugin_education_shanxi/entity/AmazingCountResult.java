/*
 * Sends a like toggle for one article over TcpClient and turns the reply into a like count for the
 * caller. getAmazingCount builds the request from show_id and the stored user id, and its callback
 * parses the reply and calls the listener once with either a result or a message.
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

/**
 * Reply to liking or unliking an article (MOVIES_AMAZING_ADD): the new like count.
 */
public class AmazingCountResult {
    public String reason;
    public int amazingcount;

    public interface OngetAmazingCountListener {
        /**
         * A failed request or a reply with res not positive gives null and the reason or content.
         */
        void result(AmazingCountResult result, String msg);
    }

    private AmazingCountResult(JSONObject json) {
        reason = json.optString("reason");
        amazingcount = json.optInt("amazingcount");
    }

    /**
     * The same request likes and unlikes show_id for the user.
     */
    public static void getAmazingCount(Context context, int show_id, final OngetAmazingCountListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("show_id", show_id);
            json.put("uid", BaseData.getInstance(context).uid);
            // The listener is reached only from this callback; if building the request JSON
            // throws, no request is sent and the listener is never called.
            new TcpClient(context, 30, Sub_Movies.MOVIES_AMAZING_ADD, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // res must be above zero for a result; zero or negative passes the
                            // reply's reason, and content that is not JSON passes the raw content.
                            if (obj.optLong("res") > 0)
                                listener.result(new AmazingCountResult(obj), null);
                            else
                                listener.result(null, obj.optString("reason"));
                        } catch (JSONException e) {
                            listener.result(null, result.getContent());
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Asks the server for the web address behind one push id with command 7 and sub-command
 * GET_PUSH_WEBURL, and hands it to the listener from the TCP callback. Failures reach the listener
 * as null and a message rather than as exceptions.
 */
package garneRio.EduYunClient.push;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The web page a push of type 49 opens: 7/115 with {id}, answered with {url}.
 */
public class PushWebUrlEntity {

    /** The listener gets the url, or null and the reason. */
    public static void getPushWebUrl(Context context, int id, final OnNetRequestListener<String> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            new TcpClient(context, 7, Sub_Config.GET_PUSH_WEBURL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    String url = null;
                    try {
                        // optString with a null fallback gives null when the key is missing; a
                        // reply that is not JSON is only logged, leaving url null.
                        url = new JSONObject(result.getContent()).optString("url", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing or empty url counts as failure and is reported with the generic
                    // network-error text, not the server's reply.
                    if (TextUtils.isEmpty(url))
                        listener.onRequest(null, ctx.getString(garneRio.EduYunClient.R.string.tips_common_net_error));
                    else
                        listener.onRequest(url, null);
                }
            }).start();
        } catch (Exception e) {
            // Reached when building the request or starting the client throws; the exception's own
            // message, which may be null, is passed on.
            listener.onRequest(null, e.getMessage());
        }
    }
}

/*
 * Uploads a head picture on a new background thread. The local file goes to the object store
 * through the OSSUtil instance, and the resulting url is then sent with TcpClient. The outcome is
 * posted to the listener on the main thread through one Handler that both stages share.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Uploads a head picture: the file goes to the object store under avatar/<uid>/, then 7/78 tells
 * the server its url ({uid, img, img_thumbnail}; the answer's res 1 means stored).
 */
public class Upload_head {

    public interface onUploadListener {
        /** img and img_thumbnail are the stored urls, or img is null and the second is the reason. */
        void result(String img, String img_thumbnail);
    }

    /**
     * Only the application context is kept, so the background thread and the TCP request do not
     * hold on to an activity.
     */
    public static void upload(final Context context, final long uid, final String localPath, final onUploadListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // url stays null when the path is empty, when no picture name is derived, or when
                // the upload fails; each of those cases reports (null, null).
                String url = null;
                if (!TextUtils.isEmpty(localPath)) {
                    String name = OSSUtil.getOSSPictureName(localPath, false);
                    // The upload runs synchronously on this worker thread, taking the folder, the
                    // stored name and the local path in that order.
                    if (name != null)
                        url = OSSUtil.getInstance(appContext).upload(OSSUtil.getAvatarDirectory(uid), name, localPath);
                }
                if (url == null) {
                    report(handler, listener, null, null);
                    return;
                }
                final String img = url;
                try {
                    JSONObject json = new JSONObject();
                    json.put("uid", uid);
                    json.put("img", img);
                    // The same url is sent as both the image and the thumbnail; no separate
                    // thumbnail is made.
                    json.put("img_thumbnail", img);
                    new TcpClient(appContext, 7, Sub_Config.UPLOAD_HEAD_URL, json.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context ctx, TcpResult result) {
                            boolean stored = false;
                            // When the server did not answer, the content is the failure reason;
                            // when it did answer, this is replaced by the reply's message, or null
                            // if there is none.
                            String reason = result.getContent();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject answer = new JSONObject(result.getContent());
                                    // If the reply cannot be parsed, stored stays false and the
                                    // reason stays the raw content.
                                    stored = answer.optInt("res") == 1;
                                    reason = answer.optString("message", null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (stored)
                                report(handler, listener, img, img);
                            else
                                report(handler, listener, null, reason);
                        }
                    }).start();
                } catch (Exception e) {
                    // This is reached when building the JSON request fails, before anything is
                    // sent.
                    report(handler, listener, null, null);
                }
            }
        }).start();
    }

    /**
     * The result is always posted, never run inline, so the listener hears of it on the main
     * thread after the current message.
     */
    private static void report(Handler handler, final onUploadListener listener, final String img, final String second) {
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.result(img, second);
            }
        });
    }
}

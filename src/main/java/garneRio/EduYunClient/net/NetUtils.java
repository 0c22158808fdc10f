/*
 * Runs HTTP GET requests through one shared OkHttpClient and reports the network type. okGet adds
 * the params to the url's query and sends the request asynchronously. The answer is parsed by the
 * callback on OkHttp's worker thread, and then onResponse or onError is posted to the main thread.
 * getNetworkState turns the active connection into one of the three NETWORK_ constants.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain http helpers: a GET through okhttp and the network state.
 */
public class NetUtils {
    /**
     * These are the values getNetworkState returns; NETWORK_NONE also covers any exception raised
     * while checking.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Created on the first getClient call; the synchronized getter ensures that concurrent first
     * calls still share a single instance.
     */
    private static OkHttpClient sClient;

    private static synchronized OkHttpClient getClient() {
        if (sClient == null)
            sClient = new OkHttpClient();
        return sClient;
    }

    /**
     * GETs url with params added to its query. The answer is turned into T by
     * callback.parseNetworkResponse on the worker thread; onResponse and onError run on the main
     * thread.
     */
    public static <T> void okGet(String url, Map<String, String> params, final Callback<T> callback) {
        // Bound to the main looper so that every callback method runs on the main thread, whatever
        // thread called okGet and whichever thread OkHttp answers on.
        final Handler handler = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything that is not a well-formed http or https url;
        // that error is still delivered asynchronously, with a null call and id 0.
        if (httpUrl == null) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, new IOException("bad url"), 0);
                    }
                });
            }
            return;
        }
        if (params != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet())
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            httpUrl = builder.build();
        }
        getClient().newCall(new Request.Builder().url(httpUrl).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (callback == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                if (callback == null)
                    return;
                try {
                    // Called for any HTTP status; an exception thrown by parseNetworkResponse is
                    // routed to onError instead of onResponse.
                    final T result = callback.parseNetworkResponse(response, 0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                } finally {
                    // The response is closed as soon as parsing ends, so parseNetworkResponse must
                    // read everything it needs from the body before it returns.
                    response.close();
                }
            }
        });
    }

    /** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected())
                return NETWORK_NONE;
            // Any connected network that is not Wi-Fi, for example ethernet, counts as
            // NETWORK_MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        } catch (Exception e) {
            // A null context, for instance, ends here and reads as no network.
            e.printStackTrace();
            return NETWORK_NONE;
        }
    }
}

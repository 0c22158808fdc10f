// Stand-in for the okhttputils callback (com.zhy.http.okhttp.callback.Callback); not the library
// itself. The caller's request code turns an okhttp response into T with parseNetworkResponse and
// then reports it to onResponse, or a failure to onError; id tells requests apart.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the worker thread that received the response. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

/*
 * Stand-in for hongyang's okhttputils StringCallback: the reply body as text. parseNetworkResponse runs on
 * okhttp's worker thread; onResponse/onError run on the main thread (see OkHttpUtils).
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}

/*
 * Stand-in for the Qiniu Android SDK's UploadManager: POSTs the file's bytes to
 * Configuration.uploadHost?key=..&token=.. (the backend stand-in's storage) on okhttp's worker thread.
 * A 200 reply with JSON ({"key":..,"hash":..}) completes OK with that JSON; anything else completes not OK
 * with a null response. The handler runs on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the file's raw bytes with the key and token in the query string and ignores options,
 * unlike Qiniu's SDK, which posts a multipart form to its own upload hosts and uses the options'
 * params, progress handler and cancellation signal.
 */
public final class UploadManager {

    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(File file, final String key, String token, final UpCompletionHandler handler, UploadOptions options) {
        final String host = Configuration.uploadHost;
        Request request = new Request.Builder()
                .url(host + "?key=" + urlEncode(key) + "&token=" + urlEncode(token))
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(new ResponseInfo(ResponseInfo.NETWORK_ERROR, e.toString(), null, host));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.code() != 200) {
                    complete(new ResponseInfo(response.code(), body, null, host));
                    return;
                }
                try {
                    complete(new ResponseInfo(200, null, new JSONObject(body), host));
                } catch (JSONException e) {
                    complete(new ResponseInfo(200, "reply is not JSON: " + body, null, host));
                }
            }

            private void complete(final ResponseInfo info) {
                new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, info, info.response));
            }
        });
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

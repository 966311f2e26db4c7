/*
 * Sends GET and form-POST requests through one OkHttpClient and reports each outcome to an
 * MStringCallback on the main looper. getRequest puts the parameters in the query string and
 * postForm puts them in a form body. Both flatten nested maps recursively into bracketed names.
 * execute enqueues the call and maps the outcome: a transport failure gives a timeout or network
 * code, a non-2xx reply gives CONTENT_ERROR, and success gives STATUS_OK with the body text.
 * deliver posts each of these to the main thread.
 */
package com.lordenor.buildhome.webLib.http;

import android.os.Handler;
import android.os.Looper;

import com.lordenor.buildhome.webLib.exception.KyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The web layer's HTTP requests. Nested maps in the parameters (JSON objects and arrays) are sent
 * as key[subkey]=value.
 */
public class HttpLinker {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getRequest(String url, Map<String, Object> params, final MStringCallback callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, on the caller's thread
        // and before any callback.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                addQuery(builder, entry.getKey(), entry.getValue());
            }
        }
        execute(new Request.Builder().url(builder.build()).build(), callback);
    }

    public void postForm(String url, Map<String, Object> params, final MStringCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                addForm(builder, entry.getKey(), entry.getValue());
            }
        }
        execute(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private void addQuery(HttpUrl.Builder builder, String key, Object value) {
        // Example: key "filter" with value {city=5, tags={a=1}} adds filter[city]=5 and
        // filter[tags][a]=1. Any non-map value becomes its String.valueOf text, so null is sent as
        // "null" and a List as its toString.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                addQuery(builder, key + "[" + entry.getKey() + "]", entry.getValue());
            }
        } else {
            builder.addQueryParameter(key, String.valueOf(value));
        }
    }

    private void addForm(FormBody.Builder builder, String key, Object value) {
        // Same flattening as addQuery, so the bracketed names such as filter[city] are the form
        // field names the server receives.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                addForm(builder, key + "[" + entry.getKey() + "]", entry.getValue());
            }
        } else {
            builder.add(key, String.valueOf(value));
        }
    }

    private void execute(Request request, final MStringCallback callback) {
        // enqueue runs the call on OkHttp's dispatcher threads. Every branch below ends in
        // deliver, so the callback itself runs on the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A SocketTimeoutException is kept apart from other I/O failures. A null exception
                // message becomes the text "null" through String.valueOf.
                int code = e instanceof SocketTimeoutException
                        ? KyException.NETWORK_CONNECT_TIMEOUT_ERROR : KyException.NETWORK_ERROR;
                deliver(callback, code, null, new KyException(code, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // Reading the body can fail after the headers have arrived, so that case goes
                    // through the same failure path. string() also consumes the body for error
                    // replies.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // isSuccessful means a 2xx code. For example, a 404 reply gives CONTENT_ERROR with
                // the message "HTTP 404" and a null result, and its body text is dropped.
                if (response.isSuccessful()) {
                    deliver(callback, KyException.STATUS_OK, body, null);
                } else {
                    deliver(callback, KyException.CONTENT_ERROR, null,
                            new KyException(KyException.CONTENT_ERROR, "HTTP " + response.code()));
                }
            }
        });
    }

    private void deliver(final MStringCallback callback, final int code, final String result, final KyException error) {
        // The callback must not be null. It is only dereferenced when the posted runnable runs on
        // the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, result, error);
            }
        });
    }
}

// Stand-in for OkGo's com.lzy.okgo.request.PostRequest: posts a JSON body through HttpURLConnection
// on a worker thread and answers the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostRequest<T> {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String json = "{}";

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** Requests are not cancelled by tag here, so the tag is not kept. */
    public PostRequest<T> tag(Object tag) {
        return this;
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        json = jsonObject.toString();
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String body = null;
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    ok = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
                    InputStream is = ok ? conn.getInputStream() : conn.getErrorStream();
                    if (is != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        is.close();
                        body = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    ok = false;
                }
                // The caught exception is dropped, so onError gets only the body, which is null
                // when the failure came before a reply was read. OkGo's own Response also carries
                // the exception, and OkGo also calls onStart and onFinish, which this request
                // never calls.
                final Response<String> response = new Response<>(body);
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        }.start();
    }
}

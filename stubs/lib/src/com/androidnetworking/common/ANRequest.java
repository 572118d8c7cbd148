// Small stand-in for the Fast-Android-Networking library, written for this app.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Set<ANRequest> PENDING = new HashSet<>();

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String body;
    private final String contentType;
    private volatile boolean cancelled;

    ANRequest(String method, String url, Map<String, String> headers, String body, String contentType) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
    }

    public static void cancelAll() {
        synchronized (PENDING) {
            for (ANRequest request : PENDING) request.cancelled = true;
            PENDING.clear();
        }
    }

    /** Sends in the background; the listener runs on the main thread unless the request was cancelled. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        synchronized (PENDING) {
            PENDING.add(this);
        }
        EXECUTOR.execute(() -> {
            final ANResponse<JSONObject> response = executeForJSONObject();
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (PENDING) {
                    PENDING.remove(this);
                }
                if (cancelled) return;
                if (response.isSuccess()) listener.onResponse(response.getResult());
                else listener.onError(response.getError());
            });
        });
    }

    /** Sends on the calling thread. */
    public ANResponse<JSONObject> executeForJSONObject() {
        HttpURLConnection connection = null;
        try {
            String target = url;
            if ("GET".equals(method) && body != null && !body.isEmpty()) {
                target += (target.contains("?") ? "&" : "?") + body;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            if (code >= 400) {
                return new ANResponse<>(null, new ANError(code, text, "responseFromServerError"));
            }
            try {
                return new ANResponse<>(new JSONObject(text), null);
            } catch (JSONException e) {
                return new ANResponse<>(null, new ANError(code, text, "parseError"));
            }
        } catch (IOException e) {
            return new ANResponse<>(null, new ANError(0, null, "connectionError"));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> fields = new LinkedHashMap<>();
        private String json;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) fields.putAll(params);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            json = body.toString();
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addHeaders(Map<String, String> map) {
            if (map != null) headers.putAll(map);
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            headers.put("Cache-Control", "no-cache");
            return this;
        }

        public ANRequest build() {
            if (json != null) return new ANRequest("POST", url, headers, json, "application/json; charset=utf-8");
            return new ANRequest("POST", url, headers, encode(fields), "application/x-www-form-urlencoded");
        }
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> query = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            query.put(key, value);
            return this;
        }

        public GetRequestBuilder addHeaders(Map<String, String> map) {
            if (map != null) headers.putAll(map);
            return this;
        }

        public GetRequestBuilder doNotCacheResponse() {
            headers.put("Cache-Control", "no-cache");
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, headers, encode(query), null);
        }
    }
}

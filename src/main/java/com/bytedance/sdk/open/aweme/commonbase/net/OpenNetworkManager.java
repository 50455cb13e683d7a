/*
 * Runs each request through a chain of interceptors shared by every instance, then sends it with
 * HttpURLConnection. Both the answer and any failure come back as an OpenHostResponse. request()
 * encodes a form and builds the request; execute() starts the chain at index 0. Each Link passes
 * the request to the next interceptor, and the link past the last one calls send().
 */
package com.bytedance.sdk.open.aweme.commonbase.net;

import android.content.Context;

import com.bytedance.sdk.open.aweme.commonbase.net.interceptor.OpenException;
import com.bytedance.sdk.open.aweme.commonbase.net.interceptor.OpenInterceptor;
import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest;
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse;
import com.bytedance.sdk.open.aweme.core.net.OpenNetHeaders;
import com.bytedance.sdk.open.aweme.core.net.OpenRequestBody;
import com.bytedance.sdk.open.aweme.core.net.OpenResponseBody;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the SDK's requests: each passes the registered interceptors in registration order, and
 * the last link sends it over HttpURLConnection.
 */
public final class OpenNetworkManager {
    private static final String TAG = "OpenNetworkManager";
    /**
     * The list is static, so registrations reach every call made through any instance; being
     * copy-on-write, it can take registrations while requests are running.
     */
    private static final List<OpenInterceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static volatile OpenNetworkManager instance;

    private OpenNetworkManager() {
    }

    public static OpenNetworkManager getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the lock ensures only one is created.
        if (instance == null) {
            synchronized (OpenNetworkManager.class) {
                if (instance == null) {
                    instance = new OpenNetworkManager();
                }
            }
        }
        return instance;
    }

    public static void registerHandler(OpenInterceptor interceptor) {
        INTERCEPTORS.add(interceptor);
    }

    /**
     * Sends params as a form: in the query of a GET when isGet, else in the body of a POST.
     */
    public OpenHostResponse request(String url, Map<String, String> headers, Map<String, String> params, boolean isGet) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Names and values are encoded with URLEncoder, so {a: "x y", b: "1&2"} becomes
            // a=x+y&b=1%262, in the map's iteration order.
            form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        // A GET appends the form after "&" when url already holds a "?", and after "?" otherwise;
        // with no params, a GET url ends in a bare "?".
        OpenHostRequest.Builder builder = isGet
                ? new OpenHostRequest.Builder(url + (url.contains("?") ? "&" : "?") + form).get()
                : new OpenHostRequest.Builder(url).post(new OpenRequestBody("application/x-www-form-urlencoded",
                        form.toString().getBytes(StandardCharsets.UTF_8)));
        return execute(builder.setHeaders(headers).build());
    }

    /**
     * Never throws: a failure ends in a response that is not successful, carrying an
     * OpenException's code and message, or -1 and the message of any other exception.
     */
    public OpenHostResponse execute(OpenHostRequest request) {
        try {
            // With interceptors A and B, Link 0 calls A with Link 1; A's proceed calls B with Link
            // 2; Link 2, past the end of the list, calls send().
            return new Link(0, request).proceed(request);
        } catch (OpenException e) {
            LogUtils.warn(TAG, "request failed, code=", e.getCode(), " ", e.getMessage());
            return new OpenHostResponse(e.getCode(), e.getMessage(), e, new OpenNetHeaders(new ArrayList<>()), null);
        } catch (Exception e) {
            LogUtils.warn(TAG, "request failed ", e);
            return new OpenHostResponse(-1, e.getMessage(), e, new OpenNetHeaders(new ArrayList<>()), null);
        }
    }

    private static final class Link implements OpenInterceptor.Chain {
        private final int index;
        private final OpenHostRequest request;

        Link(int index, OpenHostRequest request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public OpenHostRequest request() {
            return request;
        }

        @Override
        public OpenHostResponse proceed(OpenHostRequest request) throws Exception {
            // The size is read at every step, so each link sees the list as it is at that moment.
            // An interceptor that returns without calling proceed ends the chain there.
            if (index < INTERCEPTORS.size()) {
                return INTERCEPTORS.get(index).intercept(new Link(index + 1, request));
            }
            return send(request);
        }
    }

    private static OpenHostResponse send(OpenHostRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OpenRequestBody body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type given there.
                connection.setRequestProperty("Content-Type", body.contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.content);
                }
            }
            // Asking for the code performs the exchange; an HTTP error status comes back as a
            // normal response rather than being thrown.
            int code = connection.getResponseCode();
            List<OpenNetHeaders.Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null key and is left out; a header with
                // several values becomes one Header per value.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(new OpenNetHeaders.Header(field.getKey(), value));
                    }
                }
            }
            // For codes of 400 and up, the body comes from the error stream, which may be null and
            // then gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(content);
                }
            }
            // The body is always decoded as UTF-8, whatever charset the server named.
            return new OpenHostResponse(code, connection.getResponseMessage(), null, new OpenNetHeaders(headers),
                    new OpenResponseBody(content.toString(StandardCharsets.UTF_8)));
        } finally {
            // Runs on every path, including exceptions, so the connection is released before an
            // error reaches execute().
            connection.disconnect();
        }
    }
}

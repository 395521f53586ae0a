package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.interceptor.HeaderInterceptor;
import com.norvarel.framework.http.napi.handler.StringRequestHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求模块，同步执行，在调用的线程回调结果
 */
public class NAPIModule {

    private final OkHttpClient client;

    private NAPIModule() {
        // One client is shared by every exec call and by DownloadTask, so all of them go through
        // HeaderInterceptor. The 30 s read timeout applies to each read, not to the whole request.
        client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private static class Inner {
        private static final NAPIModule INSTANCE = new NAPIModule();
    }

    public static NAPIModule napi() {
        return Inner.INSTANCE;
    }

    public OkHttpClient client() {
        return client;
    }

    public void exec(Method method, String url, Map<String, String> headers,
                     List<NameValueUtils.NameValuePair> params, StringRequestHandler handler) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL. The failure goes to the
        // handler on this thread, and nothing is thrown.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            handler.onFailed(new HttpRequest(method, url), "invalid url: " + url, new IllegalArgumentException(url));
            return;
        }

        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (NameValueUtils.NameValuePair pair : params) {
                // Values are URL-encoded and appended after any query the URL already has.
                // Repeated names are kept as separate parameters.
                urlBuilder.addQueryParameter(pair.name, pair.value);
            }
        }
        HttpRequest request = new HttpRequest(method, urlBuilder.build().toString());

        Request.Builder builder = new Request.Builder().url(request.url).get();
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // Entries with a null key or value are skipped, because the builder rejects nulls.
                if (key != null && value != null) {
                    builder.addHeader(key, value);
                }
            }
        }

        int status;
        String body;
        try {
            Response response = client.newCall(builder.build()).execute();
            try {
                status = response.code();
                ResponseBody responseBody = response.body();
                // The body is read fully into memory before the response is closed.
                body = responseBody == null ? "" : responseBody.string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Thread.interrupted() also clears the interrupt flag. An interrupted call is reported
            // only as onCancel, and the thread continues uninterrupted.
            if (Thread.interrupted()) {
                Logger.d("request cancelled: " + request.url);
                handler.onCancel(request);
            } else {
                Logger.d("request failed: " + request.url + " " + e);
                handler.onFailed(request, String.valueOf(e.getMessage()), e);
            }
            return;
        }
        // Every HTTP status, 4xx and 5xx included, arrives here, so the handler must check status
        // itself.
        handler.onSuccess(request, status, body);
    }
}

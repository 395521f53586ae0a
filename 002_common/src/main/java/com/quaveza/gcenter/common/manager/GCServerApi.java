package com.quaveza.gcenter.common.manager;

import com.norvarel.platform.log.LogUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 游戏中心服务的请求：地址取自 GCConfigManager.getServerUrl()，应答为
 * {"code":0,"message":"ok","data":{...}}，code 非 0 表示服务端拒绝，message 为原因。
 * 请求是同步的，调用方负责放到后台线程。
 */
public class GCServerApi {

    private static final String TAG = "GCenterSdkLog-Api";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * 一次请求的结果：raw 为服务端原始应答。
     */
    public static class Result {
        public int code;
        public String message;
        public JSONObject data;
        public String raw;

        public boolean isOk() {
            return code == 0;
        }
    }

    public static Result get(String path, Map<String, String> params) throws IOException {
        HttpUrl url = HttpUrl.parse(GCConfigManager.getServerUrl() + path);
        if (url == null) {
            throw new IOException("bad server url:" + GCConfigManager.getServerUrl());
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return execute(new Request.Builder().url(builder.build()).get().build());
    }

    public static Result post(String path, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return execute(new Request.Builder().url(GCConfigManager.getServerUrl() + path).post(form.build()).build());
    }

    private static Result execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            String raw = body == null ? "" : body.string();
            LogUtils.i(TAG, request.method() + " " + request.url().encodedPath() + " -> " + raw);
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code());
            }
            Result result = new Result();
            result.raw = raw;
            try {
                JSONObject json = new JSONObject(raw);
                result.code = json.optInt("code", -1);
                result.message = json.optString("message", "");
                result.data = json.optJSONObject("data");
            } catch (Exception e) {
                throw new IOException("bad response:" + raw);
            }
            if (result.data == null) {
                result.data = new JSONObject();
            }
            return result;
        } finally {
            response.close();
        }
    }
}

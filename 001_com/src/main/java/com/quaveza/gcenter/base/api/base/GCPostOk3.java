/*
 * Sends a JSON POST with optional headers on a new background thread and hands the response text
 * to a callback on the main thread. doPost starts the thread, which runs post synchronously, then
 * delivers the result through a main-looper Handler that is shared across calls. post returns the
 * body string, or an empty string when there is no body or any exception occurs.
 */
package com.quaveza.gcenter.base.api.base;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GCPostOk3 {

    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface PostCallback{
        void onCallback(String responseBody);
    }

    /**
     * Created on the first delivery and reused by later calls.
     */
    private static Handler handler = null;
    /**
     * A null callback is allowed: the request still runs and its result is dropped.
     */
    public static void doPost(final String url, final String json, final Map<String, String> header ,final PostCallback callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result =  post(url , json , header);
                if(handler == null ){
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callBack!=null){
                            callBack.onCallback(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(String url, String json, Map<String, String> header) {
        // A new client is built for every request.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        if(header!=null){
            for(String key : header.keySet()){
                requestBuilder.addHeader(key , header.get(key));
            }
        }
        Request request = requestBuilder.build();
        try {
            // execute blocks until the server answers, which is why doPost runs this off the main
            // thread; non-2xx responses still return their body text.
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if(responseBody!=null) {
                return responseBody.string();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached on a null body or any exception, so callers cannot tell a failure from an empty
        // response.
        return "";
    }

}

package com.quaveza.gcenter.common.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaveza.gcenter.base.api.base.BasicApiException;
import com.quaveza.gcenter.base.api.base.BasicResponse;
import com.quaveza.gcenter.base.api.base.IRequestCallback;
import com.quaveza.gcenter.base.utils.GCThreadUtils;
import com.quaveza.gcenter.common.beans.GCSaveIdModel;
import com.quaveza.gcenter.common.manager.GCServerApi;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game-center server's real-name and teen-mode calls, made with the signed-in user's ticket
 * through GCServerApi (server address from sdk_config GC_SERVER_URL). Work runs in the background
 * and the callback is called on the main thread: code 0 goes to onSuccess, a refusal to onFailed
 * with the server's code and message, no connection or an unreadable answer to onFailed with a
 * negative code.
 */
public class GCTeenApi {
    private static final String TAG = "GCenterSdkLog-TeenApi";

    private interface Parser<T> {
        T parse(JSONObject data);
    }

    /**
     * POST /cert (ticket, name, id_card). data.status becomes edition_cert_status.
     */
    public static void sendCertInfo(Context context, String name, String idCard, IRequestCallback<BasicResponse<GCSaveIdModel>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", GCUserInfoManager.get().getTicket());
        params.put("name", name == null ? "" : name);
        params.put("id_card", idCard == null ? "" : idCard);
        post("/cert", params, new Parser<GCSaveIdModel>() {
            @Override
            public GCSaveIdModel parse(JSONObject data) {
                GCSaveIdModel model = new GCSaveIdModel();
                model.edition_cert_status = data.has("status") ? data.optInt("status", -1) : data.optInt("edition_cert_status", -1);
                return model;
            }
        }, callback);
    }

    /**
     * POST /teen/mode (ticket, open=1|0). data is the teen mode the server now keeps (1 on, 0 off).
     */
    public static void setTeenMode(Context context, boolean open, IRequestCallback<BasicResponse<Integer>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", GCUserInfoManager.get().getTicket());
        params.put("open", open ? "1" : "0");
        post("/teen/mode", params, new Parser<Integer>() {
            @Override
            public Integer parse(JSONObject data) {
                return data.optInt("teen_mode", 0);
            }
        }, callback);
    }

    private static <T> void post(final String path, final HashMap<String, String> params, final Parser<T> parser, final IRequestCallback<BasicResponse<T>> callback) {
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                BasicResponse<T> response = null;
                BasicApiException error;
                try {
                    GCServerApi.Result result = GCServerApi.post(path, params);
                    if (result.isOk()) {
                        response = new BasicResponse<>();
                        response.code = result.code;
                        response.message = result.message;
                        response.data = parser.parse(result.data);
                        error = null;
                    } else {
                        error = new BasicApiException(result.code, TextUtils.isEmpty(result.message) ? "请求失败" : result.message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, path + " failed: " + e);
                    error = new BasicApiException(BasicApiException.CODE_NETWORK, "网络异常，请稍后重试", e);
                }
                Log.d(TAG, path + " -> " + (error == null ? String.valueOf(response) : error.code + " " + error.message));
                deliver(callback, response, error);
            }
        });
    }

    private static <T> void deliver(final IRequestCallback<BasicResponse<T>> callback, final BasicResponse<T> response, final BasicApiException error) {
        if (callback == null) {
            return;
        }
        GCThreadUtils.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }
}

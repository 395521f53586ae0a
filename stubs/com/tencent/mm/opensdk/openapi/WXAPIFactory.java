/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (com.tencent.mm.opensdk). There is no WeChat app
 * here: a valid request is taken (sendReq answers true) and never answered, so a payment stays
 * unpaid, as when the user leaves WeChat without paying.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import standin.WeChatShareStandIn;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;
            // where the share stand-in answers (see standin.WeChatShareStandIn)
            private IWXAPIEventHandler handler;

            // Never calls the handler and gives false; the SDK hands it WeChat's answer from the
            // intent.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
                handler = eventHandler;
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null && id.length() > 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req && registeredAppId != null) {
                    return WeChatShareStandIn.get().take(registeredAppId, (SendMessageToWX.Req) req, handler);
                }
                if (req == null || !req.checkArgs() || registeredAppId == null) {
                    Log.w(TAG, "sendReq refused: bad request or app not registered");
                    return false;
                }
                Log.i(TAG, "sendReq type=" + req.getType() + " taken; no answer (unpaid)");
                return true;
            }
        };
    }
}

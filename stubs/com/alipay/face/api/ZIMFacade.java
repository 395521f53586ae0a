/*
 * Stand-in for the face-verification SDK (com.alipay.face.api.ZIMFacade). A plain stand-in: there
 * is no camera or liveness check, so every verification answers "not passed" (code 2006).
 */
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacade {

    public static final int ZIM_RESPONSE_SUCCESS = 1000;
    public static final int ZIM_RESPONSE_FAIL = 2006;

    ZIMFacade(Context context) {
    }

    /**
     * The device description the verification server needs to open a verification.
     */
    public static String getMetaInfos(Context context) {
        return "{\"deviceType\":\"android\",\"apdidToken\":\"\",\"appName\":\""
                + (context == null ? "" : context.getPackageName()) + "\",\"bioMetaInfo\":\"\"}";
    }

    /**
     * Calls back before returning, unlike the real SDK's camera flow.
     */
    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = ZIM_RESPONSE_FAIL;
        response.reason = "Z5120";
        response.msg = "刷脸认证未通过";
        if (callback != null) {
            callback.response(response);
        }
    }
}

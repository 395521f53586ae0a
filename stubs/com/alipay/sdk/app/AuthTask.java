/*
 * Stand-in for the Alipay authorisation SDK (com.alipay.sdk.app.AuthTask), used by the Alipay and
 * withdraw authorisations. A plain stand-in: no account is signed in, so every request is refused.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * @return resultStatus, memo and result, as the real SDK answers; always refused here.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "授权失败，未登录支付宝账号");
        result.put("result", "");
        return result;
    }
}

/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask). A plain billing stand-in: no
 * cashier is shown and every order comes back unpaid (resultStatus 6001, the user left the cashier).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return resultStatus, memo and result, as the real SDK answers; always unpaid here.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}

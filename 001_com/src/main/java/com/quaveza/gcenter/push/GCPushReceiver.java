/*
 * Handles Brinotia push callbacks. Each of the three events logs the message's content, title and
 * data at error level under "GCenterSdkLog-Push". Only a notification click does more, opening the
 * deep-link activity.
 */
package com.quaveza.gcenter.push;

import android.content.Context;
import android.util.Log;

import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.receiver.PushReciver;
import com.quaveza.gcenter.base.utils.GCDeepLinkTools;

/**
 * 推送业务
 * 需要我们应用内去控制
 */
public class GCPushReceiver extends PushReciver {
    @Override
    public void onReceivePassThroughMessage(Context context, BrinotiaMessage message, String strDeviceType) {
        showMessageInfoForTest(context, "onReceivePassThroughMessage", message);

    }

    @Override
    public void onNotificationMessageClicked(Context context, BrinotiaMessage message, String strDeviceType) {
        showMessageInfoForTest(context, "onNotificationMessageClicked", message);
        // Runs after logging. Only the context is passed, so where the deep link goes does not
        // depend on the message payload.
        GCDeepLinkTools.startDeepLinkActivity(context);
    }

    @Override
    public void onNotificationMessageArrived(Context context, BrinotiaMessage message, String strDeviceType) {
        showMessageInfoForTest(context, "onNotificationMessageArrived", message);

    }

    /**
     * The message must be non-null, since its getters are called without a check. Null fields are
     * concatenated and print as "null".
     */
    private void showMessageInfoForTest(Context context, String method, BrinotiaMessage brinotiaMessage) {
        String contentString = brinotiaMessage.getContent();
        String titleStr = brinotiaMessage.getTitle();
        String data = brinotiaMessage.getData();
        String msg = " ==app== contentStr:" + contentString + " titleStr:" + titleStr + " contentStr:" + contentString + " data:" + data;
        Log.e("GCenterSdkLog-Push", "method:" + method + msg);
    }
}

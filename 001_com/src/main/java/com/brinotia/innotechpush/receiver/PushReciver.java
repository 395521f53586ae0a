package com.brinotia.innotechpush.receiver;

import android.content.Context;

import com.brinotia.innotechpush.bean.BrinotiaMessage;

/**
 * 业务方接收推送事件的回调，strDeviceType 为消息来源通道（socket、vivo、oppo ...）
 */
public abstract class PushReciver {
    /**
     * 透传消息到达
     */
    public abstract void onReceivePassThroughMessage(Context context, BrinotiaMessage message, String strDeviceType);

    /**
     * 通知被点击
     */
    public abstract void onNotificationMessageClicked(Context context, BrinotiaMessage message, String strDeviceType);

    /**
     * 通知到达
     */
    public abstract void onNotificationMessageArrived(Context context, BrinotiaMessage message, String strDeviceType);
}

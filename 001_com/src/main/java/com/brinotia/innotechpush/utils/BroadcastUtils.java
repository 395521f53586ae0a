package com.brinotia.innotechpush.utils;

import android.content.Context;
import android.content.Intent;

import com.brinotia.innotechpush.bean.UserInfoModel;

/**
 * 推送SDK内部广播
 */
public class BroadcastUtils {
    public static final String ACTION_UPDATE_USER_INFO = "com.brinotia.push.UPDATE_USER_INFO";

    /**
     * 用户信息（厂商通道与token）变化：通知推送进程带上新信息重新登录
     */
    public static void sendUpdateUserInfoBroadcast(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_USER_INFO);
        intent.setPackage(context.getPackageName());
        // Values are read from UserInfoModel when the broadcast is sent. Receivers must use the
        // exact keys "channel" and "device_token1".
        intent.putExtra("channel", UserInfoModel.getInstance().getChannel());
        intent.putExtra("device_token1", UserInfoModel.getInstance().getDeviceToken());
        context.sendBroadcast(intent);
    }
}

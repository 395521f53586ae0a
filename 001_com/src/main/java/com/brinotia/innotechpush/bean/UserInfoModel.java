package com.brinotia.innotechpush.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机在推送服务器上的用户信息：厂商通道名与厂商 token（保存到 SharedPreferences，推送进程登录时读取）
 */
public class UserInfoModel {
    private static final String SP_NAME = "brinotia_push_user";

    private Context context;
    // 厂商通道：socket、oppo、vivo ...
    private String channel = "socket";
    // 厂商通道返回的 token / regId
    private String deviceToken;

    private UserInfoModel() {
    }

    private static class Inner {
        private static final UserInfoModel INSTANCE = new UserInfoModel();
    }

    public static UserInfoModel getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Until this runs, context is null, save() writes nothing, and the getters return "socket" and
     * null. Calling it again replaces the in-memory values with the stored ones.
     */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        channel = sp.getString("channel", "socket");
        // The key "device_token1" must match save() and the intent extra read in
        // SocketClientService.
        deviceToken = sp.getString("device_token1", null);
    }

    public String getChannel() {
        return channel;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
        save();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public synchronized void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        save();
    }

    /**
     * apply() writes asynchronously, so the values may not be on disk when this returns.
     */
    private void save() {
        if (context != null) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString("channel", channel)
                    .putString("device_token1", deviceToken)
                    .apply();
        }
    }
}

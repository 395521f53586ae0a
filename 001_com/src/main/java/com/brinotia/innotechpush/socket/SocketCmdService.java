package com.brinotia.innotechpush.socket;

import android.content.Context;

import com.brinotia.innotechpush.bean.UserInfoModel;
import com.brinotia.innotechpush.config.PushConstant;
import com.brinotia.innotechpush.sdk.SocketManager;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.TokenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接请求命令：登录 cmd 0（回包 cmd 1），心跳 cmd 9（回包 cmd 10）
 */
public class SocketCmdService {
    public static final int CMD_LOGIN = 0;
    public static final int CMD_HEART_BEAT = 9;

    /**
     * The login body always has every key, because a null device token is sent as an empty string.
     * A JSON error only logs a message, and nothing is sent.
     */
    public static void loginRequest(Context context) {
        try {
            UserInfoModel userInfo = UserInfoModel.getInstance();
            JSONObject object = new JSONObject();
            object.put("app_id", PushConstant.getAppId(context));
            object.put("guid", TokenUtils.getGuid(context));
            object.put("package_name", context.getPackageName());
            object.put("channel", userInfo.getChannel());
            object.put("device_token", userInfo.getDeviceToken() == null ? "" : userInfo.getDeviceToken());
            object.put("sdk_version", PushConstant.BRINOTIA_PUSH_VERSION);
            SocketManager.getInstance(context).sendJsonToServer(CMD_LOGIN, object.toString());
        } catch (JSONException e) {
            LogUtils.e(context, LogUtils.TAG_SOCKET + "login request json exception:" + e.getMessage());
        }
    }

    /**
     * The heartbeat has an empty body, so the command number alone identifies it.
     */
    public static void heartBeatRequest(Context context) {
        SocketManager.getInstance(context).sendJsonToServer(CMD_HEART_BEAT, "");
    }
}

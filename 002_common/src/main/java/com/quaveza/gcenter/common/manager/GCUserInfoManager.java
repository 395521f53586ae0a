package com.quaveza.gcenter.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.base.utils.GCThreadUtils;
import com.quaveza.gcenter.sdk.entities.GCUserInfo;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 登录用户：登录凭证(ticket、token)，以及服务端的实名与防沉迷信息。
 * 请求在后台线程进行，回调在主线程。
 */
public class GCUserInfoManager {

    private static final String TAG = "GCenterSdkLog-User";
    private static final String SP_NAME = "gc_sdk_user";

    /**
     * 实名状态：0 未实名，1 已实名，2 审核中，3 审核未通过
     */
    public static final int CERT_NONE = 0;
    public static final int CERT_OK = 1;
    public static final int CERT_REVIEWING = 2;
    public static final int CERT_REJECTED = 3;

    /**
     * userInfo and every field below it are guarded by this instance's lock. Background requests
     * read the ticket only through the synchronized getters.
     */
    private GCUserInfo userInfo;
    private int certStatus = CERT_NONE;
    private boolean teen;
    private boolean teenMode;
    private int playTime;
    private int playLimit;
    private boolean curfew;
    private boolean canSkipCert;
    private boolean infoLoaded;

    private GCUserInfoManager() {
    }

    public static GCUserInfoManager get() {
        return Inner.instance;
    }

    /**
     * Holder class: the instance is created on the first get(), and class initialisation makes
     * that creation thread-safe.
     */
    private static class Inner {
        private static GCUserInfoManager instance = new GCUserInfoManager();
    }

    /**
     * 向服务端登录。成功回调 (0, 原始应答)，由调用方用 parseUser 取出用户后 setUser 保存；被拒绝回调 (服务端code, 服务端message)；
     * 网络失败回调 (-1, 原因)。
     */
    public void login(final String type, final IBase1CallBack<String> callBack) {
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("app_id", GCConfigManager.getAppId());
                    params.put("type", type == null ? "" : type);
                    GCServerApi.Result result = GCServerApi.post("/login", params);
                    if (result.isOk()) {
                        // An ok answer without a ticket counts as a failure, because isLogin and
                        // every later request depend on the ticket. login never stores the user
                        // itself.
                        if (TextUtils.isEmpty(parseUser(result.raw).ticket)) {
                            code = -1;
                            msg = "登录失败，服务端未返回ticket";
                        } else {
                            code = 0;
                            msg = result.raw;
                        }
                    } else {
                        code = result.code;
                        msg = result.message;
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, "login failed:" + e.getMessage());
                    code = -1;
                    msg = "网络异常，请稍后重试";
                }
                deliver(callBack, code, msg);
            }
        });
    }

    /**
     * 登出：通知服务端后清除本地用户。未登录时回调 (-1, "未登录")。
     */
    public void logout(final IBase1CallBack<String> callBack) {
        // The ticket is read on the caller's thread. When it is missing, the early result is still
        // posted to the main thread by deliver.
        final String ticket = getTicket();
        if (TextUtils.isEmpty(ticket)) {
            deliver(callBack, -1, "未登录");
            return;
        }
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ticket", ticket);
                    GCServerApi.Result result = GCServerApi.post("/logout", params);
                    code = result.code;
                    msg = result.isOk() ? result.raw : result.message;
                } catch (Exception e) {
                    code = -1;
                    msg = "网络异常，请稍后重试";
                }
                // The local user is cleared only on code 0. A refusal or a network failure leaves
                // the user logged in.
                if (code == 0) {
                    clear();
                }
                deliver(callBack, code, msg);
            }
        });
    }

    public void loadUserInfo() {
        loadUserInfo(null);
    }

    /**
     * 拉取用户的实名与防沉迷信息。成功回调 (0, 原始应答)，否则 (code, 原因)。
     */
    public void loadUserInfo(final IBase1CallBack<String> callBack) {
        // The ticket is captured before the request so that applyInfo can compare it again when
        // the answer arrives.
        final String ticket = getTicket();
        if (TextUtils.isEmpty(ticket)) {
            deliver(callBack, -1, "未登录");
            return;
        }
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("app_id", GCConfigManager.getAppId());
                    params.put("ticket", ticket);
                    GCServerApi.Result result = GCServerApi.get("/user/info", params);
                    if (result.isOk() && !applyInfo(ticket, result.data)) {
                        // 请求期间用户已换(重新登录或登出)，这份信息不再属于当前用户
                        code = -1;
                        msg = "用户已变更";
                    } else if (result.isOk()) {
                        code = 0;
                        msg = result.raw;
                    } else {
                        code = result.code;
                        msg = result.message;
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, "loadUserInfo failed:" + e.getMessage());
                    code = -1;
                    msg = "网络异常，请稍后重试";
                }
                deliver(callBack, code, msg);
            }
        });
    }

    /**
     * 从登录应答中取出用户
     */
    public static GCUserInfo parseUser(String raw) {
        // This never returns null. A bad answer, or one without "data", gives a user whose fields
        // are all "", and login then rejects it for the empty ticket.
        GCUserInfo info = new GCUserInfo();
        JSONObject data = null;
        try {
            data = new JSONObject(raw).optJSONObject("data");
        } catch (Exception e) {
            LogUtils.i(TAG, "bad login answer:" + raw);
        }
        if (data == null) {
            data = new JSONObject();
        }
        info.ticket = data.optString("ticket", "");
        info.platform = data.optString("platform", "");
        info.uid = data.optString("uid", "");
        info.nickname = data.optString("nickname", "");
        info.token = data.optString("token", "");
        info.gToken = data.optString("g_token", "");
        return info;
    }

    /**
     * The check and the writes share the lock with setUser and clear, so a user switch cannot land
     * between them.
     */
    private synchronized boolean applyInfo(String ticket, JSONObject data) {
        if (!ticket.equals(getTicket())) {
            return false;
        }
        // Absent keys fall back to CERT_NONE, 0 and false.
        certStatus = data.optInt("cert_status", CERT_NONE);
        teen = data.optInt("is_teen", 0) == 1;
        teenMode = data.optInt("teen_mode", 0) == 1;
        playTime = data.optInt("play_time", 0);
        playLimit = data.optInt("play_limit", 0);
        curfew = data.optInt("curfew", 0) == 1;
        canSkipCert = data.optInt("can_skip_cert", 0) == 1;
        infoLoaded = true;
        return true;
    }

    /**
     * A null callback is allowed. Results always reach the callback on the main thread.
     */
    private void deliver(final IBase1CallBack<String> callBack, final int code, final String msg) {
        if (callBack == null) {
            return;
        }
        GCThreadUtils.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack(code, msg);
            }
        });
    }

    /**
     * The previous cert and teen fields are kept until applyInfo succeeds for the new ticket, so
     * check isInfoLoaded before trusting them.
     */
    public synchronized void setUser(GCUserInfo info) {
        userInfo = info;
        infoLoaded = false;
    }

    public synchronized void clear() {
        userInfo = null;
        certStatus = CERT_NONE;
        teen = false;
        teenMode = false;
        playTime = 0;
        playLimit = 0;
        curfew = false;
        canSkipCert = false;
        infoLoaded = false;
    }

    public synchronized boolean isLogin() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.ticket);
    }

    /**
     * 登录用户的副本，未登录时为 null
     */
    public synchronized GCUserInfo getUserInfo() {
        if (userInfo == null) {
            return null;
        }
        // This returns a copy, so callers cannot change the stored user.
        GCUserInfo copy = new GCUserInfo();
        copy.ticket = userInfo.ticket;
        copy.platform = userInfo.platform;
        copy.uid = userInfo.uid;
        copy.nickname = userInfo.nickname;
        copy.token = userInfo.token;
        copy.gToken = userInfo.gToken;
        return copy;
    }

    public synchronized String getTicket() {
        // These getters return "" both when no user is set and when the field itself is null.
        return userInfo == null || userInfo.ticket == null ? "" : userInfo.ticket;
    }

    public synchronized String getUid() {
        return userInfo == null || userInfo.uid == null ? "" : userInfo.uid;
    }

    public synchronized String getToken() {
        return userInfo == null || userInfo.token == null ? "" : userInfo.token;
    }

    public synchronized String getGToken() {
        return userInfo == null || userInfo.gToken == null ? "" : userInfo.gToken;
    }

    public synchronized boolean isInfoLoaded() {
        return infoLoaded;
    }

    public synchronized int getCertStatus() {
        return certStatus;
    }

    public synchronized boolean isTeen() {
        return teen;
    }

    public synchronized boolean isTeenMode() {
        return teenMode;
    }

    public synchronized int getPlayTime() {
        return playTime;
    }

    public synchronized int getPlayLimit() {
        return playLimit;
    }

    public synchronized boolean isCurfew() {
        return curfew;
    }

    /**
     * 服务端是否允许跳过实名引导(否则只能退出游戏)
     */
    public synchronized boolean canSkipIdentify() {
        return canSkipCert;
    }

    /**
     * 记下当天已对该用户展示过青少年模式引导
     */
    public void markTeenGuideTipShow() {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // The key is per uid, and the value is the day string, so isTeenGuideTipShowToday is
            // true only on the same calendar day.
            sp.edit().putString("teen_guide_" + getUid(), today()).apply();
        }
    }

    /**
     * 当天是否已对该用户展示过青少年模式引导
     */
    public boolean isTeenGuideTipShowToday() {
        SharedPreferences sp = getSp();
        return sp != null && today().equals(sp.getString("teen_guide_" + getUid(), ""));
    }

    /**
     * 记下实名引导展示的次数
     */
    public void markCertGuideTipShow() {
        SharedPreferences sp = getSp();
        if (sp != null) {
            String key = "cert_guide_" + getUid();
            // The count is per uid and starts from 0 when absent, so the first call stores 1.
            sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
        }
    }

    private SharedPreferences getSp() {
        Context context = GCConfigManager.getContext();
        // Without a context nothing is stored, and isTeenGuideTipShowToday returns false.
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        // The locale is fixed so the digits do not follow the device locale. The day boundary
        // follows the device time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}

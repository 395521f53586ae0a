package com.brinotia.innotechpush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brinotia.innotechpush.callback.RequestCallback;
import com.brinotia.innotechpush.config.PushConstant;
import com.brinotia.innotechpush.db.DbUtils;
import com.brinotia.innotechpush.sdk.OppoSDK;
import com.brinotia.innotechpush.socket.SocketCons;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.NetWorkUtils;
import com.brinotia.innotechpush.utils.ThreadUtils;
import com.brinotia.innotechpush.utils.TokenUtils;
import com.brinotia.innotechpush.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 推送SDK对外方法与推送服务器 HTTP 接口（别名、消息回执、日志）
 */
public class BrinotiaPushMethod {
    /**
     * Maximum number of rows sent per upload. Extra rows wait for the next call.
     */
    private static final int UPLOAD_LIMIT = 50;

    /**
     * 启动页调用：确保长连接服务在运行；OPPO 通道清掉桌面角标
     */
    public static void launcher(Activity activity) {
        // initSocketPush switches to the application context, so the activity is not kept.
        BrinotiaPushManager.getInstance().initSocketPush(activity);
        if (Utils.isOPPO() && PushConstant.hasOppo) {
            OppoSDK.setAppBadgeCount(activity);
        }
    }

    /**
     * 为本机设置别名（登录后的 uid）
     */
    public static void setAlias(final Context context, final String alias, final RequestCallback callback) {
        // A null or empty alias fails on the caller's thread, and no request is sent.
        if (TextUtils.isEmpty(alias)) {
            if (callback != null) {
                callback.onFail("别名不能为空");
            }
            return;
        }
        // The network call runs on a background thread, and the callback is invoked on that
        // thread, not the main thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = baseParams(context);
                    object.put("alias", alias);
                    String response = NetWorkUtils.postJson(context, SocketCons.alias(), object.toString());
                    answer(response, callback);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFail("设置别名异常:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 消息回执上报服务器，array 形如 [{"msg_ids":[...],"type":1}]
     */
    public static void clientMsgNotify(final Context context, final JSONArray array) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = baseParams(context);
                    object.put("id_types", array);
                    String response = NetWorkUtils.postJson(context, SocketCons.msgNotify(), object.toString());
                    LogUtils.e(context, "clientMsgNotify " + array + " response:" + response);
                } catch (Exception e) {
                    LogUtils.e(context, "clientMsgNotify exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 通知事件先存本地库，再上报日志库
     */
    public static void clientMsgNotifyCS(Context context, JSONArray array) {
        // Stored first so the event survives a failed upload. The upload then sends the oldest
        // rows, up to 50, which may not include this one.
        DbUtils.addClientMsgNotify(context, array.toString());
        uploadClientMsgNotifyCS(context);
    }

    /**
     * 上报本地库中的通知事件，成功后删除
     */
    public static void uploadClientMsgNotifyCS(final Context context) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The class lock is shared with log(), so only one upload runs at a time and two
                // runs never send the same rows.
                synchronized (BrinotiaPushMethod.class) {
                    List<String[]> rows = DbUtils.getClientMsgNotifies(context, UPLOAD_LIMIT);
                    if (rows.isEmpty()) {
                        return;
                    }
                    try {
                        JSONArray events = new JSONArray();
                        for (String[] row : rows) {
                            // Each row holds a JSON array, and the arrays are flattened into one.
                            // For example, rows [a] and [b,c] send [a,b,c]. A row that fails to
                            // parse aborts the whole batch, and every row stays.
                            JSONArray items = new JSONArray(row[1]);
                            for (int i = 0; i < items.length(); i++) {
                                events.put(items.get(i));
                            }
                        }
                        JSONObject object = baseParams(context);
                        object.put("id_types", events);
                        // Rows are deleted only when the server answers code 0. Otherwise they are
                        // kept and sent again next time.
                        if (isOk(NetWorkUtils.postJson(context, SocketCons.notifyLog(), object.toString()))) {
                            DbUtils.deleteClientMsgNotifies(context, rows);
                        }
                    } catch (Exception e) {
                        LogUtils.e(context, "uploadClientMsgNotifyCS exception:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 上报客户端日志，成功后删除
     */
    public static void log(final Context context) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BrinotiaPushMethod.class) {
                    List<String[]> rows = DbUtils.getClientLogs(context, UPLOAD_LIMIT);
                    if (rows.isEmpty()) {
                        return;
                    }
                    try {
                        JSONArray logs = new JSONArray();
                        for (String[] row : rows) {
                            // row[1] is already "code:log" from getClientLogs.
                            logs.put(row[1]);
                        }
                        JSONObject object = baseParams(context);
                        object.put("logs", logs);
                        if (isOk(NetWorkUtils.postJson(context, SocketCons.clientLog(), object.toString()))) {
                            DbUtils.deleteClientLogs(context, rows);
                        }
                    } catch (Exception e) {
                        LogUtils.e(context, "log upload exception:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * When getAppId returns null, JSONObject.put with null removes the key, so app_id is left out
     * of the request.
     */
    private static JSONObject baseParams(Context context) throws Exception {
        JSONObject object = new JSONObject();
        object.put("app_id", PushConstant.getAppId(context));
        object.put("guid", TokenUtils.getGuid(context));
        return object;
    }

    /**
     * Success only when the body is JSON with code 0. A missing code reads as -1. A null or
     * unparsable response counts as failure.
     */
    private static boolean isOk(String response) {
        try {
            return response != null && new JSONObject(response).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The server's message field goes to onSuccess or onFail. A null response means the request
     * itself failed.
     */
    private static void answer(String response, RequestCallback callback) {
        if (callback == null) {
            return;
        }
        if (response == null) {
            callback.onFail("网络请求失败");
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("code", -1) == 0) {
                callback.onSuccess(object.optString("message"));
            } else {
                callback.onFail(object.optString("message"));
            }
        } catch (Exception e) {
            callback.onFail("返回数据解析失败:" + response);
        }
    }
}

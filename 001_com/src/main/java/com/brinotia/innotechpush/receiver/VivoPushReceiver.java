/*
 * Handles vivo push callbacks. On a notification click, it copies the id, title, content and
 * custom params into a BrinotiaMessage and hands it to the receiver registered on
 * BrinotiaPushManager, tagged "vivo". When a task id is present, it reports the click both to the
 * log store and to the server. Each step is also written to the action log. Registration IDs
 * delivered here are only logged.
 */
package com.brinotia.innotechpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.BrinotiaPushMethod;
import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.db.DbUtils;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.UserActionUtil;
import com.vivo.push.d.b;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a clicked vivo notification into a BrinotiaMessage, forwards it to the app's listener and
 * reports the click.
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, b notificationMessage) {
        LogUtils.e(context, LogUtils.TAG_VIVO + "onNotificationMessageClicked UPSNotificationMessage:" + notificationMessage);
        UserActionUtil.recordActionLog(context, LogUtils.TAG_VIVO + "onNotificationMessageClicked UPSNotificationMessage:" + notificationMessage);
        // Stays empty unless the custom params carry a "brinotia_task_id", in which case no click
        // report is sent.
        String taskId = "";
        BrinotiaMessage msg = new BrinotiaMessage();
        // Appending to "" turns the value into its string form.
        msg.setMessageId(notificationMessage.f() + "");
        msg.setTitle(notificationMessage.q());
        msg.setContent(notificationMessage.i());
        Map<String, String> params = notificationMessage.t();
        // Null or empty params leave custom unset and taskId empty.
        if (params != null && params.size() > 0) {
            // Every param goes into one JSON object string, e.g.
            // {"brinotia_task_id":"42","k":"v"}.
            msg.setCustom(new JSONObject(params).toString());
            taskId = params.get("brinotia_task_id");
        }
        LogUtils.e(context, LogUtils.TAG_VIVO + "onNotificationMessageClicked getSkipContent:" + notificationMessage.o());
        UserActionUtil.recordActionLog(context, LogUtils.TAG_VIVO + "onNotificationMessageClicked getSkipContent:" + notificationMessage.o());

        LogUtils.e(context, LogUtils.TAG_VIVO + "onNotificationMessageClicked getParams:" + notificationMessage.t());
        UserActionUtil.recordActionLog(context, LogUtils.TAG_VIVO + "onNotificationMessageClicked getParams:" + notificationMessage.t());

        // The receiver is looked up at click time. Without one, the message is dropped and only
        // logged, but the click report below still runs.
        if (BrinotiaPushManager.getPushReciver() != null) {
            UserActionUtil.recordActionLog(context, LogUtils.TAG_VIVO + "通知点击 before post");
            BrinotiaPushManager.getPushReciver().onNotificationMessageClicked(context, msg, "vivo");
            UserActionUtil.recordActionLog(context, LogUtils.TAG_VIVO + "通知点击 after post");
        } else {
            LogUtils.e(context, LogUtils.TAG_VIVO + "推送监听尚未设置");
            UserActionUtil.recordActionLog(context, LogUtils.TAG_VIVO + "推送监听尚未设置");
        }
        try {
            if (!TextUtils.isEmpty(taskId)) {
                // With taskId "42" the payload becomes [{"msg_ids":["42"],"type":9004}], a
                // one-element array passed unchanged to both report calls.
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(taskId);
                object.put("msg_ids", array);

                object.put("type", 9004);
                JSONArray reports = new JSONArray();
                reports.put(object);
                //通知事件上报日志库
                BrinotiaPushMethod.clientMsgNotifyCS(context, reports);
                //通知事件上报server
                BrinotiaPushMethod.clientMsgNotify(context, reports);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获得 regId
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Only records a client log entry, using the same code 605 as the action listener. Nothing
        // here updates the device token.
        DbUtils.addClientLog(context, 605,"vivo onReceiveRegId regId:" + regId);
    }
}

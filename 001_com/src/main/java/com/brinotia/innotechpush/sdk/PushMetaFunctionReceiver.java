/*
 * Handles four broadcast actions by comparing the intent action string. The refresh action
 * reinitializes socket push when allowed, sends a heartbeat, re-arms the heart alarm, and calls
 * the BrinotiaPushMethod log and upload methods. Click and receive actions carry a serialized
 * PushMessage. Messages whose app id differs from this app's are dropped, and the rest are
 * acknowledged through SocketManager.ackCmd. The command code is chosen by the offline flag and
 * the delivery channel. A SHOW_GETUI action acknowledges a plain string id.
 */
package com.brinotia.innotechpush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcssdk.a_2;
import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.BrinotiaPushMethod;
import com.brinotia.innotechpush.config.PushConstant;
import com.brinotia.innotechpush.socket.SocketCmdService;
import com.brinotia.innotechpush.utils.AlarmManagerUtils;
import com.brinotia.innotechpush.utils.CommonUtils;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.UserActionUtil;
import com.brinotia.innotechpush.utils.Utils;

import java.util.ArrayList;

public class PushMetaFunctionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.e(context, "PushReceiver onReceive：" + action);
        // The refresh action is suffixed with the package name, so it matches only the action
        // built for this package.
        if ((AlarmManagerUtils.ACTION_REFRESH + context.getPackageName()).equals(action)) {
            UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver " + "refersh push action=" + action);
            LogUtils.e(context, AlarmManagerUtils.ACTION_REFRESH + context.getPackageName());
            // Socket push is reinitialized only when CommonUtils.isCanRunService allows
            // SocketClientService. The heartbeat, setHeartAlarm and the upload calls below run on
            // every refresh either way.
            if (CommonUtils.isCanRunService(context, SocketClientService.class.getName())) {
                BrinotiaPushManager.getInstance().initSocketPush(context);
            }
            SocketCmdService.heartBeatRequest(context);
            AlarmManagerUtils.setHeartAlarm(context);
            BrinotiaPushMethod.log(context);
            BrinotiaPushMethod.uploadClientMsgNotifyCS(context);
        } else if (SocketMessageBridge.ACTION_MESSAGE_CLICK.equals(action)) {//通知被点击
            LogUtils.e(context, "通知被点击");
            Integer appId = PushConstant.getAppId(context);
            PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(PushMessage.class.getSimpleName());
            // A missing message, or one addressed to another app id, is logged and ignored, so no
            // ack is sent.
            if (pushMessage == null || (pushMessage.getAppId() != appId)) {
                UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg click error->"+pushMessage + "appid->"+(pushMessage==null?"null":pushMessage.getAppId()));
                return;
            }
            // Each ack list holds exactly one message id.
            ArrayList<String> msgIds = new ArrayList<>();
            msgIds.add(pushMessage.getMsg_id());
            // Offline clicks are acked with code 1003 and online clicks with 3.
            if (pushMessage.isOffLineMsg()) {
                // 离线消息点击应答
                SocketManager.getInstance(context).ackCmd(msgIds, 1003);
                UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg click offline msg_id-> "+pushMessage.getMsg_id());
            } else {
                SocketManager.getInstance(context).ackCmd(msgIds, 3);
                UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg click online msg_id-> "+pushMessage.getMsg_id());
            }
        }else if (SocketMessageBridge.ACTION_RECEIVE_MESSAGE.equals(action)) {
            Integer appId = PushConstant.getAppId(context);
            PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(PushMessage.class.getSimpleName());
            UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg 2 receive msg_id-> "+(pushMessage!=null?pushMessage.getMsg_id():"null") + " appid->"+(pushMessage!=null?pushMessage.getAppId():"null"));
            boolean notifyEnabled = CommonUtils.isNotificationEnabled(context);
            UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg 2 receive notify enabled-> "+notifyEnabled);
            // Unlike a click, a receive also gets no ack when notifications are disabled, as well
            // as for null or foreign messages.
            if (!notifyEnabled || pushMessage == null || (pushMessage.getAppId() != appId)) {
                return;
            }
            ArrayList<String> msgIds = new ArrayList<>();
            msgIds.add(pushMessage.getMsg_id());
            // Offline receives are acked with 1002 regardless of device.
            if (pushMessage.isOffLineMsg()) {
                // 离线消息接收应答-cmd 1002
                SocketManager.getInstance(context).ackCmd(msgIds, 1002);
                UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg 2 receive offline msg id-> "+pushMessage.getMsg_id());
            } else {
                // The online code is 2 when none of these checks match. It is 102 on Xiaomi, MIUI
                // or Meizu devices. It is also 102 on Huawei, OPPO or Vivo devices when that
                // vendor's PushConstant flag is set and its extra check passes. Example: an OPPO
                // device with hasOppo true and a_2.c(context) true gets 102, while the same device
                // with hasOppo false gets 2.
                if (!CommonUtils.isXiaomiDevice() && !CommonUtils.isMIUI() && !CommonUtils.isMeizuDevice()
                        && !(Utils.isHuaweiDevice() && PushConstant.hasHuawei && HuaweiSDK.isUpEMUI41())
                        && !(Utils.isOPPO() && PushConstant.hasOppo && a_2.c(context))
                        && !(Utils.isVivo() && PushConstant.hasVivo && com.vivo.push.a_2.a(context).c())) {
                    // 在线消息接收应答-cmd 2
                    SocketManager.getInstance(context).ackCmd(msgIds, 2);
                    UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg 2 receive online 非厂商 id-> "+pushMessage.getMsg_id());
                } else {
                    // 厂商通道在线消息接收应答 - cmd 102
                    SocketManager.getInstance(context).ackCmd(msgIds, 102);
                    UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver msg 2 receive online 厂商 id-> "+pushMessage.getMsg_id());
                }
            }
        }else if ("com.brinotia.push.SHOW_GETUI".equals(action)) {
            // Here type and id are plain string extras, not a PushMessage.
            String type = intent.getStringExtra("type");
            String msg_id = intent.getStringExtra("id");
            boolean notifyEnabled = CommonUtils.isNotificationEnabled(context);
            UserActionUtil.recordActionLog(context, "pushservice进程: PushMetaFunctionReceiver show getui notify enabled-> "+notifyEnabled + " type:"+type + " id:" + msg_id);
            if (notifyEnabled) {
                // Only a non-empty id whose type is exactly "getui" is acked, and only when
                // notifications are enabled. Anything else returns without an ack.
                if (TextUtils.isEmpty(msg_id) || !"getui".equals(type)) {
                    return;
                }

                ArrayList<String> msgIds = new ArrayList<>();
                msgIds.add(msg_id);
                // Acks for this action always use code 10002.
                SocketManager.getInstance(context).ackCmd(msgIds, 10002);
            }
        }
    }
}

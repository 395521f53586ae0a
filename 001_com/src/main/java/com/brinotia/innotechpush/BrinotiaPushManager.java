package com.brinotia.innotechpush;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.bean.UserInfoModel;
import com.brinotia.innotechpush.config.PushConstant;
import com.brinotia.innotechpush.receiver.PushReciver;
import com.brinotia.innotechpush.receiver.VivoPushActionListener;
import com.brinotia.innotechpush.sdk.HuaweiSDK;
import com.brinotia.innotechpush.sdk.OppoSDK;
import com.brinotia.innotechpush.sdk.PushMessage;
import com.brinotia.innotechpush.sdk.SocketClientService;
import com.brinotia.innotechpush.sdk.SocketManager;
import com.brinotia.innotechpush.sdk.SocketMessageBridge;
import com.brinotia.innotechpush.socket.SocketCons;
import com.brinotia.innotechpush.utils.CommonUtils;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.UserActionUtil;
import com.brinotia.innotechpush.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推送SDK入口：初始化厂商通道与长连接，保存业务方的 PushReciver
 */
public class BrinotiaPushManager {
    /**
     * 通知栏小图标，0 时用应用图标
     */
    public static int pushIcon;

    /**
     * Static, so the receiver built in registerMainReceiver reads whatever was set most recently,
     * including a value set after initPushSDK. While it is null, socket messages are logged and
     * dropped.
     */
    private static PushReciver mPushReciver;
    private static Handler mainHandler;
    /**
     * Synchronized list because it can be read and changed from different threads. Walking it with
     * an iterator still needs a synchronized (statusReceivers) block around the loop.
     */
    private static final List<SocketManager.StatusReceiver> statusReceivers =
            Collections.synchronizedList(new ArrayList<SocketManager.StatusReceiver>());

    private Context appContext;
    private BroadcastReceiver mainReceiver;
    private Context mainReceiverContext;

    private BrinotiaPushManager() {
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Inner {
        private static final BrinotiaPushManager INSTANCE = new BrinotiaPushManager();
    }

    public static BrinotiaPushManager getInstance() {
        return Inner.INSTANCE;
    }

    public void setPushReciver(PushReciver pushReciver) {
        mPushReciver = pushReciver;
    }

    public static PushReciver getPushReciver() {
        return mPushReciver;
    }

    /**
     * 主线程 handler，长连接状态回调在这里执行
     */
    public static synchronized Handler getMainHandler() {
        // Created lazily. The method is synchronized so that only one Handler is ever made.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 长连接状态监听（连接成功时回调 onConnect）
     */
    public static List<SocketManager.StatusReceiver> getStatusReceivers() {
        return statusReceivers;
    }

    /**
     * 初始化推送：主进程按机型与开关启用厂商通道，并启动长连接服务
     */
    public void initPushSDK(Application application) {
        appContext = application.getApplicationContext();
        SocketCons.init(appContext);
        UserInfoModel.getInstance().init(appContext);
        // The calls above run in every process, so the push process also has SocketCons and
        // UserInfoModel loaded. Only the main process continues past this point.
        if (!CommonUtils.isMainProcess(appContext)) {
            // 推送进程里由 SocketClientService 维护长连接
            return;
        }
        // Registered before the socket service is started below, so broadcasts sent after that
        // start find a receiver.
        registerMainReceiver(appContext);

        // This branch only logs; nothing is set up for Huawei here.
        if (Utils.isHuaweiDevice() && PushConstant.hasHuawei && HuaweiSDK.isUpEMUI41()) {
            LogUtils.e(appContext, "华为通道可用，消息由系统推送服务展示");
        }
        // Brand check and switch come first, so the vendor check is skipped on other brands
        // because && short-circuits.
        if (Utils.isOPPO() && PushConstant.hasOppo && com.heytap.mcssdk.a_2.c(appContext)) {
            new OppoSDK(application);
        }
        if (Utils.isVivo() && PushConstant.hasVivo && com.vivo.push.a_2.a(appContext).c()) {
            com.vivo.push.a_2.a(appContext).d();
            com.vivo.push.a_2.a(appContext).a(new VivoPushActionListener(appContext));
        }
        // The socket channel is started even when a vendor channel was enabled above.
        initSocketPush(appContext);
    }

    /**
     * 启动长连接服务（独立进程）
     */
    public void initSocketPush(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Checked before startService so that a missing or disabled manifest entry is logged
        // instead of failing.
        if (!CommonUtils.isCanRunService(ctx, SocketClientService.class.getName())) {
            LogUtils.e(ctx, "SocketClientService 未在 manifest 中声明或已禁用");
            return;
        }
        // startService can throw, for example IllegalStateException when the app is in the
        // background on Android 8+. The failure is logged and recorded, and it is not retried
        // here.
        try {
            ctx.startService(new Intent(ctx, SocketClientService.class));
        } catch (Exception e) {
            LogUtils.e(ctx, "start SocketClientService exception:" + e.getMessage());
            UserActionUtil.recordActionLog(ctx, "主进程: 启动长连接服务失败:" + e.getMessage());
        }
    }

    /**
     * 主进程接收推送进程转来的消息与点击，交给业务方的 PushReciver
     */
    private void registerMainReceiver(Context context) {
        // Already registered with this same context: nothing to do.
        if (mainReceiver != null && mainReceiverContext == context) {
            return;
        }
        mainReceiverContext = context;
        mainReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(PushMessage.class.getSimpleName());
                Integer appId = PushConstant.getAppId(context);
                // Drops intents with no payload, apps with no BRINOTIA_APP_ID, and messages for
                // another app id. appId is null-checked before it is unboxed for the int
                // comparison.
                if (pushMessage == null || appId == null || pushMessage.getAppId() != appId) {
                    return;
                }
                PushReciver receiver = getPushReciver();
                if (receiver == null) {
                    LogUtils.e(context, "推送监听尚未设置");
                    return;
                }
                BrinotiaMessage message = new BrinotiaMessage();
                message.setMessageId(pushMessage.getMsg_id());
                message.setTitle(pushMessage.getTitle());
                message.setContent(pushMessage.getContent());
                message.setData(pushMessage.getTransmission());
                // A click takes precedence over pass_through. Only pass_through 1 counts as
                // pass-through; any other value is reported as a notification arrival. The channel
                // is always "socket".
                if (SocketMessageBridge.ACTION_MESSAGE_CLICK.equals(intent.getAction())) {
                    receiver.onNotificationMessageClicked(context, message, "socket");
                } else if (pushMessage.getPass_through() == 1) {
                    receiver.onReceivePassThroughMessage(context, message, "socket");
                } else {
                    receiver.onNotificationMessageArrived(context, message, "socket");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(SocketMessageBridge.ACTION_RECEIVE_MESSAGE);
        filter.addAction(SocketMessageBridge.ACTION_MESSAGE_CLICK);
        // RECEIVER_NOT_EXPORTED exists from API 33. It keeps other apps from delivering these
        // actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mainReceiver, filter);
        }
    }
}

package com.brinotia.innotechpush.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.brinotia.innotechpush.bean.UserInfoModel;
import com.brinotia.innotechpush.socket.SocketCmdService;
import com.brinotia.innotechpush.socket.SocketCons;
import com.brinotia.innotechpush.utils.AlarmManagerUtils;
import com.brinotia.innotechpush.utils.BroadcastUtils;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.UserActionUtil;

/**
 * 长连接服务，运行在独立的 :pushservice 进程：建立（或保持）长连接并设置心跳闹钟
 */
public class SocketClientService extends Service {
    private BroadcastReceiver userInfoReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Repeated here so that this process has its configuration even if initPushSDK was never
        // called in it.
        SocketCons.init(this);
        UserInfoModel.getInstance().init(this);
        // 主进程拿到厂商 token 后通知这里，带上新 token 重新登录
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both values are overwritten, and a missing extra stores null. Login then runs
                // with the new values.
                UserInfoModel.getInstance().setChannel(intent.getStringExtra("channel"));
                UserInfoModel.getInstance().setDeviceToken(intent.getStringExtra("device_token1"));
                SocketCmdService.loginRequest(getApplicationContext());
            }
        };
        IntentFilter filter = new IntentFilter(BroadcastUtils.ACTION_UPDATE_USER_INFO);
        // RECEIVER_NOT_EXPORTED exists from API 33. It keeps other apps from sending this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(userInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(userInfoReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(this, "SocketClientService onStartCommand");
        UserActionUtil.recordActionLog(this, "pushservice进程: SocketClientService 启动长连接");
        // Every start reconnects and re-arms the heartbeat alarm. This includes each launcher()
        // call and a sticky restart, which passes a null intent that is not read here.
        SocketManager.getInstance(getApplicationContext()).reConnect();
        AlarmManagerUtils.setHeartAlarm(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy after an onCreate that did not finish registering.
        if (userInfoReceiver != null) {
            unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

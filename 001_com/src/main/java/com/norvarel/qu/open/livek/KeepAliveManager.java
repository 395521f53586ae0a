package com.norvarel.qu.open.livek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.norvarel.framework.keepalive.innokeepalive.KeepAliveActivity;
import com.norvarel.framework.keepalive.jfkeepalive.service.MyService;

/**
 * <p>保活入口</p>
 * level 1：拉活服务 MyService；level 2：另加 Activity 拉活（灭屏时开启 KeepAliveActivity，解锁时由它自己销毁）
 */
public class KeepAliveManager {
    private static final String TAG = "KeepAliveManager";
    public static final int LEVEL_SERVICE = 1;
    public static final int LEVEL_ACTIVITY = 2;

    private Context context;
    /**
     * The highest level opened on the current context: 0 is none, then LEVEL_SERVICE, then
     * LEVEL_ACTIVITY. It only grows until init binds a different context.
     */
    private int startedLevel = 0;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.d(TAG, "screen off, launch KeepAliveActivity");
                KeepAliveActivity.launch(context);
            }
        }
    };

    private KeepAliveManager() {
    }

    private static class Inner {
        private static final KeepAliveManager instance = new KeepAliveManager();
    }

    public static KeepAliveManager get() {
        return Inner.instance;
    }

    /**
     * 绑定应用 context；换了 context（新的 Application）时，原来开启的部分需要在新 context 上重新开启
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Same application context: nothing to redo, and the parts already started stay as they
        // are.
        if (this.context == appContext) {
            return;
        }
        // The receiver is registered only from LEVEL_ACTIVITY up, and unregistering one that was
        // never registered throws IllegalArgumentException.
        if (this.context != null && startedLevel >= LEVEL_ACTIVITY) {
            try {
                this.context.unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregister error: " + e);
            }
        }
        this.context = appContext;
        // Reset so the next start(level) opens every part again on the new context.
        startedLevel = 0;
    }

    /**
     * 重复调用只补上尚未开启的部分
     */
    public synchronized void start(int level) {
        if (context == null) {
            Log.e(TAG, "start before init");
            return;
        }
        // Each part is started once per context; for example, start(2) after start(1) only
        // registers the receiver.
        if (level >= LEVEL_SERVICE && startedLevel < LEVEL_SERVICE) {
            try {
                context.startService(new Intent(context, MyService.class));
            } catch (Throwable e) {
                Log.e(TAG, "start MyService error: " + e);
            }
            startedLevel = LEVEL_SERVICE;
        }
        if (level >= LEVEL_ACTIVITY && startedLevel < LEVEL_ACTIVITY) {
            // ACTION_SCREEN_OFF reaches only receivers registered at runtime, not receivers
            // declared in the manifest.
            context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            startedLevel = LEVEL_ACTIVITY;
        }
    }
}

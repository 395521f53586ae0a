package com.norvarel.framework.keepalive.innokeepalive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

/**
 * Activity拉活: 开启页面，用户解锁或屏幕亮起时销毁页面。
 */
public class KeepAliveActivity extends Activity {
    private static volatile boolean launching; //正在开启（防止多次开启）
    private BroadcastReceiver screenReceiver;
    private boolean receiverRegistered;         //注册解锁广播成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null)
                        return;
                    String action = intent.getAction();
                    if (action == null)
                        return;

                    if (action.equals(Intent.ACTION_USER_PRESENT)) //解锁
                    {
                        finish();
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);

            try {
                registerReceiver(screenReceiver, intentFilter);
                receiverRegistered = true;
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (receiverRegistered) //已注册解锁广播
        {
            PowerManager pm = null;
            try {
                pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            } catch (Exception e) {
            }
            if (pm != null && (pm.isScreenOn() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && pm.isInteractive())) //屏幕亮起，自动销毁
            {
                finish();
            }
        } else {
            //未注册解锁广播时立即销毁
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        launching = false;        //页面销毁，允许再次进入

        receiverRegistered = false;
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

    public static void launch(Context context) {
        if (context == null)
            return;
        if (launching)  //防止重复开启
            return;

        if (Build.BRAND.equals("OPPO")) {
            SilentAudioKeeper.getInstance().playBurst();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }


        try {
            context.startActivity(buildLaunchIntent(context));
            launching = true;
        } catch (Throwable throwable) {
            Log.e("dev",""+throwable);
        }


    }

    private static Intent buildLaunchIntent(Context context) {
        Intent intent = new Intent(context, KeepAliveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

package com.norvarel.framework.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态变化的广播，分发给注册的观察者；有观察者时注册，观察者都移除后注销
 */
public class NetStatusChangeReceiver extends BroadcastReceiver {

    public interface NetStatusObserver {
        void onNetStatusChanged(Context context, boolean connected, int state);
    }

    /**
     * A copy-on-write list lets onReceive iterate while observers are added or removed. An
     * observer removed during a dispatch may still get that event.
     */
    private static final List<NetStatusObserver> observers = new CopyOnWriteArrayList<>();
    private static NetStatusChangeReceiver receiver;
    private static Context appContext;

    public static synchronized void addObserver(Context context, NetStatusObserver observer) {
        if (observer == null || context == null) {
            return;
        }
        // Duplicates are ignored, so one removeObserver undoes any number of adds of the same
        // observer.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // Registers only once, when the first observer arrives. appContext is kept so
        // unregistering uses the same context.
        if (receiver == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            receiver = new NetStatusChangeReceiver();
            // CONNECTIVITY_ACTION is sticky, so the current state is delivered right after
            // registering.
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeObserver(NetStatusObserver observer) {
        observers.remove(observer);
        if (observers.isEmpty() && receiver != null) {
            try {
                // Failures are only logged. The reference is still cleared, so the next
                // addObserver registers again.
                appContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network state is read once per event and shared by all observers.
        boolean connected = NetworkUtil.isNetworkConnected(context);
        int state = NetworkUtil.getNetworkState(context);
        Logger.d("network changed: connected=" + connected + ", state=" + state);
        for (NetStatusObserver observer : observers) {
            observer.onNetStatusChanged(context, connected, state);
        }
    }
}

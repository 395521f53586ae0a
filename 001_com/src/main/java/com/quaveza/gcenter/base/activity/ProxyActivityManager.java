package com.quaveza.gcenter.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quaveza.gcenter.base.interfaces.ActivityProxy;

import java.util.HashMap;

/**
 * Opens SDK pages without declaring one activity per page: the page object (an ActivityProxy) is
 * kept here under a key, and GCProxyActivity, started with that key, hands its lifecycle to it.
 */
public class ProxyActivityManager {
    private static final String TAG = "GCenterSdkLog-Proxy";
    public static final String EXTRA_PROXY_KEY = "gc_proxy_key";

    private final HashMap<String, ActivityProxy> proxies = new HashMap<>();
    /**
     * Keeps keys unique even for two pages of the same class; a class Foo gives "Foo_1", then
     * "Foo_2".
     */
    private int sequence = 0;

    private ProxyActivityManager() {
    }

    public static ProxyActivityManager get() {
        return Inner.instance;
    }

    private static class Inner {
        private static ProxyActivityManager instance = new ProxyActivityManager();
    }

    /**
     * Starts the host activity for the given page. The params go into the intent's extras, so the
     * page reads them from activity.getIntent() in its onCreate.
     */
    public void startActivity(Context context, ActivityProxy proxy, Bundle params) {
        if (context == null || proxy == null) {
            Log.e(TAG, "startActivity: context or proxy is null");
            return;
        }
        String key;
        // Locked on the map so that the key counter and the put stay consistent with getProxy and
        // removeProxy on other threads.
        synchronized (proxies) {
            sequence++;
            key = proxy.getClass().getSimpleName() + "_" + sequence;
            proxies.put(key, proxy);
        }
        Intent intent = new Intent(context, GCProxyActivity.class);
        if (params != null) {
            // Extras are added before the key, so a params entry of the same name cannot replace
            // it.
            intent.putExtras(params);
        }
        intent.putExtra(EXTRA_PROXY_KEY, key);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires NEW_TASK, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.d(TAG, "startActivity " + key);
        context.startActivity(intent);
    }

    /**
     * Package-private: only classes in this package read and remove pages.
     */
    ActivityProxy getProxy(String key) {
        if (key == null) {
            return null;
        }
        synchronized (proxies) {
            return proxies.get(key);
        }
    }

    void removeProxy(String key) {
        if (key == null) {
            return;
        }
        synchronized (proxies) {
            proxies.remove(key);
        }
    }
}

package com.quaveza.gcenter.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.utils.GCThreadUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 服务端下发的配置(广告位、三方广告app id、保活开关、页面地址等)。上次拿到的配置保存在本地，
 * 请求失败时继续使用。
 */
public class GCmsConfigManager {

    private static final String TAG = "GCenterSdkLog-Cms";
    private static final String SP_NAME = "gc_sdk_cms_config";
    private static final String SP_KEY = "config";

    /**
     * All reads and writes go through synchronized(values), since the refresh runs on a background
     * thread.
     */
    private final HashMap<String, String> values = new HashMap<>();

    private GCmsConfigManager() {
    }

    public static GCmsConfigManager get() {
        return Inner.instance;
    }

    private static class Inner {
        private static GCmsConfigManager instance = new GCmsConfigManager();
    }

    /**
     * 先取本地保存的配置，再向服务端请求；最多等待 waitMillis，超时后请求仍在后台完成并更新配置。
     */
    public void load(final Context context, long waitMillis) {
        // The cache is read first, so values exist even when the request fails or times out.
        readCache(context);
        final CountDownLatch latch = new CountDownLatch(1);
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("app_id", GCConfigManager.getAppId());
                    GCServerApi.Result result = GCServerApi.get("/config", params);
                    if (result.isOk()) {
                        putAll(result.data);
                        saveCache(context);
                    } else {
                        LogUtils.i(TAG, "config refused:" + result.message);
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, "config request failed:" + e.getMessage());
                } finally {
                    // countDown runs in finally so the waiting caller is released on failure too.
                    latch.countDown();
                }
            }
        });
        try {
            // This blocks the calling thread for up to waitMillis. On timeout it returns with the
            // cached values, and a late answer still updates them.
            latch.await(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public String getValue(String key, String def) {
        synchronized (values) {
            String v = values.get(key);
            // An empty stored value is treated as absent and returns def.
            return TextUtils.isEmpty(v) ? def : v;
        }
    }

    public void putValue(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    /**
     * 广告分类，拼入小额提现任务的渠道
     */
    public String getAdCategory() {
        return getValue("ad_category", "");
    }

    /**
     * 激励视频的广点通广告位
     */
    public String getAdGdtSlotId() {
        return getValue("ad_gdt_slot_id", "");
    }

    /**
     * 其它广告位或广告相关配置(JSON 串或开关)，如 small_amount_withdraw、keep_live_enable
     */
    public String getExtraAdSlotId(String key) {
        return getValue(key, "");
    }

    private void putAll(JSONObject data) {
        if (data == null) {
            return;
        }
        synchronized (values) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Server keys are merged over the current ones, and keys the server no longer
                // sends stay. Non-string values are stored in their string form.
                values.put(key, data.optString(key, ""));
            }
        }
    }

    private void readCache(Context context) {
        if (context == null) {
            return;
        }
        String cache = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_KEY, "");
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        try {
            putAll(new JSONObject(cache));
        } catch (Exception e) {
            LogUtils.i(TAG, "bad cached config:" + e.getMessage());
        }
    }

    private void saveCache(Context context) {
        if (context == null) {
            return;
        }
        JSONObject json;
        synchronized (values) {
            // The map is snapshotted under the lock. The write happens outside it.
            json = new JSONObject(values);
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The whole merged map is saved, including keys that came only from the cache.
        sp.edit().putString(SP_KEY, json.toString()).apply();
    }
}

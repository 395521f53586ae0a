package com.quaveza.gcenter.hotfix.provider;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.shell.BuildConfig;
import com.telmenia.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏中心的打点配置：日志服务地址取 sdk_config 的 LOG_SERVER_URL(没有时用 GCenterSDK.MAI_DIAN_URL)，
 * topic 为 GCenterSDK.MAI_DIAN_TOPIC，公共字段为应用与SDK的标识。
 */
public class DataTrackerProvider implements IDataTrackerProvider {
    public static final String KEY_LOG_SERVER_URL = "LOG_SERVER_URL";

    @Override
    public String getServerUrl(Context context) {
        // A null context falls back to App.get(); when both are null, no config is read and the
        // default URL is used.
        Context ctx = context != null ? context : App.get();
        String url = null;
        if (ctx != null) {
            // Throwable is caught, so a failing config read leads to the default URL instead of an
            // error.
            try {
                url = Util.getSDKConfigForKey(ctx, KEY_LOG_SERVER_URL);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // An empty config value also falls back, not only a missing one.
        if (TextUtils.isEmpty(url)) {
            url = GCenterSDK.MAI_DIAN_URL;
        }
        return url;
    }

    @Override
    public String getTopic() {
        return GCenterSDK.MAI_DIAN_TOPIC;
    }

    @Override
    public Map<String, String> getCommonParams() {
        GCenterSDK sdk = GCenterSDK.getInstance();
        // A new map on every call, so a caller may change it without touching later results;
        // HashMap accepts null values from the getters.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", sdk.getAppId());
        params.put("app_name_en", sdk.getAppNameEn());
        params.put("market", BuildConfig.MARKET);
        params.put("shell_vn", BuildConfig.SDK_VERSION);
        params.put("sdk_vn", sdk.getHotFixJarVName());
        params.put("oaid", JFIdentifierManager.getInstance().getOaid());
        params.put("os", "Android");
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        return params;
    }
}

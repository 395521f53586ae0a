package com.quaveza.gcenter.common.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.sdk.GCParams;
import com.telmenia.util.Util;

/**
 * 组件配置：接入方在 applicationInit 传入的 GCParams，游戏中心服务地址，以及可由游戏更新的运行配置
 * (平台、来源、渠道、游戏热更版本等)。
 */
public class GCConfigManager {

    private static final String TAG = "GCenterSdkLog-Config";

    /**
     * sdk_config 中游戏中心服务地址的键
     */
    public static final String KEY_GC_SERVER_URL = "GC_SERVER_URL";

    /**
     * 未配置时使用的游戏中心服务地址
     */
    public static final String GC_SERVER_URL_BACKUP = "https://gapp.sdkhost.example";

    private static Application application;
    private static GCParams params;
    private static final GConfig config = new GConfig();

    /**
     * 运行配置。字段名即 updateGConfigValue 使用的键，例如 updateGConfigValue("GAME_SOURCE", "287002")。
     */
    public static class GConfig {
        public String APP_PLATFORM = "gapp";
        public String GAME_SOURCE = "287001";
        public String DTU = "";
        public String CHANNEL_ID = "0";
        public String CHANNEL_NAME = "";
        public String GAME_RESOURCE_VERSION = "";
        public String GAME_FRAME_VERSION = "";
    }

    public static void init(Application app, GCParams gcParams) {
        application = app;
        params = gcParams;
    }

    public static Context getContext() {
        return application;
    }

    public static GCParams getParams() {
        return params;
    }

    public static GConfig getConfig() {
        return config;
    }

    /**
     * 按字段名更新运行配置，未知的键只记录日志。
     */
    public static boolean updateValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String v = value == null ? "" : value;
        synchronized (config) {
            if ("APP_PLATFORM".equals(key)) {
                config.APP_PLATFORM = v;
            } else if ("GAME_SOURCE".equals(key)) {
                config.GAME_SOURCE = v;
            } else if ("DTU".equals(key)) {
                config.DTU = v;
            } else if ("CHANNEL_ID".equals(key)) {
                config.CHANNEL_ID = v;
            } else if ("CHANNEL_NAME".equals(key)) {
                config.CHANNEL_NAME = v;
            } else if ("GAME_RESOURCE_VERSION".equals(key)) {
                config.GAME_RESOURCE_VERSION = v;
            } else if ("GAME_FRAME_VERSION".equals(key)) {
                config.GAME_FRAME_VERSION = v;
            } else {
                LogUtils.i(TAG, "updateGConfigValue unknown key:" + key);
                return false;
            }
        }
        return true;
    }

    public static String getAppId() {
        return params == null ? "" : nonNull(params.getAppId());
    }

    public static String getAppNameEn() {
        return params == null ? "" : nonNull(params.getAppNameEn());
    }

    public static String getClientId() {
        return params == null ? "" : nonNull(params.getClientId());
    }

    public static String getNativeId() {
        return params == null ? "" : nonNull(params.getNativeId());
    }

    public static String getAccountId() {
        return params == null ? "" : nonNull(params.getAccountId());
    }

    public static String getVersionId() {
        return params == null ? "" : nonNull(params.getVersionId());
    }

    public static String getUmAppKey() {
        return params == null ? "" : nonNull(params.getUMAppKey());
    }

    public static String getBugLyAppId() {
        return params == null ? "" : nonNull(params.getBugLyAppId());
    }

    /**
     * 三方广告(广点通/快手/穿山甲)的app id 由服务端配置下发
     */
    public static String getGdtAppId() {
        return GCmsConfigManager.get().getValue("gdt_app_id", "");
    }

    public static String getKsAppId() {
        return GCmsConfigManager.get().getValue("ks_app_id", "");
    }

    public static String getCjsAppId() {
        return GCmsConfigManager.get().getValue("cjs_app_id", "");
    }

    /**
     * 游戏中心服务地址：sdk_config 中的 GC_SERVER_URL，没有配置时用备用地址；结尾不带 "/"。
     */
    public static String getServerUrl() {
        String url = "";
        if (application != null) {
            try {
                url = Util.getSDKConfigForKey(application, KEY_GC_SERVER_URL);
            } catch (Exception e) {
                LogUtils.i(TAG, "read " + KEY_GC_SERVER_URL + " failed:" + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(url)) {
            url = GC_SERVER_URL_BACKUP;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

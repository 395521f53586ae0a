package com.quaveza.gcenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 壳的配置：桥接接口到热更包实现类名的映射、壳回调，以及 applicationInit 之后才有的启动参数。
 */
public class GcShellConfig {

    private Map<Class, String> bridgeClassMap;
    private ConfigCallback configCallback;
    /**
     * Stays null until applicationInit has set it, so read it only after that point.
     */
    private ShellParams params;

    public Map<Class, String> getBridgeClassMap() {
        return bridgeClassMap;
    }

    public void setBridgeClassMap(Map<Class, String> bridgeClassMap) {
        this.bridgeClassMap = bridgeClassMap;
    }

    public ConfigCallback getConfigCallback() {
        return configCallback;
    }

    public void setConfigCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    public ShellParams getParams() {
        return params;
    }

    public void setParams(ShellParams params) {
        this.params = params;
    }

    /**
     * 壳向宿主SDK询问版本、渠道以及上报事件的回调
     */
    public interface ConfigCallback {
        /**
         * 正在运行的热更包版本
         */
        String getRunningSdkVersion();

        /**
         * Lets the shell report its own events through the host SDK; params is passed on exactly
         * as given.
         */
        void trackEvent(String eventId, String eventName, String eventResult, HashMap params);

        /**
         * 热更包所适配的壳版本，须与壳的 SDK_VERSION 一致
         */
        String getShellVersion();

        /**
         * 热更包的渠道(market)，须与壳的 MARKET 一致
         */
        String getSdkMarket();

        /**
         * 所有桥接类加载完成后回调，宿主在此取得实现对象
         */
        void initSdkSuccessful();
    }

    /**
     * 检查热更时上报给服务端的应用参数
     */
    public static class ShellParams {
        /**
         * Both fields are null until they are set, and they are sent unchanged with the update
         * check.
         */
        private String appId;
        private String market;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }
    }
}

package com.quaveza.gcenter.hotfix.interfaces;

/**
 * 热更组件向壳提供的应用参数与登录凭证，壳在组件加载后优先从这里取值。
 */
public interface IProviderHelper {

    /**
     * Before the component is loaded, DefaultProviderHelper answers each method from GCenterSDK.
     */
    String getAppId();

    String getAppNameEn();

    String getClientId();

    String getNativeId();

    String getAccountId();

    String getVersionId();

    String getToken();

    String getGToken();
}

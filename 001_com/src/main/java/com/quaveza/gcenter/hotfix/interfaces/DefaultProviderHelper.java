package com.quaveza.gcenter.hotfix.interfaces;

import com.quaveza.gcenter.sdk.GCenterSDK;

/**
 * 热更组件尚未加载时使用：取壳在 applicationInit 中保存的参数，未登录所以没有凭证。
 */
public class DefaultProviderHelper implements IProviderHelper {

    /**
     * Every getter asks GCenterSDK on each call; nothing is cached here.
     */
    @Override
    public String getAppId() {
        return GCenterSDK.getInstance().getAppId();
    }

    @Override
    public String getAppNameEn() {
        return GCenterSDK.getInstance().getAppNameEn();
    }

    @Override
    public String getClientId() {
        return GCenterSDK.getInstance().getClientId();
    }

    @Override
    public String getNativeId() {
        return GCenterSDK.getInstance().getNativeId();
    }

    @Override
    public String getAccountId() {
        return GCenterSDK.getInstance().getAccountId();
    }

    @Override
    public String getVersionId() {
        return GCenterSDK.getInstance().getVersionId();
    }

    @Override
    public String getToken() {
        return GCenterSDK.getInstance().getToken();
    }

    @Override
    public String getGToken() {
        return GCenterSDK.getInstance().getGToken();
    }
}

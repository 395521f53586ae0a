package com.quaveza.gcenter.common;

import com.quaveza.gcenter.common.manager.GCConfigManager;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;
import com.quaveza.gcenter.hotfix.interfaces.IProviderHelper;

/**
 * 热更组件向壳提供的参数：应用参数取自 GCConfigManager，凭证取自登录用户(未登录时为空串)。
 */
public class GCConfigProvider implements IProviderHelper {

    /**
     * Every getter reads its value on each call and nothing is cached here, so a login or logout
     * shows up on the next read.
     */
    @Override
    public String getAppId() {
        return GCConfigManager.getAppId();
    }

    @Override
    public String getAppNameEn() {
        return GCConfigManager.getAppNameEn();
    }

    @Override
    public String getClientId() {
        return GCConfigManager.getClientId();
    }

    @Override
    public String getNativeId() {
        return GCConfigManager.getNativeId();
    }

    @Override
    public String getAccountId() {
        return GCConfigManager.getAccountId();
    }

    @Override
    public String getVersionId() {
        return GCConfigManager.getVersionId();
    }

    @Override
    public String getToken() {
        return GCUserInfoManager.get().getToken();
    }

    @Override
    public String getGToken() {
        return GCUserInfoManager.get().getGToken();
    }
}

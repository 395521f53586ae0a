package com.quaveza.gcenter.sdk.interfaces;

/**
 * 已加载广告绑定到容器后的展示事件
 */
public interface IAdBannerEventCallBack {

    void onAdClick();

    void onADExposed();

    /**
     * A display failure after binding, apart from the load failures reported by the load
     * callbacks.
     */
    void onAdFailed(String msg);
}

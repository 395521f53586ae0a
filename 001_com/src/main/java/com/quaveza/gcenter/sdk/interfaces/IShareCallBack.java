package com.quaveza.gcenter.sdk.interfaces;

/**
 * 分享结果回调
 */
public interface IShareCallBack {
    /**
     * 分享成功
     *
     * @param target    1: 微信好友, 2: 朋友圈
     * @param shareType GCShareObj 的分享类型
     * @param shareId   分享渠道id
     */
    void shareResult(int target, int shareType, String shareId);

    /**
     * 分享失败
     *
     * @param target 1: 微信好友, 2: 朋友圈
     * @param msg    失败原因
     */
    void shareError(int target, String msg);
}

package com.quaveza.gcenter.base.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.DrawableRes;

/**
 * 推送能力（由 QKServiceManager 提供实现 GCPushManager）
 */
public interface IPushHelper {
    /**
     * 设置接收推送事件的回调
     */
    void setReceiver();

    /**
     * Application 中初始化推送，drawIcon 为通知栏小图标
     */
    void initQkPush(Application application, @DrawableRes int drawIcon);

    /**
     * 启动页调用
     */
    void launchQkPush(Activity activity);

    /**
     * 登录后把用户 uid 设为别名
     */
    void setAlias(Context context, String uid);
}

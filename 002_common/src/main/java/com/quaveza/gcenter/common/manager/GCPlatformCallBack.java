package com.quaveza.gcenter.common.manager;

import android.app.Activity;

import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.common.utils.GCViewTools;

import java.lang.ref.WeakReference;

/**
 * 登录成功后的平台检查：拉取用户信息，未实名时弹实名引导，受防沉迷限制时弹青少年提醒，
 * 否则按天弹一次青少年模式引导。
 */
public class GCPlatformCallBack {

    private static final String TAG = "GCenterSdkLog-Platform";

    /**
     * showAlterByUserInfo 的结果：弹出了哪个提醒
     */
    public static final int ALTER_NONE = 0;
    public static final int ALTER_CERT_GUIDE = 1;
    public static final int ALTER_RE_CERT_GUIDE = 2;
    public static final int ALTER_TEEN_CURFEW = 3;
    public static final int ALTER_TEEN_TIME_LONG = 4;
    public static final int ALTER_TEEN_GUIDE = 5;

    private WeakReference<Activity> activityRef;

    private GCPlatformCallBack() {
    }

    public static GCPlatformCallBack get() {
        return Inner.instance;
    }

    private static class Inner {
        private static GCPlatformCallBack instance = new GCPlatformCallBack();
    }

    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * 登录成功后调用：拉取用户信息后检查实名与防沉迷
     */
    public void onLoginSuccess() {
        GCUserInfoManager.get().loadUserInfo(new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                if (result == 0) {
                    showAlterByUserInfo(false);
                } else {
                    LogUtils.i(TAG, "load user info failed:" + result + " " + msg);
                }
            }
        });
    }

    /**
     * 实名认证页返回后调用：重新拉取用户信息，只做防沉迷提醒
     */
    public void loadUserInfoAndShowTeenAlter() {
        GCUserInfoManager.get().loadUserInfo(new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                if (result == 0) {
                    showAlterByUserInfo(true);
                } else {
                    LogUtils.i(TAG, "reload user info failed:" + result + " " + msg);
                }
            }
        });
    }

    /**
     * 按已拉取的用户信息弹出提醒，返回弹出的是哪个(ALTER_*)。
     *
     * @param teenOnly 为 true 时跳过实名检查
     */
    public int showAlterByUserInfo(boolean teenOnly) {
        Activity activity = getActivity();
        if (!GCViewTools.checkActivityExist(activity)) {
            return ALTER_NONE;
        }
        GCUserInfoManager user = GCUserInfoManager.get();
        GCTeenagerManager teenagerManager = GCTeenagerManager.get();
        if (!teenOnly) {
            if (user.getCertStatus() == GCUserInfoManager.CERT_NONE) {
                teenagerManager.showCertGuideDialog(activity);
                return ALTER_CERT_GUIDE;
            }
            if (user.getCertStatus() == GCUserInfoManager.CERT_REJECTED) {
                teenagerManager.showReAlterCertGuideDialog(activity);
                return ALTER_RE_CERT_GUIDE;
            }
        }
        if (user.isTeen() && user.isCurfew()) {
            teenagerManager.showTeenTimeLimitDialog(activity);
            return ALTER_TEEN_CURFEW;
        }
        if (user.isTeen() && user.getPlayLimit() > 0 && user.getPlayTime() >= user.getPlayLimit()) {
            teenagerManager.showTeenTimeLongLimitDialog(activity, formatHours(user.getPlayLimit()));
            return ALTER_TEEN_TIME_LONG;
        }
        if (!user.isTeenMode() && !user.isTeenGuideTipShowToday()) {
            teenagerManager.showTeenGuideDialog(activity);
            return ALTER_TEEN_GUIDE;
        }
        return ALTER_NONE;
    }

    /**
     * 分钟换成小时文字：90 -> "1.5"，120 -> "2"
     */
    static String formatHours(int minutes) {
        if (minutes % 60 == 0) {
            return String.valueOf(minutes / 60);
        }
        return String.valueOf(Math.round(minutes / 6.0) / 10.0);
    }
}

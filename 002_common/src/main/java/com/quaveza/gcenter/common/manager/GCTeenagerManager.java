/*
 * Shows the real-name certification dialogs and the youth-protection dialogs, opens the matching
 * proxy activities, and reports each display, click and close through GBaseReport. A single
 * process-wide instance caches at most one dialog of each kind. A show call builds its dialog only
 * when the field is null, and that dialog's dismiss listener sets the field back to null so the
 * next call builds a new one. The no-argument overloads use the activity stored by init, so init
 * must run first for them to have an activity to pass. Certification results come back through the
 * GCCertActivityProxy callback, which closes the guide dialog and reloads user info.
 */
package com.quaveza.gcenter.common.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaveza.gcenter.base.activity.ProxyActivityManager;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.base.utils.GCThreadUtils;
import com.quaveza.gcenter.common.R;
import com.quaveza.gcenter.common.activity.GCCertActivityProxy;
import com.quaveza.gcenter.common.activity.GCTeenActivityProxy;
import com.quaveza.gcenter.common.utils.GBaseReport;
import com.quaveza.gcenter.common.utils.GCViewTools;
import com.quaveza.gcenter.common.view.GCTeenAlterDialog;
import com.quaveza.gcenter.common.view.GCTeenGuideDialog;
import com.quaveza.gcenter.sdk.GCenterSDK;

import java.lang.ref.WeakReference;

public class GCTeenagerManager {


    /**
     * Held weakly so that this long-lived singleton does not keep a finished activity from being
     * garbage collected. It is read only through getActivity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Shared by showCertGuideDialog and showReAlterCertGuideDialog. Whichever call builds it first
     * owns the field until dismissal, and a call to the other method meanwhile only re-shows the
     * existing dialog with its original message.
     */
    private GCTeenAlterDialog certGuideDialog;
    /**
     * Each dialog field stays null until its show method builds it, and its own dismiss listener
     * sets it back to null.
     */
    private GCTeenAlterDialog teenTimeLimitDialog;
    private GCTeenAlterDialog teenTimeLongLimitDialog;
    private GCTeenGuideDialog teenGuideDialog;

    /**
     * Needed before the no-argument overloads are used. Calling it again replaces the stored
     * activity but does not rebind any dialog already built against an earlier one.
     */
    public void init(Activity activity){
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 青少年模式引导
     */
    public void showTeenGuideDialog(final Activity activity) {
        // The dialog is built once per display cycle and captures the activity passed on that
        // call. Later calls with a different activity reuse the cached dialog and its captured
        // activity.
        if (teenGuideDialog == null) {
            teenGuideDialog = new GCTeenGuideDialog.Builder(activity)
                    .setLeft("进入青少年模式")
                    .setRight("我知道了")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the youth-mode screen before closing this guide, then reports
                            // the click.
                            openTeenActivity(activity);
                            GCViewTools.cancelDialogSafe(teenGuideDialog);
                            GBaseReport.reportCertEvent("teen_guide_set", "click", null);
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GCViewTools.cancelDialogSafe(teenGuideDialog);
                            GBaseReport.reportCertEvent("teen_guide_i_know", "click", null);
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the field lets the next showTeenGuideDialog build a fresh
                            // dialog bound to that caller's activity.
                            teenGuideDialog = null;
                            GBaseReport.reportCertEvent("teen_guide", "close", null);
                        }
                    })
                    .setShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Marks the guide as shown in user info only once it actually appears
                            // on screen, not when it is built.
                            GCUserInfoManager.get().markTeenGuideTipShow();
                            GBaseReport.reportCertEvent("teen_guide", "display", null);
                        }
                    })
                    .build();
        }
        GCViewTools.showDialog(teenGuideDialog);
    }

    private void closeCertGuideDialog() {
        GCViewTools.cancelDialogSafe(certGuideDialog);
    }

    /**
     *  账号尚未实名认证时的引导弹窗
     */
    public void showCertGuideDialog(final Activity activity) {
        if (certGuideDialog == null) {
            // Read once at build time. Both the left button label and the click branch use this
            // captured value, so a later change in GCUserInfoManager does not affect a dialog
            // already built.
            final boolean canSkip = GCUserInfoManager.get().canSkipIdentify();
            certGuideDialog = new GCTeenAlterDialog.Builder(activity)
                    .setIconResId(R.drawable.gc_icon_cert)
                    .setTitle("实名认证")
                    .setMsg("亲爱的玩家，您的账号尚未进行实名认证。根据国家相关法律规定，网络游戏用户需要使用有效身份证件进行实名注册才能登录游戏，点击“确认”立即进行认证。")
                    .setLeftBtn(canSkip ? "跳过" : "退出")
                    .setRightBtn("确认")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GCViewTools.cancelDialogSafe(certGuideDialog);
                            // Skip only closes the dialog. Otherwise the exit event is reported
                            // before closeApp is called.
                            if (canSkip) {
                                GBaseReport.reportCertEvent("cert_guide_skip", "click", null);
                            } else {
                                GBaseReport.reportCertEvent("cert_guide_exit_game", "click", null);
                                GCenterSDK.getInstance().closeApp();
                            }
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaves the dialog open; closeCertGuideDialog closes it when the
                            // certification screen calls back. Passing true makes that callback go
                            // on to loadUserInfoAndShowTeenAlter.
                            openCertActivity(activity, true);
                            GBaseReport.reportCertEvent("cert_guide_confirm", "click", null);
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Resets the shared field, so either cert guide method can build its
                            // own dialog next time.
                            certGuideDialog = null;
                            GBaseReport.reportCertEvent("cert_guide", "close", null);
                        }
                    }).setShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Uses the same mark as the re-certification dialog, so both count as
                            // the cert guide tip being shown.
                            GCUserInfoManager.get().markCertGuideTipShow();
                            GBaseReport.reportCertEvent("cert_guide", "display", null);
                        }
                    }).build();
        }
        GCViewTools.showDialog(certGuideDialog);
    }

    public void showTeenTimeLimitDialog(){
        if (checkActivity()) {
            // Uses the activity from init. If checkActivity returns false, nothing is shown.
            showTeenTimeLimitDialog(getActivity());
        }
    }

    /**
     * 青少年每日宵禁提醒
     */
    public void showTeenTimeLimitDialog(final Activity activity) {
        if (teenTimeLimitDialog == null) {
            teenTimeLimitDialog = new GCTeenAlterDialog.Builder(activity)
                    .setIconResId(R.drawable.gc_icon_clock)
                    .setTitle("青少年保护提醒")
                    .setMsg("根据青少年防沉迷规则，当前时间段（22:00 — 次日8:00）您无法继续游戏。请合理安排游戏时间，劳逸结合。点击“确认”即可退出游戏，点击“设置”查看青少年模式详情。")
                    .setLeftBtn("设置")
                    .setRightBtn("确认")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GBaseReport.reportTeenProtectEvent("teen_time_limit_set", "click", null);
                            openTeenActivity(activity);
                            // Unlike the daily-duration dialog, the settings button here also
                            // closes the reminder after opening youth mode.
                            GCViewTools.cancelDialogSafe(teenTimeLimitDialog);
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GBaseReport.reportTeenProtectEvent("teen_time_limit_exit_game", "click", null);
                            GCViewTools.cancelDialogSafe(teenTimeLimitDialog);
                            // The click is reported and the dialog cancelled before closeApp runs.
                            GCenterSDK.getInstance().closeApp();
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GBaseReport.reportTeenProtectEvent("teen_time_limit", "close", null);
                            // Cleared only on dismiss, so repeated calls while the reminder is up
                            // just re-show the same instance.
                            teenTimeLimitDialog = null;
                        }
                    })
                    .setShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            GBaseReport.reportTeenProtectEvent("teen_time_limit", "display", null);
                        }
                    })
                    .build();
        }
        GCViewTools.showDialog(teenTimeLimitDialog);
    }

    public void showTeenTimeLongLimitDialog(String timeLimit){
        if (checkActivity()) {
            // Passes timeLimit through unchanged; it only matters if no long-limit dialog is
            // cached.
            showTeenTimeLongLimitDialog(getActivity(), timeLimit);
        }
    }

    /**
     * 青少年每日时长限制提醒
     */
    public void showTeenTimeLongLimitDialog(final Activity activity, String timeLimit) {
        if (teenTimeLongLimitDialog == null) {
            // The limit is formatted into the text only when the dialog is built. For example,
            // timeLimit "1.5" yields "…累计超过1.5小时…" and a null becomes "null". While a dialog is
            // cached, a new timeLimit passed in is ignored.
            String message = String.format("您当日游玩时长已累计超过%s小时，根据健康系统规则，您今日将无法登陆游戏。请合理安排游戏时间，劳逸结合。点击“确认”即可退出游戏，点击“设置”查看青少年模式详情。", timeLimit);
            teenTimeLongLimitDialog = new GCTeenAlterDialog.Builder(activity)
                    .setIconResId(R.drawable.gc_icon_clock)
                    .setTitle("青少年保护提醒")
                    .setMsg(message)
                    .setLeftBtn("设置")
                    .setRightBtn("确认")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GBaseReport.reportTeenProtectEvent("teen_time_long_limit_set", "click", null);
                            // Opens youth-mode settings without cancelling this dialog, so the
                            // dialog stays in place behind that screen.
                            openTeenActivity(activity);
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancels first, then reports, then closes the app.
                            GCViewTools.cancelDialogSafe(teenTimeLongLimitDialog);
                            GBaseReport.reportTeenProtectEvent("teen_time_long_limit_exit_game", "click", null);
                            GCenterSDK.getInstance().closeApp();
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GBaseReport.reportTeenProtectEvent("teen_time_long_limit", "close", null);
                            // After this, the next call formats the message again with whatever
                            // limit it receives.
                            teenTimeLongLimitDialog = null;
                        }
                    })
                    .setShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            GBaseReport.reportTeenProtectEvent("teen_time_long_limit", "display", null);
                        }
                    })
                    .build();
        }
        GCViewTools.showDialog(teenTimeLongLimitDialog);
    }

    public void openCertActivity() {
        if (checkActivity()) {
            // Passes false, so after certification only user info is reloaded and no youth alert
            // follows.
            openCertActivity(getActivity(), false);
        }
    }


    /**
     *  实名认证界面
     * @param isFollowedByTeen 回调后是否加载用户信息并显示青少年提醒弹窗
     */
    public void openCertActivity(final Activity activity, final boolean isFollowedByTeen) {
        // An empty bundle, so the proxy receives no extra arguments.
        Bundle params = new Bundle();
        ProxyActivityManager.get().startActivity(activity, new GCCertActivityProxy(new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                // Closes any cert guide left open by its confirm button, whatever the result code
                // is.
                closeCertGuideDialog();
                // TextUtils.isEmpty treats null and "" alike, so a callback without a message
                // shows no toast.
                if (!TextUtils.isEmpty(msg)) {
                    // The toast is posted to the UI thread with a 30 ms delay instead of being
                    // shown inline.
                    GCThreadUtils.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GCViewTools.toast(activity, msg);
                        }
                    }, 30L);
                }
                // True when reached from a guide dialog's confirm button, which reloads and then
                // shows the youth alert. False from the no-argument overload, which only reloads.
                if (isFollowedByTeen) {
                    GCPlatformCallBack.get().loadUserInfoAndShowTeenAlter();
                } else {
                    GCUserInfoManager.get().loadUserInfo();
                }
            }
        }), params);
    }


    public void openTeenActivity(Activity activity){
        Bundle params = new Bundle();
        // The callback ignores both result and message, so nothing in this class reacts when the
        // youth-mode screen finishes.
        ProxyActivityManager.get().startActivity(activity, new GCTeenActivityProxy(new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
            }
        }), params);
    }

    /**
     * Follows the same flow as showCertGuideDialog for certification that did not pass, with
     * different text and event names prefixed re_. Because it uses the same certGuideDialog field,
     * an already cached guide of either kind is simply shown again.
     */
    public void showReAlterCertGuideDialog(Activity activity) {
        if (certGuideDialog == null) {
            final boolean canSkip = GCUserInfoManager.get().canSkipIdentify();
            certGuideDialog = new GCTeenAlterDialog.Builder(activity)
                    .setIconResId(R.drawable.gc_icon_cert)
                    .setTitle("实名认证")
                    .setMsg("亲爱的玩家，您已提供的实名信息未能通过认证。根据国家相关法律规定，网络游戏用户需要使用有效身份证件进行实名注册才能登录游戏，点击“确认”再次进行认证。")
                    .setLeftBtn(canSkip ? "跳过" : "退出")
                    .setRightBtn("确认")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GCViewTools.cancelDialogSafe(certGuideDialog);
                            if (canSkip) {
                                GBaseReport.reportCertEvent("re_cert_guide_skip", "click", null);
                            } else {
                                GBaseReport.reportCertEvent("re_cert_guide_exit_game", "click", null);
                                GCenterSDK.getInstance().closeApp();
                            }
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As in the first guide, the dialog stays open until the certification
                            // callback closes it, and true requests the follow-up youth alert.
                            openCertActivity(activity, true);
                            GBaseReport.reportCertEvent("re_cert_guide_confirm", "click", null);
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            certGuideDialog = null;
                            GBaseReport.reportCertEvent("re_cert_guide", "close", null);
                        }
                    }).setShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            GCUserInfoManager.get().markCertGuideTipShow();
                            GBaseReport.reportCertEvent("re_cert_guide", "display", null);
                        }
                    })
                    .build();
        }
        GCViewTools.showDialog(certGuideDialog);

    }


    /**
     * Private, so the only instance is the one created in Inner.
     */
    private GCTeenagerManager() {
    }

    /**
     * The instance is created when Inner is first initialized. JVM class-initialization locking
     * ensures this happens only once, even across threads.
     */
    public static GCTeenagerManager get(){
        return Inner.instance;
    }
    private static class Inner{
        private static GCTeenagerManager instance = new GCTeenagerManager();
    }

    /**
     * Returns null when init was never called or when the activity has already been garbage
     * collected.
     */
    private Activity getActivity() {
        if (activityRef == null){
            return null;
        }
        return activityRef.get();
    }

    /**
     * Passes the possibly null activity to GCViewTools.checkActivityExist. The no-argument
     * overloads proceed only when this returns true.
     */
    private boolean checkActivity() {
        return GCViewTools.checkActivityExist(getActivity());
    }
}

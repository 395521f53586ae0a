package com.quaveza.gcenter.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveza.gcenter.base.api.base.BasicApiException;
import com.quaveza.gcenter.base.api.base.BasicResponse;
import com.quaveza.gcenter.base.api.base.IRequestCallback;
import com.quaveza.gcenter.base.interfaces.ActivityProxy;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.common.R;
import com.quaveza.gcenter.common.api.GCTeenApi;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;
import com.quaveza.gcenter.common.utils.GBaseReport;
import com.quaveza.gcenter.common.utils.GCViewTools;

import java.util.HashMap;

/**
 * 青少年模式页面: shows whether teen mode is on (read from the server when the page opens) and a
 * button that turns it on or off on the server. Leaving the page calls back with the teen mode
 * last known (1 on, 0 off, -1 unknown).
 */
public class GCTeenActivityProxy extends ActivityProxy {
    private final IBase1CallBack<String> callBack;
    private TextView tvState;
    private TextView tvDesc;
    private Button btnSwitch;
    /**
     * -1 until the server has answered; the button does nothing meanwhile.
     */
    private int teenMode = -1;
    /**
     * True while a load or a switch is outstanding; a second switch is ignored meanwhile.
     */
    private boolean requesting;
    /**
     * Back key, back press and back icon all end in close(); this keeps the callback to at most
     * one call.
     */
    private boolean called;

    public GCTeenActivityProxy(IBase1CallBack<String> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        GCViewTools.immerseActivity(activity);
        activity.setContentView(R.layout.gc_sdk_activity_layout_teen);
        ImageView ivBack = activity.findViewById(R.id.iv_back);
        tvState = activity.findViewById(R.id.tv_teen_state);
        tvDesc = activity.findViewById(R.id.tv_teen_desc);
        btnSwitch = activity.findViewById(R.id.btn_teen_switch);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(activity);
            }
        });
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTeenMode(activity);
            }
        });
        // teenMode is still -1 here, so the button shows as waiting and disabled until the load
        // answers.
        showState();
        requesting = true;
        // The teen mode is read from the server each time the page opens.
        GCUserInfoManager.get().loadUserInfo(new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                requesting = false;
                // On failure teenMode stays -1, so the button stays disabled until the page is
                // opened again.
                if (result == 0) {
                    teenMode = GCUserInfoManager.get().isTeenMode() ? 1 : 0;
                    showState();
                } else {
                    tvState.setText("获取青少年模式状态失败");
                    GCViewTools.toast(activity, msg);
                }
            }
        });
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Runs on every resume, so coming back to the page reports it again.
        GBaseReport.reportTeenProtectEvent("teen_mode_page", "display", null);
    }

    private void showState() {
        if (teenMode < 0) {
            tvState.setText("正在获取青少年模式状态…");
            tvDesc.setText("");
            btnSwitch.setText("请稍候");
            btnSwitch.setEnabled(false);
            return;
        }
        btnSwitch.setEnabled(true);
        if (teenMode == 1) {
            tvState.setText("青少年模式已开启");
            tvDesc.setText("青少年模式下，每日22:00至次日8:00无法进入游戏，每日游戏时长受到限制。");
            btnSwitch.setText("关闭青少年模式");
        } else {
            tvState.setText("青少年模式未开启");
            tvDesc.setText("开启青少年模式后，每日22:00至次日8:00无法进入游戏，每日游戏时长受到限制，帮助青少年合理安排游戏时间。");
            btnSwitch.setText("开启青少年模式");
        }
    }

    private void switchTeenMode(final Activity activity) {
        if (teenMode < 0 || requesting) {
            return;
        }
        // -1 was rejected above, so open is true exactly when the mode is 0.
        final boolean open = teenMode != 1;
        requesting = true;
        btnSwitch.setEnabled(false);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("open", open ? "1" : "0");
        GBaseReport.reportTeenProtectEvent("teen_mode_switch", "click", extra);
        GCTeenApi.setTeenMode(activity, open, new IRequestCallback<BasicResponse<Integer>>() {
            @Override
            public void onSuccess(BasicResponse<Integer> response) {
                requesting = false;
                // The server's value wins; without one the requested state is assumed, e.g. open
                // true with null data gives 1.
                teenMode = response.data == null ? (open ? 1 : 0) : response.data;
                showState();
                GBaseReport.reportTeenProtectEvent("teen_mode_switch", "success", null);
                GCViewTools.toast(activity, teenMode == 1 ? "青少年模式已开启" : "青少年模式已关闭");
                // The user's info held by the SDK is read again, so the limits follow the new mode.
                GCUserInfoManager.get().loadUserInfo();
            }

            @Override
            public void onFailed(BasicApiException throwable) {
                requesting = false;
                // teenMode is unchanged on failure or cancel, so this re-enables the button with
                // its previous label.
                showState();
                HashMap<String, String> errorExtra = new HashMap<>();
                errorExtra.put("error_info", throwable.message);
                GBaseReport.reportTeenProtectEvent("teen_mode_switch", "failure", errorExtra);
                GCViewTools.toast(activity, throwable.message);
            }

            @Override
            public void onCancel() {
                requesting = false;
                showState();
            }
        });
    }

    private void close(Activity activity) {
        activity.finish();
        // teenMode may still be -1 if the server never answered; the message is empty unless the
        // mode is 1.
        if (!called && callBack != null) {
            called = true;
            callBack.onCallBack(teenMode, teenMode == 1 ? "青少年模式已开启" : "");
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        close(activity);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(activity);
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(activity, keyCode, event);
    }
}

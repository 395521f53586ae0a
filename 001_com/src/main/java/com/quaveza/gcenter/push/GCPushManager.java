/*
 * Wires the app to the Brinotia push library as a singleton IPushHelper service. initQkPush stores
 * the notification icon and per-vendor channel flags in static fields, then starts the SDK.
 * setReceiver installs GCPushReceiver. launchQkPush and setAlias forward to BrinotiaPushMethod.
 */
package com.quaveza.gcenter.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.DrawableRes;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.BrinotiaPushMethod;
import com.brinotia.innotechpush.callback.RequestCallback;
import com.brinotia.innotechpush.config.PushConstant;
import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.push.IPushHelper;
import com.quaveza.gcenter.base.utils.GCAppTools;

/**
 * 可用于捕获推送事件的初始化
 */
@QkServiceDeclare(
        api = IPushHelper.class,
        singleton = true
)
public class GCPushManager implements IPushHelper {

    @Override
    public void setReceiver() {
        BrinotiaPushManager.getInstance().setPushReciver(new GCPushReceiver());
    }

    @Override
    public void initQkPush(Application application, @DrawableRes int drawIcon) {
        BrinotiaPushManager.pushIcon = drawIcon;
        initPushSwitch(application);
        BrinotiaPushManager.getInstance().initPushSDK(application);
    }

    /**
     * Reads GC_PUSH_SWITCH_STATE and pads it to five characters. Only the first five characters
     * are read, and any after them are ignored. Example: "10100" enables Xiaomi and Huawei only.
     * "01" pads to three more enabled positions, so only Meizu is off.
     */
    private void initPushSwitch(Context context) {
        String originStr = GCAppTools.getMetaData(context.getApplicationContext(),"GC_PUSH_SWITCH_STATE");
        String switchStr = rightPad(originStr);

        // 每一位对应一个厂商通道，'0' 表示关闭，其余均为开启
        PushConstant.hasXiaomi = (switchStr.charAt(0) != '0');
        PushConstant.hasMeizu = (switchStr.charAt(1) != '0');
        PushConstant.hasHuawei = (switchStr.charAt(2) != '0');
        PushConstant.hasOppo = (switchStr.charAt(3) != '0');
        PushConstant.hasVivo = (switchStr.charAt(4) != '0');

        System.out.println(">>>push>>"+PushConstant.hasXiaomi+"  "+PushConstant.hasMeizu+"  "+PushConstant.hasHuawei+"  "+PushConstant.hasOppo+"  " +PushConstant.hasVivo);
    }

    /**
     * A null value is treated as empty, so all five vendors default to on. A string of five or
     * more characters is returned unchanged.
     */
    private String rightPad(String src) {
        if (src == null) {
            src = "";
        }

        int length = src.length();
        int maxLength = 5;
        if (length >= maxLength) {
            return src;
        }

        // 缺失的位用非 '0' 字符补齐，即默认开启
        StringBuilder result = new StringBuilder(src);
        for (int index = 0; index < maxLength - length; index++) {
            // Appends char code 1, not the digit '1'. Any character other than '0' enables its
            // vendor.
            result.append((char) 1);
        }

        return result.toString();
    }

    @Override
    public void launchQkPush(Activity activity) {
        BrinotiaPushMethod.launcher(activity);
    }

    @Override
    public void setAlias(Context context, String uid) {
        LogUtils.i("GCenterSdkLog-Push", ">>>>>>>>>>>>setAlias :" + uid);
        // The alias result is only logged. A failure is not retried or reported to the caller.
        BrinotiaPushMethod.setAlias(context, uid, new RequestCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtils.i("GCenterSdkLog-Push", ">>>>>>>>>>>>setAlias onSuccess msg:" + msg);
            }
            @Override
            public void onFail(String msg) {
                LogUtils.i("GCenterSdkLog-Push", ">>>>>>>>>>>>setAlias onFail msg:" + msg);
            }
        });
    }
}

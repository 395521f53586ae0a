package com.brinotia.innotechpush.service;

import android.content.Context;

import com.brinotia.innotechpush.bean.UserInfoModel;
import com.brinotia.innotechpush.db.DbUtils;
import com.brinotia.innotechpush.utils.BroadcastUtils;
import com.brinotia.innotechpush.utils.LogUtils;
import com.heytap.mcssdk.callback.PushAdapter;

/**
 * OPPO(heytap) 注册结果：成功时把 registerId 作为本机 token
 */
public class OppoPushCallback extends PushAdapter {
    private Context context;

    public OppoPushCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onRegister(int code, String registerId) {
        if (code == 0) {
            LogUtils.e(context, LogUtils.TAG_OPPO + "register success,registerId:" + registerId);
            UserInfoModel.getInstance().setChannel("oppo");
            UserInfoModel.getInstance().setDeviceToken(registerId);
            BroadcastUtils.sendUpdateUserInfoBroadcast(context);
            DbUtils.addClientLog(context, 604, "oppo push register success,registerId:" + registerId);
        } else {
            LogUtils.e(context, LogUtils.TAG_OPPO + "register fail,code=" + code + ",msg=" + registerId);
            DbUtils.addClientLog(context, 604, "oppo push register fail,code=" + code + ",msg=" + registerId);
        }
    }

    @Override
    public void onUnRegister(int code) {
        LogUtils.e(context, LogUtils.TAG_OPPO + "unRegister code=" + code);
    }
}

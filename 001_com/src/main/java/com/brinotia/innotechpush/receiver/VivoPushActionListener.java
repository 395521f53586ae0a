/*
 * Reacts to vivo push state changes. A non-empty regId becomes the shared UserInfoModel device
 * token under channel "vivo", and a broadcast announces the change. Success or failure is written
 * as a client log entry with code 605.
 */
package com.brinotia.innotechpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.brinotia.innotechpush.bean.UserInfoModel;
import com.brinotia.innotechpush.db.DbUtils;
import com.brinotia.innotechpush.utils.BroadcastUtils;
import com.brinotia.innotechpush.utils.LogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.a_2;

public class VivoPushActionListener implements IPushActionListener {
    private Context context;

    public VivoPushActionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStateChanged(int state) {
        LogUtils.e(context, LogUtils.TAG_VIVO + "state:" + state);
        // The state code is only logged. Success depends solely on whether regId is non-empty, so
        // null or "" counts as failure whatever the state.
        String regId = a_2.a(context).b();
        if(!TextUtils.isEmpty(regId)){
            LogUtils.e(context, LogUtils.TAG_VIVO + "register success,regId:" + regId);
            // Channel and token are set before the broadcast so that its receivers read the new
            // values.
            UserInfoModel.getInstance().setChannel("vivo");
            UserInfoModel.getInstance().setDeviceToken(regId);
            BroadcastUtils.sendUpdateUserInfoBroadcast(context);
            DbUtils.addClientLog(context, 605,"vivo push register success,regId:" + regId);
        }else{
            LogUtils.e(context, LogUtils.TAG_VIVO + "vivo push register fail");
            DbUtils.addClientLog(context, 605,"vivo push register fail");
        }
    }
}

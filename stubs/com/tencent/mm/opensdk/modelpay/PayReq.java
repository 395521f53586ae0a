/*
 * Stand-in for the WeChat Open SDK's PayReq (com.tencent.mm.opensdk): the pay request the game's
 * WechatpayAgent fills in.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    /** ConstantsAPI.COMMAND_PAY_BY_WX */
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }

    /**
     * Unlike the WeChat SDK, empty partnerId and sign pass.
     */
    @Override
    public boolean checkArgs() {
        return appId != null && appId.length() > 0
                && prepayId != null && prepayId.length() > 0
                && nonceStr != null && nonceStr.length() > 0
                && timeStamp != null && timeStamp.length() > 0
                && packageValue != null && packageValue.length() > 0;
    }
}

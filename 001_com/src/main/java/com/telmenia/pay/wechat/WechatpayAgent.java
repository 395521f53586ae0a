package com.telmenia.pay.wechat;

import android.util.Log;

import com.telmenia.pay.OrderBean;
import com.telmenia.pay.PayAgent;
import com.telmenia.util.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * 微信支付。WeChat gives no answer when the user backs out of a payment, so pay() keeps the order
 * and sets the charging flag; PayAgent.onResume reports the order as cancelled when the game comes
 * back while still charging and no answer arrived (didLogin false), then clears both flags.
 */
public class WechatpayAgent extends PayAgent {
	private static final String TAG = "WechatpayAgent";

	/**
	 * The flags are static so every instance and PayAgent.onResume share them; a new pay()
	 * overwrites orderData, so only the latest order is tracked.
	 */
	private static boolean isCharging = false;
	private static boolean didLogin = false;
	private static OrderBean orderData = null;

	private IWXAPI api = null;
	private String appId = "";

	public static boolean isCharging() {
		return isCharging;
	}

	public static void setIsCharging(boolean charging) {
		isCharging = charging;
	}

	public static boolean isDidLogin() {
		return didLogin;
	}

	public static void setDidLogin(boolean login) {
		didLogin = login;
	}

	public static OrderBean getOrderData() {
		return orderData;
	}

	/**
	 * Registers the app id from sdk_config (WECHAT_APPID) with WeChat.
	 */
	@Override
	public void init() {
		appId = Util.getSDKConfigForKey(context, "WECHAT_APPID");
		api = WXAPIFactory.createWXAPI(context, appId, true);
		boolean registered = api.registerApp(appId);
		setInitSuccess(registered);
		setPayType(WECHAT_PAY);
		Log.i(TAG, "init appId=" + appId + ", registered=" + registered);
	}

	/**
	 * Returns the trade number of the order handed to WeChat. When WeChat does not take the
	 * request, the order is reported failed at once and the charging flag is cleared.
	 */
	@Override
	public String pay(int uid, int gid, int price, int type, String goodsName, String goodsDesc, int maxCount, int maxPrice) {
		String outTradeNO = newOutTradeNO(uid, gid, type);

		OrderBean order = new OrderBean();
		order.uid = uid;
		order.gid = gid;
		order.price = price;
		order.payType = WECHAT_PAY;
		order.type = type;
		order.outTradeNO = outTradeNO;
		order.goodsName = goodsName;
		order.goodsDesc = goodsDesc;
		order.give = maxCount;
		order.result = pay_result;
		orderData = order;

		// Reset before charging starts, so an answer left over from an earlier order does not
		// count for this one.
		setDidLogin(false);
		setIsCharging(true);

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = Util.getSDKConfigForKey(context, "WECHAT_PARTNERID");
		req.prepayId = outTradeNO;
		// A random int mixed into the trade number gives a different nonce on each call.
		req.nonceStr = Util.md5(outTradeNO + new Random().nextInt());
		// Unix time in seconds: 1700000000123 ms becomes "1700000000".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = outTradeNO;

		// A null api, meaning init has not run, counts as not sent.
		boolean sent = api != null && api.sendReq(req);
		Log.i(TAG, "pay " + outTradeNO + " sent=" + sent);
		if (!sent) {
			// Charging is cleared first so onResume does not also report this order as cancelled.
			setIsCharging(false);
			didPay(PAY_STATUS_FAIL, "微信支付调起失败", uid, gid, price, WECHAT_PAY, outTradeNO,
					goodsName, goodsDesc, pay_result, maxCount);
		}
		return outTradeNO;
	}
}

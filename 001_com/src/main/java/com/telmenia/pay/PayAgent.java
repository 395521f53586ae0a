/*
 * Routes in-game purchases to payment-channel agents and reports the results as EventBus events.
 * initAgent must run first, because it stores the Activity in the shared static context that
 * PayGoods and enableSMSPay read. PayGoods maps a pay type and SDK config flags to one agent,
 * creating most agents on first use and calling their init once, then calls that agent's pay.
 * Subclasses report outcomes through didPay. onResume reports a pending WeChat charge as
 * cancelled.
 */
package com.telmenia.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.telmenia.config.OperatorConfig;
import com.telmenia.pay.alipay.AlipayAgent;
import com.telmenia.pay.bank.BankAgent;
import com.telmenia.pay.iapp.IappayAgent;
import com.telmenia.pay.iapp.InitIappay;
import com.telmenia.pay.sms.SmspayAgent;
import com.telmenia.pay.sms.mm.IAPHandler;
import com.telmenia.pay.wechat.WechatpayAgent;
import com.telmenia.pay.wo.WopayAgent;
import com.telmenia.util.EventPay;
import com.telmenia.util.EventWeb;
import com.telmenia.util.Util;
import com.ypy.eventbus.EventBus;

import java.util.Map;
import java.util.Random;

//PayAgent支付调度类 (用于调用支付游戏钱)

public class PayAgent {

	/**
	 * Each pay type is a distinct value, and PayGoods matches only these exact values, so a
	 * combined value such as 3 falls to the default case and yields an empty order string.
	 */
	public static final int SMS_PAY   = 1;		//短信计费
	public static final int ALI_PAY   = 2;		//支付宝计费
	public static final int WECHAT_PAY= 4;		//微信支付
	public static final int BANK_PAY  = 8;		//网银支付
	public static final int OTHER_PAY = 1*16;	//其它SDK支付
	public static final int WO_PAY    = 256;	//沃支付
	
	public static int    UID	= 0;				//用户编号
	public static int    ChannelID = 0;		//渠道编号
	public static String locate;				//当前地区
	public static boolean needResumeAgain = false;
	public static String GoodsIDList = "";		//短信计费点列表 ("0": 无短信计费)
	
	private boolean initSuccess;

	
	public static final int PAY_STATUS_OK = 200;     //支付成功
	public static final int PAY_STATUS_CANCEL = 201; //取消支付
	public static final int PAY_STATUS_FAIL = 500; 	 //支付失败
	public String pay_result = "";
	
	private int payType;
	
	/**
	 * Set by initAgent; the Util config and operator lookups below read it, so PayGoods and
	 * enableSMSPay need initAgent to have run first.
	 */
	protected static Activity context = null;

	/**
	 * These are per-channel agent caches, each filled by its getter on first use and reused after
	 * that; otherAgent has no lazy getter and is set through setOtherAgent.
	 */
	protected static PayAgent smsAgent    = null;
	protected static PayAgent alipayAgent = null;
	protected static PayAgent bankAgent = null;
	protected static PayAgent wechatAgent = null;
	protected static PayAgent wopayAgent  = null;
	protected static PayAgent otherAgent  = null;
	protected static PayAgent iappayAgent = null;
	
	/* 浏览计费 */
	private static int refPayCode = 1;  //推广浏览计费，当前计费点ID
	/* 计费Order ID */
	private static String luaOrderId = "";

	/* 获取手机计费SDK完成必要的初始化 */
	public static void initAgent(Activity activity) {
		IAPHandler.setActivity(activity);
		context = activity;
		
		/* 渠道ID */
		ChannelID = Util.getChannelID(context);
		/* 初始化短信SDK */
		SmspayAgent.initPay();
		
		//爱贝SDK初始化
		InitIappay.iappayInit(context);
	}

	//在Activity.onCreate中自定义初始化
	public static void initOnCreateHead(Application application){

	}

	//在Activity.onCreate中自定义初始化
	public static void initOnCreateBack(Application application){

	}
	
	public static void onPause(Activity activity){

	}
	
	public static void onStop(Activity activity){

	}

	/**
	 * A WeChat charge still flagged as charging, with didLogin unset, is reported as a
	 * PAY_STATUS_FAIL event with the tip 用户取消, built from the stored OrderBean.
	 */
	public static void onResume(Activity currentActivity) {

		// 针对微信支付，由于缺少取消支付返回，无法查看支付回调。严重影响用户体验，这里通过FLAG标识进行处理
		// 点击支付后，根据主动查看进行处理
		if (WechatpayAgent.isCharging() && !WechatpayAgent.isDidLogin()) {

			// 支付Bundle 
			OrderBean orderBean = WechatpayAgent.getOrderData();
			if(null != orderBean){
				EventPay eventPay = new EventPay();
				// 支付失败回调
				eventPay.setInfo(PAY_STATUS_FAIL, "用户取消", orderBean.uid,
						orderBean.gid, orderBean.price, WECHAT_PAY, orderBean.outTradeNO,
						orderBean.goodsName, orderBean.goodsDesc, orderBean.result, orderBean.give);
				// 发送回调通知
				EventBus.getDefault().post(eventPay);	
			}
		}
		// 还原微信支付下单标识
		WechatpayAgent.setIsCharging(false);
		// Both flags are cleared on every resume whether or not an event was sent, so one charge
		// is reported at most once.
		WechatpayAgent.setDidLogin(false);
		
		// 其它代理
		PayAgent otherAgent = PayAgent.getOtherAgent();
		if (otherAgent != null) {
			otherAgent.onResumeAgent(currentActivity);
		}
	}

	public static void onDestroy(Activity activity){

	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		
	}
	
	public boolean isInitSuccess() {
		return initSuccess;
	}

	public void setInitSuccess(boolean initSuccess) {
		this.initSuccess = initSuccess;
	}
	
	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	/*
	 传入用户号+游戏计费点+支付方式，完成相应的SDK支付
	 */
	public static String PayGoods(int uid, int gid, int price, int type, String goodsName, String goodsDesc, int maxCount, int maxPrice) {

		// Stays empty when type matches no case or the chosen agent is null, for example OTHER_PAY
		// before setOtherAgent has registered an agent.
		String orderValue = "";
		Log.i("PayAgent", type+"          PayGoods");
		PayAgent agent = null;
		switch (type) {
			case SMS_PAY:
				// A flag counts only when its value equals exactly "true"; otherwise SMS goes to
				// the other agent, which may be null.
				if (Util.getSDKConfigForKey(context, "SMS_PAY").equals("true")) {
					agent = getSMSAgent();
				} else {
					agent = getOtherAgent();
				}
				break;
			case ALI_PAY:
				// The order is the dedicated flag, then the IAP_ flag, then the other agent.
				// Example: ALI_PAY "false" with IAP_ALI_PAY "true" selects getIappayAgent.
				if (Util.getSDKConfigForKey(context, "ALI_PAY").equals("true")) {
					agent = getAlipayAgent();
				} else if(Util.getSDKConfigForKey(context, "IAP_ALI_PAY").equals("true")) {
					agent = getIappayAgent();
				} else {
					agent = getOtherAgent();
				}
				break;
			case WECHAT_PAY:
				if (Util.getSDKConfigForKey(context, "WECHAT_PAY").equals("true")) {
					agent = getWechatAgent();
				} else if(Util.getSDKConfigForKey(context, "IAP_WECHAT_PAY").equals("true")){
					agent = getIappayAgent();
				} else {
					agent = getOtherAgent();
				}
				break;
			case BANK_PAY:
				if (Util.getSDKConfigForKey(context, "BANK_PAY").equals("true")) {
					agent = getBankAgent();
				} else if(Util.getSDKConfigForKey(context, "IAP_BANK_PAY").equals("true")){
					agent = getIappayAgent();
				} else {
					agent = getOtherAgent();
				}
				break;
			case OTHER_PAY:
				agent = getOtherAgent();
				break;
			case WO_PAY: 
				agent = getWopayAgent();
				break;
			default:
				break;
		}

		if (agent != null) {
			orderValue = agent.pay(uid, gid, price, type, goodsName, goodsDesc, maxCount, maxPrice);
		}

		return orderValue;
	}

	/**
	 * Unlike the other getters, this one does not call init on the new agent.
	 */
	public static PayAgent getSMSAgent() {
		if (smsAgent == null) {
			smsAgent = new SmspayAgent();
		}
		return smsAgent;
	}

	public static PayAgent getAlipayAgent() {
		if (alipayAgent == null) {
			alipayAgent = new AlipayAgent();
			// init runs once, right after construction, so later calls reuse the initialized
			// agent.
			alipayAgent.init();
		}
		return alipayAgent;
	}

	public static PayAgent getWechatAgent() {
		if (wechatAgent == null) {
			wechatAgent = new WechatpayAgent();
			wechatAgent.init();
		}
		return wechatAgent;
	}

	public static PayAgent getBankAgent() {
		if (bankAgent == null) {
			bankAgent = new BankAgent();
			bankAgent.init();
		}
		return bankAgent;
	}

	public static PayAgent getIappayAgent() {
		if (iappayAgent == null) {
			iappayAgent = new IappayAgent();
			iappayAgent.init();
		}
		return iappayAgent;
	}
	
	public static void setOtherAgent(PayAgent agent) {
		if (agent == null) {
			return;	
		}
		otherAgent = agent;
	}

	public static PayAgent getOtherAgent() {
		return otherAgent;
	}

	public static PayAgent getWopayAgent() {
		if (wopayAgent == null) {
			wopayAgent = new WopayAgent();
			wopayAgent.init();
		}
		return wopayAgent;
	}

	public static Map<String, Boolean> getPayPermissionMap(Activity context) {
		return null;
	}
	
	/*
	 * 设置UID
	 * 设置所有PAY AGENT的UID
	 */
	public static void setUid(int uid) {
		/* SmsPayAgent 设置用户编号 */
		UID = uid;
		// These locals shadow the static fields; the SMS uid goes to SmspayAgent's sub agent, not
		// to the cached smsAgent.
		PayAgent smsAgent = SmspayAgent.getSubAgent();
		if(smsAgent != null){
			smsAgent.initWithUid(uid);
		}
		// getWopayAgent creates and initializes the wo agent if it is absent, so setting a uid
		// builds it even when WO_PAY is never requested.
		PayAgent wopayAgent = getWopayAgent();
		if(wopayAgent != null){
			wopayAgent.initWithUid(uid);
		}
	}

	/**
	 * The base versions of init, initWithUid, pay and onResumeAgent do nothing and are there for
	 * subclasses to override; the base pay returns an empty string.
	 */
	public void init() {

	}
	
	public void initWithUid(int uid) {
		
	}
	
	public String pay(int uid, int gid, int price, int type, String goodsName, String goodsDesc, int maxCount, int maxPrice) {

		return "";
	}
	
	/*
	 * 恢复操作，一般在Activity的onResume中调用
	 */
	public void onResumeAgent(Activity activity){
		
	}

	/*
	 * 是短信支付
	 */
	public static boolean enableSMSPay() {
		// Returns true once a carrier-matching flag equals "true": CMGAME or MM for
		// OPERATOR_YIDONG, UNIPAY for OPERATOR_LIANTONG, EGAME or TIANYI for OPERATOR_DIANXIN. Any
		// other operator yields false.
		int operator = Util.getOperator(context);
		
		if(operator == OperatorConfig.OPERATOR_YIDONG) {
			/* 移动 */
			if(Util.getSDKConfigForKey(context, "CMGAME").equals("true")) {
				return true;
			}
			if(Util.getSDKConfigForKey(context, "MM").equals("true")) {
				return true;
			}
		} else if(operator == OperatorConfig.OPERATOR_LIANTONG) {
			/* 联通 */
			if(Util.getSDKConfigForKey(context, "UNIPAY").equals("true")) {
				return true;
			}
		} else if(operator == OperatorConfig.OPERATOR_DIANXIN) {
			/* 电信 */
			if(Util.getSDKConfigForKey(context, "EGAME").equals("true")) {
				return true;
			}
			if(Util.getSDKConfigForKey(context, "TIANYI").equals("true")) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * 是否支持短信支付
	 */
    public static boolean isSupportSmsPay() {
    	if(SmspayAgent.getSubAgent() != null) {
    		return true;
    	}
    	return false;
    }
	
	/*
	 生成付款流水号
	 */
	protected String newOutTradeNO11(int uid, int gid, int payType) {

		// gid is padded to three digits; its last two digits lead, then uid padded to eight
		// digits, then gid's first digit. Example: gid 123 and uid 4567 give "23000045671", which
		// is eleven characters for gid 0 to 999.
		return String.format("%02d%08d%d", Integer.parseInt(String.format("%03d", gid).substring(1, String.format("%03d", gid).length())), uid,
				Integer.parseInt(String.format("%03d", gid).substring(0, 1)));
	}
	protected String newOutTradeNO16(int uid, int gid, int payType, int maxCount) {
		
		// A zero uid falls back to ChannelID.
		if(uid == 0) {
			uid = ChannelID;
		}
		
		// 取后两位，为负数时改用随机数
		if(payType % 100 >= 0) {
			payType = payType % 100;
		} else {
			payType = new Random().nextInt(100);
		}
		
		// Format is 9, maxCount, 2-digit type, 9-digit uid, 3-digit gid. Example: maxCount 3,
		// payType 256, uid 1234, gid 5 gives "9356000001234005", which is 16 digits when maxCount
		// is one digit.
		return String.format("%d%d%02d%09d%03d", 9, maxCount, payType, uid, gid);
	}
	protected String newOutTradeNO(int uid, int gid, int payType) {
		// A non-empty Lua order ID takes precedence and applies to every later order until it is
		// replaced. Otherwise time 1000, ChannelID 7, uid 1234, gid 5 and payType 4 give
		// "1000_007_000001234_005_4".
		String luaOrderId = getLuaOrderId();
		if (luaOrderId == null || "".equals(luaOrderId)) {
			return String.format("%s_%03d_%09d_%03d_%d", System.currentTimeMillis() / 1000, ChannelID, uid, gid, payType);
		} else {
			return luaOrderId;
		}
	}

	public static int getRefPayCode() {
		return refPayCode;
	}

	public static void setRefPayCode(int refPayCode) {
		PayAgent.refPayCode = refPayCode;
	}
	
	public static void setLuaOrderId(String luaOrderId) {
		PayAgent.luaOrderId = luaOrderId;
	}

	public static String getLuaOrderId() {
		return PayAgent.luaOrderId;
	}
	
	/**
	 * Builds an EventPay with the arguments in the same order and posts it on the default
	 * EventBus, the same path onResume uses for the WeChat cancel case.
	 */
	public void didPay(int result, String tips, int uid, int gid, int price, int payType,
			String outTradeNO, String goodsName, String goodsDesc, String payResult, int give) {
		EventPay eventPay = new EventPay();
		eventPay.setInfo(result, tips, uid, gid, price, payType, outTradeNO,
				goodsName, goodsDesc, payResult, give);
		EventBus.getDefault().post(eventPay);
	}
	
	public void webViewShow(String url, String html) {
		EventWeb eventWeb = new EventWeb();
		eventWeb.setInfo(url, html);
		EventBus.getDefault().post(eventWeb);
	}
	
	/**
	 * Posts the same EventWeb type as webViewShow, with payId in the slot where webViewShow passes
	 * html.
	 */
	public void webViewUpdateURL(String url, String payId) {
		EventWeb eventWeb = new EventWeb();
		eventWeb.setInfo(url, payId);
		EventBus.getDefault().post(eventWeb);
	}

}

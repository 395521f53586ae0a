/*
 * Chooses one SMS billing provider for the device's mobile operator, routes payments through it
 * and enforces per-device spending limits. initPay runs initSmspayType, which builds a candidate
 * list from the operator and SDK config flags and picks the lowest-level enabled entry. It then
 * creates the matching subclass, stores it in the static subAgent and calls that object's init.
 * pay asks the sub-agent for checkUserLimit and either reports a failure or hands the order to the
 * sub-agent's smsPay; on success, didPay records the time and adds the amount. Spending totals and
 * pay times live in a SharedPreferences file named by Util.getUUID(context), and static matchers
 * decide whether a comma list of channels or provinces, or a JSON map of both, covers the current
 * value.
 */
package com.telmenia.pay.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.telmenia.config.OperatorConfig;
import com.telmenia.config.UMConfig;
import com.telmenia.pay.PayAgent;
import com.telmenia.pay.sms.cmgame.CmgameAgent;
import com.telmenia.pay.sms.egame.EgameAgent;
import com.telmenia.pay.sms.mm.MmAgent;
import com.telmenia.pay.sms.tianyi.TianyiAgent;
import com.telmenia.pay.sms.unipay.UnipayAgent;
import com.telmenia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmspayAgent extends PayAgent
{
	/**
	 * Provider codes; smspayTypeList groups them by operator through the tens digit: 1x under
	 * OPERATOR_YIDONG, 2x under OPERATOR_DIANXIN, 3x under OPERATOR_LIANTONG. Code 0 means no
	 * provider.
	 */
	private static final int SMS_PAY_MM = 10;
	private static final int SMS_PAY_CMGAME = 11;
	private static final int SMS_PAY_EGAME = 21;
	private static final int SMS_PAY_TIANYI = 22;
	private static final int SMS_PAY_UNIPAY = 31;
	
	/**
	 * Lazily built tables that map a provider code to the short names used when building config
	 * keys; getDisableKey and getOperatorKey turn a code missing from them into an empty string.
	 */
	private static Map<Integer, String> disableKeyMap = null;
	private static Map<Integer, String> operatorKeyMap = null;
	private static Map<Integer, String> getDisableKeyMap()
	{
		if (disableKeyMap == null)
		{
			disableKeyMap = new HashMap<Integer, String>();
			disableKeyMap.put(SMS_PAY_MM, "mm");
			disableKeyMap.put(SMS_PAY_CMGAME, "jd");
			disableKeyMap.put(SMS_PAY_EGAME, "igame");
			disableKeyMap.put(SMS_PAY_TIANYI, "ct");
			disableKeyMap.put(SMS_PAY_UNIPAY, "wo");
		}
		return disableKeyMap;
	}
	private static Map<Integer, String> getOperatorKeyMap()
	{
		if (operatorKeyMap == null)
		{
			operatorKeyMap = new HashMap<Integer, String>();
			operatorKeyMap.put(SMS_PAY_MM, "mm");
			operatorKeyMap.put(SMS_PAY_CMGAME, OperatorConfig.OPERATOR_YIDONG_STR);
			operatorKeyMap.put(SMS_PAY_EGAME, OperatorConfig.OPERATOR_DIANXIN_STR);
			operatorKeyMap.put(SMS_PAY_TIANYI, OperatorConfig.OPERATOR_DIANXIN_STR);
			operatorKeyMap.put(SMS_PAY_UNIPAY, OperatorConfig.OPERATOR_LIANTONG_STR);
		}
		return operatorKeyMap;
	}
	
	/**
	 * Provider code chosen by initSmspayType; it stays 0 when no candidate is left, and
	 * initSmspayAgent then stores a null sub-agent.
	 */
	private static int smspayType = 0;
	public static int getSmspayType()
	{
		return smspayType;
	}
	public static void setSmspayType(int smspayType)
	{
		SmspayAgent.smspayType = smspayType;
	}
	
	/**
	 * The concrete provider agent. pay runs the limit check and smsPay on this object, while the
	 * object pay was called on only reports failures.
	 */
	private static SmspayAgent subAgent = null;
	public static SmspayAgent getSubAgent()
	{
		return subAgent;
	}
	public static void setSubAgent(SmspayAgent subAgent)
	{
		SmspayAgent.subAgent = subAgent;
	}
	
	/**
	 * Must run before pay; without it subAgent stays null and pay returns an empty trade number
	 * without reporting anything. When no provider fits, init is never called, so the limit
	 * preferences are not refreshed.
	 */
	public static void initPay()
	{
		initSmspayAgent();
		
		SmspayAgent subAgent = getSubAgent();
		if (subAgent != null)
		{
			subAgent.init();
		}
		else
		{
			GoodsIDList = "0";
		}
	}
	
	/**
	 * Called on the sub-agent by initPay. Refreshing the stored totals here is what resets the day
	 * and month sums, because sumPay only adds to them. initUmengLimitInfo runs after the refresh
	 * and before any pay; the base version does nothing.
	 */
	public void init()
	{
		// 必须首先调用
		super.init();

		// 更新用户上次充值情况信息
		refreshPayLimitPreferences();
		
		// 获取友盟充值信息
		initUmengLimitInfo();
		
		// 充值方式
		setPayType(SMS_PAY);
	}
	
	/**
	 * Only the sub-agent runs the limit check and the real payment. A limit failure reports
	 * PAY_STATUS_FAIL with pay type SMS_PAY and a freshly generated trade number, and it never
	 * calls smsPay.
	 */
	public String pay(int uid,int gid,int price,int type,
			String goodsName,String goodsDesc,int maxCount,int maxPrice)
	{
		Log.i("SmspayAgent", "pay");
		String outTradeNo = "";
		// Without a sub-agent nothing is checked or reported, and the empty trade number is
		// returned.
		SmspayAgent subAgent = getSubAgent();
		if (subAgent != null)
		{
			// checkUserLimit runs on the sub-agent, so that object's limit fields apply.
			// LIMIT_CODE_NORMAL and any unlisted code fall to default and reach smsPay. Because
			// the failure code is not PAY_STATUS_OK, didPay stores no time or total for a refused
			// payment.
			switch (subAgent.checkUserLimit()) {
			case LIMIT_CODE_ERROR_FREQUENTLY:
				outTradeNo = newOutTradeNO(uid, gid, maxPrice);
				didPay(PAY_STATUS_FAIL,"您的充值过于频繁。请稍后重试",
						uid, gid, price, SMS_PAY, outTradeNo,
						goodsName, goodsDesc, pay_result, maxPrice);
				break;
			case LIMIT_CODE_ERROR_DAY:
				outTradeNo = newOutTradeNO(uid, gid, maxPrice);
				didPay(PAY_STATUS_FAIL,"您今日的话费累计消费的金额，已超过日限额，充值无法完成",
						uid, gid, price, SMS_PAY, outTradeNo,
						goodsName, goodsDesc, pay_result, maxPrice);
				break;
			case LIMIT_CODE_ERROR_MONTH:
				outTradeNo = newOutTradeNO(uid, gid, maxPrice);
				didPay(PAY_STATUS_FAIL,"您本月的话费累计消费的金额，已超过月限额，充值无法完成",
						uid, gid, price, SMS_PAY, outTradeNo,
						goodsName, goodsDesc, pay_result, maxPrice);
				break;
			default:
				outTradeNo = subAgent.smsPay(uid,gid,price,type,goodsName,goodsDesc,maxCount,maxPrice);
				break;
			}
		}
		return outTradeNo;
	}
	/**
	 * The base version only logs and returns an empty trade number; pay calls this method on the
	 * sub-agent object with the arguments it received.
	 */
	public String smsPay(int uid,int gid,int price,int type,
			String goodsName,String goodsDesc,int maxCount,int maxPrice)
	{
		Log.i("SmspayAgent", "ssmPay");
		return "";
	}

	/**
	 * Only a PAY_STATUS_OK result touches storage: the pay time is recorded and the price is added
	 * to the day and month totals before the call passes on to the parent's didPay. Other codes go
	 * straight through.
	 */
	public void didPay(int code, String msg, int uid, int gid,
			int price, int payType, String outTradeNO, String goodsName,
			String goodsDesc, String payResult, int give)
	{
		if ( code == PAY_STATUS_OK)
		{
			// 更新存储信息
			recordLastPayTime();
			sumPay(price);

		}
		super.didPay(code, msg, uid, gid, price, payType, outTradeNO,
				goodsName, goodsDesc, payResult, give);
	}

	/**
	 * Codes with no matching class, including 0, leave subAgent null. Each call replaces the
	 * previous sub-agent with a new instance.
	 */
	public static void initSmspayAgent()
	{
		initSmspayType();
		SmspayAgent subAgent = null;
		switch (getSmspayType())
		{
			case SMS_PAY_MM:
			{
				subAgent = new MmAgent();
				break;
			}
			case SMS_PAY_CMGAME:
			{
				subAgent = new CmgameAgent();
				break;
			}
			case SMS_PAY_EGAME:
			{
				subAgent = new EgameAgent();
				break;
			}
			case SMS_PAY_TIANYI:
			{
				subAgent = new TianyiAgent();
				break;
			}
			case SMS_PAY_UNIPAY:
			{
				subAgent = new UnipayAgent();
				break;
			}
			default:
			{
				subAgent = null;
				break;
			}
		}
		setSubAgent(subAgent);
	}
	
	// ##################################################################################
	// # 计费方式类型
	// ##################################################################################
	public static void initSmspayType()
	{
		// Example: a mobile operator with both CMGAME and MM enabled gives the list [11, 10]. If
		// neither is disabled and both have the same level, getBestType keeps 11, the first entry.
		setSmspayType(getBestType(smspayTypeList()));
	}
	/**
	 * Candidates depend on the operator reported by Util.getOperator, and a flag counts only when
	 * its config value is exactly "true". The order in which types are added sets the tie-break in
	 * getBestType. Any other operator gives an empty list, which leads to code 0.
	 */
	public static List<Integer> smspayTypeList()
	{
	    List<Integer> list = new ArrayList<Integer>();
	    int op = Util.getOperator(context);
	    if (op == OperatorConfig.OPERATOR_YIDONG)
	    {
	    	if (Util.getSDKConfigForKey(context, "CMGAME").equals("true"))
	    	{
	    	    list.add(SMS_PAY_CMGAME);
	    	}
	    	if (Util.getSDKConfigForKey(context, "MM").equals("true"))
	    	{
	    	    list.add(SMS_PAY_MM);
	    	}
	    }
	    else if (op == OperatorConfig.OPERATOR_DIANXIN)
	    {
	    	if (Util.getSDKConfigForKey(context, "EGAME").equals("true"))
	    	{
	    	    list.add(SMS_PAY_EGAME);
	    	}
	    	if (Util.getSDKConfigForKey(context, "TIANYI").equals("true"))
	    	{
	    	    list.add(SMS_PAY_TIANYI);
	    	}
	    }
	    else if (op == OperatorConfig.OPERATOR_LIANTONG)
	    {
	    	if (Util.getSDKConfigForKey(context, "UNIPAY").equals("true"))
	    	{
	    	    list.add(SMS_PAY_UNIPAY);
	    	}
	    }
	    return list;
	}
	/**
	 * Keeps the enabled type with the smallest level, and the strict less-than lets the earliest
	 * entry win a tie. A null or empty list, or one in which every type is disabled, returns 0.
	 */
	public static int getBestType(List<Integer> list)
	{
	    int smsType=0;
	    int level=-1;
	    if(list != null)
	    {
	       for (Integer type : list)
		   { 
	    	   if( !getPayTypeDisable(type))
	    	   {
	    		   int typeLevel = getPayTypeLevel(type);
	    		   if ((level == -1) || (typeLevel < level)) 
		    	   { 
		    		   smsType = type; 
		    		   level = typeLevel; 
		    	   }
	    	   } 
		  }
	    }
	    return smsType;
	}

	// ##################################################################################
	// # 计费方式开关配置、优先级、默认支付方式
	// ##################################################################################

	public static boolean getPayTypeDisable(int type)
	{
	    return isShutdown(type);
	}

	/**
	 * getBestType prefers lower values.
	 */
	public static int getPayTypeLevel(int type)
	{
	    return smsLevel(type);
	}
	
	/**
	 * Returns "" rather than null for an unknown code, so callers can concatenate the result into
	 * config key names without a null check.
	 */
	public static String getDisableKey(int type)
	{
		Map<Integer, String> disableKeyMap = getDisableKeyMap();
		String disableKey = null;
		if (disableKeyMap != null)
		{
			disableKey = disableKeyMap.get(type);
		}
		if (disableKey == null)
		{
			disableKey = "";
		}
		return disableKey;
	}
	
	public static String getOperatorKey(int type)
	{
		Map<Integer, String> operatorKeyMap = getOperatorKeyMap();
		String operatorKey = null;
		if (operatorKeyMap != null)
		{
			operatorKey = operatorKeyMap.get(type);
		}
		if (operatorKey == null)
		{
			operatorKey = "";
		}
		return operatorKey;
	}
	
	// 根据省份值闭关
	public static boolean isProvinceShutdown(int type)
	{
		// The key joins the operator key, "shutdown", the disable key and "p" with underscores;
		// for example, type 10 gives "mm_shutdown_mm_p". A missing or empty value means open, and
		// "true" or "false" decides directly. Any other value is a comma list, and the type is
		// shut down when locate contains any entry as a substring. Unlike in stringHasProvince,
		// "0" and "-1" have no special meaning here.
		String configKey = getOperatorKey(type) + "_" + "shutdown" + "_" + getDisableKey(type) + "_" + "p";
		String shutdown = Util.getConfigStringForKey(context, configKey, "");
		
		if (shutdown != null && !shutdown.equals(""))
		{
			if (shutdown.equals("true"))
			{
				return true;
			}
			else if (shutdown.equals("false"))
			{
				return false;
			}
			else
			{
				String[] provinces = shutdown.split(",");
				// With no known location, a province list never shuts the type down.
				if (locate != null)
				{
					for (String provinceString : provinces)
					{
						if (provinceString != null && locate.contains(provinceString))
						{
							return true;
						}
					}
				}
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	// 根据渠道值闭关
	public static boolean isChannelShutdown(int type)
	{
		String configKey = getOperatorKey(type) + "_" + "shutdown" + "_" + getDisableKey(type) + "_" + "c";
		
		return false;
	}
	
	public static boolean isShutdown(int type)
	{
		String configKey = getDisableKey(type) + "_" + "shutdown";
	    return false;
	}
	
	public static int getDefaultPayType()
	{
	    int type = getSmspayType();
	    if ( type > 0 )
	    {
	    	String configKey = getDisableKey(type) + "_" + "defaultPay";
	    }
	    return 0;
	}
	/**
	 * Writes a table of sample inputs and results for stringHasChannel, stringHasProvince and
	 * jsonIsOpenWithChannelAndProvince to the log under the SHUTDOWN tag and changes no state.
	 * Each header line names the columns of the rows that follow it.
	 */
	public static void testShutdown()
	{
		Log.i("SHUTDOWN","渠道列表;当前渠道;当前渠道是否包含在渠道列表");
		Log.i("SHUTDOWN","1,2,3;2;" + stringHasChannel("1,2,3","2"));
		Log.i("SHUTDOWN","1,2,3;100;" + stringHasChannel("1,2,3","100"));
		Log.i("SHUTDOWN","0;2;" + stringHasChannel("0","2"));
		Log.i("SHUTDOWN","0;100;" + stringHasChannel("0","100"));
		Log.i("SHUTDOWN","0,1,2,3;2;" + stringHasChannel("0,1,2,3","2"));
		Log.i("SHUTDOWN","0,1,2,3;100;" + stringHasChannel("0,1,2,3","100"));
		Log.i("SHUTDOWN","-1;2;" + stringHasChannel("-1","2"));
		Log.i("SHUTDOWN","-1;100;" + stringHasChannel("-1","100"));
		Log.i("SHUTDOWN","-1,1,2,3;2;" + stringHasChannel("-1,1,2,3","2"));
		Log.i("SHUTDOWN","-1,1,2,3;100;" + stringHasChannel("-1,1,2,3","100"));
		Log.i("SHUTDOWN","省份列表;当前省份;当前省份是否包含在省份列表");
		Log.i("SHUTDOWN","广东,北京,上海,河北;广东;" + stringHasProvince("广东,北京,上海,河北", "广东"));
		Log.i("SHUTDOWN","广东,北京,上海,河北;广东省;" + stringHasProvince("广东,北京,上海,河北", "广东省"));
		Log.i("SHUTDOWN","广东,北京,上海,河北;山东省;" + stringHasProvince("广东,北京,上海,河北", "山东省"));
		Log.i("SHUTDOWN","0;广东;" + stringHasProvince("0", "广东"));
		Log.i("SHUTDOWN","0;广东省;" + stringHasProvince("0", "广东省"));
		Log.i("SHUTDOWN","0;山东省;" + stringHasProvince("0", "山东省"));
		Log.i("SHUTDOWN","0,广东,北京,上海,河北;广东;" + stringHasProvince("0,广东,北京,上海,河北", "广东"));
		Log.i("SHUTDOWN","0,广东,北京,上海,河北;广东省;" + stringHasProvince("0,广东,北京,上海,河北", "广东省"));
		Log.i("SHUTDOWN","0,广东,北京,上海,河北;山东省;" + stringHasProvince("0,广东,北京,上海,河北", "山东省"));
		Log.i("SHUTDOWN","-1;广东;" + stringHasProvince("-1", "广东"));
		Log.i("SHUTDOWN","-1;广东省;" + stringHasProvince("-1", "广东省"));
		Log.i("SHUTDOWN","-1;山东省;" + stringHasProvince("-1", "山东省"));
		Log.i("SHUTDOWN","-1,广东,北京,上海,河北;广东;" + stringHasProvince("-1,广东,北京,上海,河北", "广东"));
		Log.i("SHUTDOWN","-1,广东,北京,上海,河北;广东省;" + stringHasProvince("-1,广东,北京,上海,河北", "广东省"));
		Log.i("SHUTDOWN","-1,广东,北京,上海,河北;山东省;" + stringHasProvince("-1,广东,北京,上海,河北", "山东省"));
		Log.i("SHUTDOWN","关停json;当前渠道;当前省份;是否关停");
		Log.i("SHUTDOWN","{\"1,2,3\":\"广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"广东,北京,上海,河北\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"广东,北京,上海,河北\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"0\":\"广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"0\":\"广东,北京,上海,河北\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"广东,北京,上海,河北\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"广东,北京,上海,河北\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"广东,北京,上海,河北\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"0\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"0\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"0\":\"0\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"0\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"0\":\"0\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"0\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"0\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"0\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"0\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"0\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"-1,广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"-1,广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"-1,广东,北京,上海,河北\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"-1,广东,北京,上海,河北\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"0\":\"-1,广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"-1,广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"0\":\"-1,广东,北京,上海,河北\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"-1,广东,北京,上海,河北\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"};2;广东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"}", "2", "广东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"};100;广东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"}", "100", "广东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"广东,北京,上海,河北\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"广东,北京,上海,河北\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"0\":\"广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"0\":\"广东,北京,上海,河北\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"广东,北京,上海,河北\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"广东,北京,上海,河北\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"广东,北京,上海,河北\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"0\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"0\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"0\":\"0\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"0\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"0\":\"0\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"0\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"0\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"0\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"0\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"0\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"-1,广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"-1,广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"1,2,3\":\"-1,广东,北京,上海,河北\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"1,2,3\":\"-1,广东,北京,上海,河北\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"0\":\"-1,广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"-1,广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"0\":\"-1,广东,北京,上海,河北\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"0\":\"-1,广东,北京,上海,河北\"}", "100", "山东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"};2;山东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"}", "2", "山东"));
		Log.i("SHUTDOWN","{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"};100;山东;" + jsonIsOpenWithChannelAndProvince("{\"-1,1,2,3\":\"-1,广东,北京,上海,河北\"}", "100", "山东"));
	}

	// ##################################################################################
	// # 根据json数据判断当前渠道和省份是否闭关
	// ##################################################################################
	public static boolean jsonIsOpenWithChannelAndProvince(String json,String channel,String province)
	{
		// Each key is a channel list and its value a province list. The result is true as soon as
		// one key covers channel and its value covers province, so the key order JSONObject
		// happens to give cannot change the answer. Null, empty or malformed JSON, and a
		// JSONException from getString, give false. Example: {"1,2,3":"A,B"} with channel "2" and
		// province "A" gives true; with channel "100" it gives false.
		if (json != null && json.length() > 0)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(json);
				Iterator<String> iterator = jsonObject.keys();
				// 遍历json对象,根据key和value
				while (iterator.hasNext())
				{
					String key = iterator.next();
					if (stringHasChannel(key, channel))
					{
						String value = jsonObject.getString(key);
						if (stringHasProvince(value, province))
						{
							return true;
						}
					}
				}
			}
			catch (JSONException e)
			{
			}
		}
		return false;
	}

	// ##################################################################################
	// # 渠道列表是否包含当前渠道
	// ##################################################################################
	public static boolean stringHasChannel(String channels,String channel)
	{
		// Null or empty input on either side never matches.
		if (channels == null || channels.length() == 0)
		{
			return false;
		}
		
		if (channel == null || channel.length() == 0)
		{
			return false;
		}
		
		// Only the exact string "0" is a wildcard that matches every channel. In "0,1,2,3" the "0"
		// is an ordinary entry, so channel "100" does not match.
		if ("0".equals(channels))
		{
			return true;
		}
		
		String[] list = channels.split(",");
		int size;
		if ((size = list.length) > 0)
		{
			boolean defaultValue = false;
			boolean reverse = false;
			int firstIndex = 0;
			// A leading "-1" turns the list into an exclusion list: the remaining entries are
			// excluded and any other channel matches. For example, "-1,1,2,3" gives false for "2"
			// and true for "100". A lone "-1" has nothing after it and keeps defaultValue false,
			// so it matches no channel.
			if ("-1".equals(list[0]))
			{
				if (list.length != 1)
				{
					reverse = true;
					defaultValue = true;
					firstIndex = 1;
				}
				else
				{
					reverse = true;
					defaultValue = false;
					firstIndex = 1;
				}
			}
			
			
			for (int i = firstIndex; i < size; i ++)
			{
				// Channels are compared by exact string equality, so "02" does not match "2".
				if (channel.equals(list[i]))
				{
					if (reverse)
					{
						return false;
					}
					else
					{
						return true;
					}
				}
			}
			
			return defaultValue;
		}
		return false;
	}

	// ##################################################################################
	// # 判断省份是否在列表中
	// ##################################################################################
	public static boolean stringHasProvince(String provinces,String province)
	{
		// Follows the same rules as stringHasChannel: null or empty input never matches, the exact
		// string "0" matches everything, and a leading "-1" makes the remaining entries
		// exclusions.
		if (provinces == null || provinces.length() == 0)
		{
			return false;
		}
		
		if (province == null || province.length() == 0)
		{
			return false;
		}
		
		if ("0".equals(provinces))
		{
			return true;
		}
		
		String[] list = provinces.split(",");
		int size;
		if ((size = list.length) > 0)
		{
			boolean defaultValue = false;
			boolean reverse = false;
			int firstIndex = 0;
			if ("-1".equals(list[0]))
			{
				if (list.length != 1)
				{
					reverse = true;
					defaultValue = true;
					firstIndex = 1;
				}
				else
				{
					reverse = true;
					defaultValue = false;
					firstIndex = 1;
				}
			}
			
			
			for (int i = firstIndex; i < size; i ++)
			{
				// Unlike the channel match, an entry matches when it is a substring of province,
				// so a province name with an extra suffix still matches its bare entry. Under
				// "-1", the same substring match excludes it.
				if (province.contains(list[i]))
				{
					if (reverse)
					{
						return false;
					}
					else
					{
						return true;
					}
				}
			}
			
			return defaultValue;
		}
		return false;
	}
	
	
	public static int smsLevel(int type)
	{
		String configKey = getOperatorKey(type) + "_" + "sms" + "_" + "level";
		
		return 0;
	}
	
	
	
	// ##################################################################################
	// # 友盟云登记设置
	// ##################################################################################
	protected String firstPayTimeKey = "first_pay_time";
	/**
	 * Keys into the preferences file named by Util.getUUID(context). They hold the first and last
	 * successful pay times in milliseconds, the day and month strings the totals belong to, and
	 * the running totals.
	 */
	protected String lastPayTimeKey = "last_pay_time";
	protected String lastPayDayKey = "last_pay_day";
	protected String lastPayMonthKey = "last_pay_time_month";
	protected String userDayPayKey = "user_day_pay";
	protected String userMonthPayKey = "user_month_pay";
	
	/**
	 * Limits are in units of price / 100, as summed by sumPay. A cap is reached when the stored
	 * total is at least its value, and a dayLimit of -1 turns off both cap checks. payTimeInterval
	 * is in milliseconds; the default of 0 can never trigger the frequency check, and a negative
	 * value skips it.
	 */
	protected int dayLimit = 100;
	protected int monthLimit = 1000;
	protected int payTimeInterval = 0;
	
	protected String umengDayLimitKey = UMConfig.CMGAME_DAY_LIMIT;
	protected String umengMonthLimitKey = UMConfig.CMGAME_MONTH_LIMIT;
	protected String umengPayIntervalKey = UMConfig.CMGAME_INTERVAL;

	public void initUmengLimitInfo()
	{
	}
	
	/*
	 * 错误码
	 */
	private static final int LIMIT_CODE_NORMAL = 200;
	/**
	 * Results of checkUserLimit; pay turns the three error codes into a PAY_STATUS_FAIL report.
	 */
	private static final int LIMIT_CODE_ERROR_FREQUENTLY = 201;
	private static final int LIMIT_CODE_ERROR_DAY = 202;
	private static final int LIMIT_CODE_ERROR_MONTH = 203;
	
	/**
	 * Reads only stored values, never the price about to be paid, so a payment that pushes a total
	 * past its cap still passes and only the next one is refused. The checks run in order:
	 * frequency, then month, then day, so a user over both caps gets the month code.
	 */
	public int checkUserLimit()
	{
		String preferencesName = Util.getUUID(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (sharedPreferences == null)
		{
			return LIMIT_CODE_NORMAL;
		}
		
		// No recorded first payment means nothing has been paid on this device under these keys,
		// so every limit is skipped.
		long firstPayTime = sharedPreferences.getLong(firstPayTimeKey, 0);
		if (firstPayTime == 0)
		{
			return LIMIT_CODE_NORMAL;
		}

		// lastPayTime falls back to firstPayTime when only the first time was stored.
		long lastPayTime = sharedPreferences.getLong(lastPayTimeKey, firstPayTime);
		long currentTime = System.currentTimeMillis();

		if (payTimeInterval >= 0)
		{
			long temp;
			// Example: with payTimeInterval 60000 and the last payment 30000 ms ago, temp is 30000
			// and the call is refused. A clock set back gives a negative temp, which passes this
			// check.
			if ((temp = currentTime - lastPayTime) > 0 && temp <= payTimeInterval)
			{
				return LIMIT_CODE_ERROR_FREQUENTLY;
			}
		}

		if (dayLimit == -1)
		{
			return LIMIT_CODE_NORMAL;
		}

		int userMonthPay = sharedPreferences.getInt(userMonthPayKey, 0);
		if (userMonthPay >= monthLimit)
		{
			return LIMIT_CODE_ERROR_MONTH;
		}

		int userDayPay = sharedPreferences.getInt(userDayPayKey, 0);
		if (userDayPay >= dayLimit)
		{
			return LIMIT_CODE_ERROR_DAY;
		}

		return LIMIT_CODE_NORMAL;
	}

	/**
	 * Nothing is reset until a first successful payment exists. A changed month string clears both
	 * totals and stores the current month and day. Within the same month, a changed day string
	 * clears only the day total. The method commits only when something changed.
	 */
	public void refreshPayLimitPreferences()
	{
		String preferencesName = Util.getUUID(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (sharedPreferences == null)
		{
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null)
		{
			return;
		}

		long firstPayTime = sharedPreferences.getLong(firstPayTimeKey, 0);
		if (firstPayTime == 0)
		{
			return;
		}

		boolean isModify = false;

		String currentMonth = getCurrentMonthString();
		String currentDay = getCurrentDayString();

		String lastPayMonth = sharedPreferences.getString(lastPayMonthKey, "");

		if (!lastPayMonth.equals(currentMonth))
		{
			// 上月到本月，月数清空，日数清空
			editor.putInt(userMonthPayKey, 0);
			editor.putString(lastPayMonthKey, currentMonth);

			editor.putInt(userDayPayKey, 0);
			editor.putString(lastPayDayKey, currentDay);

			isModify = true;
		}
		else
		{
			// 当月，如果上日到当日，则日数清空
			String lastPayDay = sharedPreferences.getString(lastPayDayKey, "");
			if (!lastPayDay.equals(currentDay))
			{
				editor.putInt(userDayPayKey, 0);
				editor.putString(lastPayDayKey, currentDay);

				isModify = true;
			}
		}

		if (isModify)
		{
			editor.commit();
		}
	}

	public void sumPay(int price)
	{
		String preferencesName = Util.getUUID(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (sharedPreferences == null)
		{
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null)
		{
			return;
		}

		// Integer division drops the remainder: a price of 250 adds 2, and a price below 100 adds
		// nothing.
		int fee = price / 100;

		// The totals are only added to here. Resetting them relies on refreshPayLimitPreferences
		// running at init. A session that crosses midnight keeps adding to the previous day's
		// total until the next init.
		int userDayPay = sharedPreferences.getInt(userDayPayKey, 0) + fee;
		editor.putInt(userDayPayKey, userDayPay);

		int userMonthPay = sharedPreferences.getInt(userMonthPayKey, 0) + fee;
		editor.putInt(userMonthPayKey, userMonthPay);

		editor.commit();
	}

	/**
	 * firstPayTimeKey is written once, by the first successful payment, and from then on enables
	 * checkUserLimit and refreshPayLimitPreferences. lastPayTimeKey is overwritten on every
	 * success and feeds the frequency check.
	 */
	public void recordLastPayTime()
	{
		String preferencesName = Util.getUUID(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (sharedPreferences == null)
		{
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null)
		{
			return;
		}

		long currentTime = System.currentTimeMillis();

		long firstTime = sharedPreferences.getLong(firstPayTimeKey, 0);

		if (firstTime == 0)
		{
			editor.putLong(firstPayTimeKey, currentTime);
		}

		editor.putLong(lastPayTimeKey, currentTime);
		editor.commit();
	}

	/**
	 * Both period strings use the GMT+8 zone and are only compared for equality with stored
	 * strings in refreshPayLimitPreferences, so what matters is that they stay consistent between
	 * calls. The month is Time's zero-based field.
	 */
	public static String getCurrentDayString()
	{
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month;
		int day = time.monthDay;
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * Uses the same zone and month field as getCurrentDayString, so the month string is the day
	 * string without its day part.
	 */
	public static String getCurrentMonthString()
	{
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month;
		return String.format("%04d-%02d", year, month);
	}
}

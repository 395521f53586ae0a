/*
 * Carries one order's fields; PayAgent.onResume copies most of them into a WeChat cancellation
 * event.
 */
package com.telmenia.pay;

public class OrderBean {
	public int uid;
	public int gid;
	public int price;
	public int payType;
	public String outTradeNO;
	public String goodsName;
	public String goodsDesc;
	public int type;
	public int give;
	public String result;
}

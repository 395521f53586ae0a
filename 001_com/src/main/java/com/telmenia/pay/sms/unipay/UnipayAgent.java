package com.telmenia.pay.sms.unipay;

import com.telmenia.pay.sms.SmspayAgent;

/**
 * 联通沃商店计费。Adds nothing to SmspayAgent: the limit checks run there and smsPay() returns "".
 */
public class UnipayAgent extends SmspayAgent {}

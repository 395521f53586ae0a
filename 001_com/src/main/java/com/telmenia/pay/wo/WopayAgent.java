package com.telmenia.pay.wo;

import com.telmenia.pay.PayAgent;

/**
 * 沃支付。Adds nothing to PayAgent, so pay() returns "" and init()/initWithUid() do nothing.
 */
public class WopayAgent extends PayAgent {}

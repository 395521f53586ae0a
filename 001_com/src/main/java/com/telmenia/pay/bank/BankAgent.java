package com.telmenia.pay.bank;

import com.telmenia.pay.PayAgent;

/**
 * 网银支付。Adds nothing to PayAgent, so pay() returns "" and init() does nothing.
 */
public class BankAgent extends PayAgent {}

package com.telmenia.pay.iapp;

import com.telmenia.pay.PayAgent;

/**
 * 爱贝支付 (the IAP_* routes). Adds nothing to PayAgent, so pay() returns "" and init() does nothing.
 */
public class IappayAgent extends PayAgent {}

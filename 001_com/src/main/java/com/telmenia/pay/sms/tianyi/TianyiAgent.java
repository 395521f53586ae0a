package com.telmenia.pay.sms.tianyi;

import com.telmenia.pay.sms.SmspayAgent;

/**
 * 天翼计费。Adds nothing to SmspayAgent: the limit checks run there and smsPay() returns "".
 */
public class TianyiAgent extends SmspayAgent {}

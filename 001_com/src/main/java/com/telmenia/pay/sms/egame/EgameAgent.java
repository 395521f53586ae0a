package com.telmenia.pay.sms.egame;

import com.telmenia.pay.sms.SmspayAgent;

/**
 * 爱游戏计费。Adds nothing to SmspayAgent: the limit checks run there and smsPay() returns "".
 */
public class EgameAgent extends SmspayAgent {}

/*
 * Alipay channel agent that overrides nothing, so its pay returns PayAgent's empty string.
 */
package com.telmenia.pay.alipay;

import com.telmenia.pay.PayAgent;

public class AlipayAgent extends PayAgent {}

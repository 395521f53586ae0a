package com.telmenia.pay.sms.mm;

import com.telmenia.pay.sms.SmspayAgent;

/**
 * MM计费。Adds nothing to SmspayAgent: the limit checks run there and smsPay() returns "".
 */
public class MmAgent extends SmspayAgent {}

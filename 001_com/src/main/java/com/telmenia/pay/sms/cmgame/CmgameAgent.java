package com.telmenia.pay.sms.cmgame;

import android.util.Log;

import com.telmenia.config.UMConfig;
import com.telmenia.pay.sms.SmspayAgent;
import com.telmenia.util.Util;

/**
 * 移动游戏基地计费。The limit checks run in SmspayAgent; this agent only loads its own limits.
 */
public class CmgameAgent extends SmspayAgent {
	private static final String TAG = "CmgameAgent";

	public CmgameAgent() {
		umengDayLimitKey = UMConfig.CMGAME_DAY_LIMIT;
		umengMonthLimitKey = UMConfig.CMGAME_MONTH_LIMIT;
		umengPayIntervalKey = UMConfig.CMGAME_INTERVAL;
	}

	/**
	 * Reads the day and month limits (in the units of sumPay: price / 100) and the interval
	 * between two payments (seconds) from config.xml. A missing or unreadable value keeps the
	 * default; a day limit of -1 switches the day and month checks off.
	 */
	@Override
	public void initUmengLimitInfo() {
		dayLimit = readInt(umengDayLimitKey, dayLimit);
		monthLimit = readInt(umengMonthLimitKey, monthLimit);
		// config.xml holds seconds while payTimeInterval holds milliseconds: the default is
		// divided by 1000 for reading and the result multiplied back, so 30 in config gives 30000.
		payTimeInterval = readInt(umengPayIntervalKey, payTimeInterval / 1000) * 1000;
		Log.i(TAG, "dayLimit=" + dayLimit + ", monthLimit=" + monthLimit + ", interval=" + payTimeInterval);
	}

	private int readInt(String key, int defValue) {
		String value = Util.getConfigStringForKey(context, key, String.valueOf(defValue));
		try {
			// trim accepts whitespace around the number in config.xml; anything else unparsable
			// keeps the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad value for " + key + ": " + value);
			return defValue;
		}
	}
}

package com.telmenia.pay.sms.mm;

import android.app.Activity;

/**
 * MM计费回调处理。This flavor has no MM SDK, so the activity PayAgent.initAgent hands over is not kept.
 */
public class IAPHandler {
	/**
	 * Does nothing; it exists so the call from PayAgent.initAgent still resolves.
	 */
	public static void setActivity(Activity context) {
	}
}

package com.telmenia.pay.sms.mm;

import android.app.Activity;

/**
 * MM计费回调处理。Keeps the activity PayAgent.initAgent hands over; a later call replaces it.
 */
public class IAPHandler {
	private static Activity activity = null;

	public static void setActivity(Activity context) {
		activity = context;
	}

	public static Activity getActivity() {
		return activity;
	}
}

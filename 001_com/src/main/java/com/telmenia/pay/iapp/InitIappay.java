package com.telmenia.pay.iapp;

import android.app.Activity;
import android.util.Log;

/**
 * 爱贝SDK初始化。Keeps the activity PayAgent.initAgent hands over; a later call replaces it.
 */
public class InitIappay {
	private static final String TAG = "InitIappay";

	private static Activity activity = null;

	public static void iappayInit(Activity context) {
		Log.i(TAG, "iappayInit");
		activity = context;
	}

	public static Activity getActivity() {
		return activity;
	}
}

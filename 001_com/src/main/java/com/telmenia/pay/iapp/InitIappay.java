package com.telmenia.pay.iapp;

import android.app.Activity;
import android.util.Log;

/**
 * 爱贝SDK初始化。This flavor has no 爱贝 SDK, so init only logs; the activity is not kept.
 */
public class InitIappay {
	private static final String TAG = "InitIappay";

	public static void iappayInit(Activity context) {
		// Keeps no state; each call only writes one log line.
		Log.i(TAG, "iappayInit");
	}
}

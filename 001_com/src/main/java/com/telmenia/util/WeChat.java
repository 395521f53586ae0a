/*
 * Keeps the Activity from init in a static field and passes it with a fixed package name to
 * Util.isAppExsit. The three share methods return false without doing anything.
 */
package com.telmenia.util;

import android.app.Activity;

public class WeChat {
	public static void init(Activity activity) {
		context = activity;
	}

	public static boolean hasWeChat() {
		return Util.isAppExsit(context, "com.tencent.mm");
	}

	public static boolean shareText2WX(String content, int scene) {
		return false;
	}

	public static boolean shareImage2WX(String savePath, int scene) {
		return false;
	}

	public static boolean shareWeb2WX(String titleStr, String urlStr, String content, String pathStr, int scene) {
		return false;
	}

	private static Activity context;
}

/*
 * Keeps the Activity passed to init in a static field; the two share methods and onActivityResult
 * have empty bodies.
 */
package com.telmenia.util;

import android.app.Activity;
import android.content.Intent;

/**
 * QQ 分享功能
 */

public class QQ {
    private static Activity context;

    public static void init(Activity ctx) {
        context = ctx;
    }

    public static void share2Friends(String title, String summary, String url,
                                     String imageUrl) {
    }

    public static void share2QZone(String title, String summary, String url, String imageUrls) {
    }

    public static void onActivityResult(Activity ctx, int requestCode, int resultCode,
                                        Intent data) {
    }
}

/*
 * Converts dip values to screen pixels using the display density.
 */
package com.telmenia.util;

import android.content.Context;

public class NativeUtil {
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dip at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (int) (dip * scale + 0.5f);
    }
}

/*
 * Converts dp to pixels with the screen density, e.g. 10 dp at density 2.0 gives 20 px.
 */
package com.cyvenor.haicheng.tools;

import android.content.Context;

public class DDTools {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

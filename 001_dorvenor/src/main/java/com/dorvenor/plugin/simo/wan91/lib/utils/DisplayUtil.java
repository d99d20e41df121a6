/*
 * Converts dp to pixels by the screen density, so 10dp at density 3.0 gives 30.0.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.content.Context;

public class DisplayUtil {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

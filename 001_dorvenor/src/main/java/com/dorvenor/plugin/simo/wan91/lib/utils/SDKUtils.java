/*
 * Reports whether the given context's current resource configuration says portrait; any other
 * orientation value gives false.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class SDKUtils {
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}

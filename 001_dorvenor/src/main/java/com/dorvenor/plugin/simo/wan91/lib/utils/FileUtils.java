package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.os.Environment;

public class FileUtils {
    /** The shared storage root where downloads are kept. */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

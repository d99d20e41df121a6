/*
 * Checks grants with checkSelfPermission and asks for them with Activity.requestPermissions, using
 * request code 1 for the full set and 2 for storage alone, so the result callback can tell the two
 * requests apart. Both calls are API 23 methods.
 */
package com.dorvenor.plugin.simo.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks and asks for the runtime permissions the SDK uses: the phone state for the device id,
 * and external storage for the SDK update download.
 */
public class PermissionsManager {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasPermissions(Context context) {
        return granted(context, PERMISSIONS);
    }

    public static void requestPermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult with request code 1.
        activity.requestPermissions(PERMISSIONS, 1);
    }

    public static boolean hasPermissionsSTORAGE(Context context) {
        return granted(context, STORAGE);
    }

    public static void requestWriteExternalStoragePer(Activity activity) {
        // The answer arrives with request code 2.
        activity.requestPermissions(STORAGE, 2);
    }

    /**
     * True only when every permission is granted; one refusal returns false at once, and an empty
     * array gives true.
     */
    private static boolean granted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

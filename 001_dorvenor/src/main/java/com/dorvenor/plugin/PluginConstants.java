/*
 * Plugin SDK version, stored as a numeric code and a display name.
 */
package com.dorvenor.plugin;

public class PluginConstants {
    /**
     * Code 110 matches name "1.1.0", so update both together.
     */
    public static int SDK_VERSION_CODE = 110;
    public static String SDK_VERSION_NAME = "1.1.0";
}

/*
 * Loads the properties file from the Activity's assets into the static appId and agentId, then
 * reports through the listener. It calls onFail with the missing-file message if the file cannot
 * be read, and onSuccess otherwise.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.app.Activity;

import com.dorvenor.plugin.simo.wan91.lib.listener.OnInitListener;

import java.io.InputStream;
import java.util.Properties;

/** The game's SDK settings, read from the game's assets/jy_game_config.properties. */
public class JYGameConfig {
    public static final String CONFIG_FILE = "jy_game_config.properties";

    public static String appId;

    public static String agentId;

    public static void initGameConfig(Activity activity, OnInitListener listener) {
        Properties config = new Properties();
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (Exception e) {
            listener.onFail("缺少" + CONFIG_FILE);
            return;
        }
        // A missing key leaves its field null, and success is still reported.
        appId = config.getProperty("appId");
        agentId = config.getProperty("agentId");
        listener.onSuccess();
    }
}

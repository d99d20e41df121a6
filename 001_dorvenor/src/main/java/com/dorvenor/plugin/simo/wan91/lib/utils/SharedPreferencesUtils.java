/*
 * Stores the SDK's login, privacy, update and notice settings as typed values in one private
 * preferences file, reopened from the passed Context on each call. Every write goes through
 * apply(), so it is visible to later reads at once and reaches disk in the background. When a key
 * is absent, each reader returns a fixed default.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The SDK's own settings, in one private preferences file. */
public class SharedPreferencesUtils {
    private static final String FILE = "dorvenor_sdk";
    /**
     * The one shared instance; it holds no fields of its own, so callers need not share anything
     * but the Context they pass.
     */
    private static final SharedPreferencesUtils INSTANCE = new SharedPreferencesUtils();

    public static SharedPreferencesUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean getAutoLogin(Context context) {
        // Defaults to true, so auto login counts as on until something saves false.
        return prefs(context).getBoolean("auto_login", true);
    }

    public void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean("auto_login", autoLogin).apply();
    }

    public boolean getIsFirstInit(Context context) {
        // Stays false until setFirstInit runs; nothing in this class sets it back to false.
        return prefs(context).getBoolean("first_init", false);
    }

    public void setFirstInit(Context context) {
        prefs(context).edit().putBoolean("first_init", true).apply();
    }

    public boolean getIsLogout(Context context) {
        return prefs(context).getBoolean("logout", false);
    }

    public void setIsLogout(Context context, boolean logout) {
        prefs(context).edit().putBoolean("logout", logout).apply();
    }

    public boolean getIsRegisterBind(Context context, String account) {
        // The key carries the account, so "player10" is stored under "register_bind_player10";
        // each account keeps its own flag.
        return prefs(context).getBoolean("register_bind_" + account, false);
    }

    public void setIsRegisterBind(Context context, String account, boolean bind) {
        prefs(context).edit().putBoolean("register_bind_" + account, bind).apply();
    }

    public boolean getIsThreeLogin(Context context) {
        return prefs(context).getBoolean("three_login", false);
    }

    public int getLastLoginType(Context context) {
        // 0 means no login type has been saved yet.
        return prefs(context).getInt("last_login_type", 0);
    }

    public void setLastLoginType(Context context, int type) {
        prefs(context).edit().putInt("last_login_type", type).apply();
    }

    public int getLastUpdate(Context context) {
        // 0 until a version has been saved.
        return prefs(context).getInt("last_update", 0);
    }

    public void setLastUpdate(Context context, int version) {
        prefs(context).edit().putInt("last_update", version).apply();
    }

    public String getShowNoticeDate(Context context, String url) {
        // The key is built from the whole url, so each notice address has its own entry; an empty
        // string means nothing was saved for it.
        return prefs(context).getString("notice_" + url, "");
    }

    public void setShowNoticeDate(Context context, String url, String date) {
        prefs(context).edit().putString("notice_" + url, date).apply();
    }

    public boolean getPrivacyChecked(Context context) {
        return prefs(context).getBoolean("privacy_checked", false);
    }

    public void putPrivacyChecked(Context context, boolean checked) {
        prefs(context).edit().putBoolean("privacy_checked", checked).apply();
    }

    /** A per-install id, made on first use, standing for the device's advertising id. */
    public String getOAID(Context context) {
        // An empty stored value is treated as missing, so a blank entry also causes a new id to be
        // made.
        String oaid = prefs(context).getString("oaid", "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            // Saved straight away, so later calls return the same value until the app's data is
            // cleared.
            prefs(context).edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}

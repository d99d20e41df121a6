/*
 * Saves the logged-in account's UserInfo as one JSON string under a fixed key in a private
 * SharedPreferences file, and reads it back as a UserInfo object.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.lib.bean.UserInfo;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;

/**
 * desc   : 用户登录的账号信息
 */
public class DorveNorUserInfo {
    public static final String CACHE_USER_INFO = "91wan_cache_user_info";

    public static void saveUserInfo(Context context, UserInfo info) {
        SharedPreferences preferences = context.getSharedPreferences(CACHE_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("91wan_userInfo", GsonUtil.beanToJSONString(info));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getUserInfo call right after sees the new value.
        editor.apply();
    }

    public static UserInfo getUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CACHE_USER_INFO, Context.MODE_PRIVATE);
        String login = preferences.getString("91wan_userInfo", "");
        // A missing or empty stored string returns null, so callers must handle a user that was
        // never saved.
        if (TextUtils.isEmpty(login)) {
            return null;
        }
        UserInfo userInfo = GsonUtil.parseJsonToBean(login, UserInfo.class);
        return userInfo;
    }
}

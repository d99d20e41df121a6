/*
 * Keeps the current login state in static fields shared by the whole process: one LoginResult
 * whose token, user info and role list are read and replaced through static accessors, plus a
 * separate small token. Every setter writes into that same LoginResult instance, so a caller
 * holding it from getLoginResult also sees later changes.
 */
package com.dorvenor.plugin.simo.wan91.lib.game;

import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.data.JYUserInfo;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.data.SmallRole;

import java.util.List;

public class JYLoginManager {
    private static LoginResult loginResult = new LoginResult();
    private static String smallToken;

    public static LoginResult getLoginResult() {
        return loginResult;
    }

    public static String getLoginToken() {
        return loginResult.getToken();
    }

    public static void setLoginToken(String token) {
        loginResult.setToken(token);
    }

    public static JYUserInfo getUserInfo() {
        return loginResult.getUserInfo();
    }

    public static void setUserInfo(JYUserInfo userInfo) {
        loginResult.setJYUserInfo(userInfo);
    }

    public static List<SmallRole> getSmallList() {
        return loginResult.getLists();
    }

    public static void setSmallList(List<SmallRole> smallList) {
        loginResult.setLists(smallList);
    }

    public static void setSmallToken(String s) {
        smallToken = s;
    }

    public static String getSmallToken(){
        // A null or empty token both come back as an empty string, so callers never receive null.
        return TextUtils.isEmpty(smallToken)?"":smallToken;
    }
}

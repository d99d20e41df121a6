/*
 * Holds the user profile, a session token and a list of SmallRole entries, with accessors and a
 * toString that includes the profile's own text.
 */
package com.dorvenor.plugin.simo.wan91.data;

import java.util.List;

public class LoginResult {
    JYUserInfo userInfo;
    String token;
    List<SmallRole> lists;

    public JYUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Named setJYUserInfo, so it does not pair by name with getUserInfo, though both use the
     * userInfo field.
     */
    public void setJYUserInfo(JYUserInfo jyUserInfo) {
        this.userInfo = jyUserInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<SmallRole> getLists() {
        return lists;
    }

    public void setLists(List<SmallRole> lists) {
        this.lists = lists;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "userInfo=" + userInfo +
                ", token='" + token + '\'' +
                ", lists=" + lists +
                '}';
    }
}

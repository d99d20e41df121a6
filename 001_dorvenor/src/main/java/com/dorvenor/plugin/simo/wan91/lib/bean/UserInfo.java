package com.dorvenor.plugin.simo.wan91.lib.bean;

/** The logged-in user: account, token, user id and the chosen small account. */
public class UserInfo {
    public String account;
    public String token;
    public String user_id;
    public String small_id;
    public String nickname;

    public String getAccount() {
        return account;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSmall_id() {
        return small_id;
    }
}

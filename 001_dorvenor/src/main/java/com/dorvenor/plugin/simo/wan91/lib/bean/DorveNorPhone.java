/*
 * Pairs a phone number with a token in a plain bean, with an empty constructor and a full one. The
 * fields stay null until set, and neither is checked.
 */
package com.dorvenor.plugin.simo.wan91.lib.bean;

/** The last phone number logged in with. */
public class DorveNorPhone {
    private String phone;
    private String token;

    public DorveNorPhone() {
    }

    public DorveNorPhone(String phone, String token) {
        this.phone = phone;
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Pairs an account name with its password in a plain bean. GsonUtil.jsonToArray reads lists of
 * these from JSON, and beanToJSONString can write them back.
 */
package com.dorvenor.plugin.simo.wan91.lib.bean;

/** A saved account and its password. */
public class DorveNorAccount {
    private String account;
    private String pwd;

    public DorveNorAccount() {
    }

    public DorveNorAccount(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}

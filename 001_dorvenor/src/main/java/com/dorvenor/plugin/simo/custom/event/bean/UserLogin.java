/*
 * Public-field holder for a login result code, message, birthday, token and account number.
 */
package com.dorvenor.plugin.simo.custom.event.bean;

public class UserLogin {

    public int resultCode;
    public String resultMsg;

    public String birthday;
    public String token;
    public String accountNo;
}

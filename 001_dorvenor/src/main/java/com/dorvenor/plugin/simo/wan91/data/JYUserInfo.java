/*
 * Plain holder for a logged-in user's profile: identity, account, verification status, VIP level,
 * balance and counts, contact details, avatar address and an auto-login marker. Every field is a
 * String, including the numeric ones, so callers compare or parse text; CertificateManager, for
 * example, tests age_status against "0". Fields are null until set, and toString lists all
 * thirteen in declaration order.
 */
package com.dorvenor.plugin.simo.wan91.data;

public class JYUserInfo {
    private String user_id;//用户ID, string型
    private String nickname;//用户昵称，string型
    private String account;//string型
    private String age_status;//实名认证状态, 0: 未认证
    private String vip_level;//VIP等级
    /**
     * Stored as text like the other amounts and counts, so convert it before doing arithmetic.
     */
    private String balance;//用户的可用余额
    private String voucher_num;//(string)：String，代金券个数
    private String coupon_num;//(string)：String，优惠券个数
    private String email;//(string)：用户邮箱
    private String idcard;//(string)：身份证号
    private String head_img;//(string)：用户头像地址
    private String phone;//(string)：用户绑定的手机号
    /**
     * Stored as a string rather than a boolean; no accepted values are checked here.
     */
    private String auto_login; //是否自动登陆

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns the raw status text; it is null when never set, which TextUtils.isEmpty in
     * CertificateManager treats like an empty string.
     */
    public String getAge_status() {
        return age_status;
    }

    public void setAge_status(String age_status) {
        this.age_status = age_status;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVoucher_num() {
        return voucher_num;
    }

    public void setVoucher_num(String voucher_num) {
        this.voucher_num = voucher_num;
    }

    public String getCoupon_num() {
        return coupon_num;
    }

    public void setCoupon_num(String coupon_num) {
        this.coupon_num = coupon_num;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAuto_login() {
        return auto_login;
    }

    public void setAuto_login(String auto_login) {
        this.auto_login = auto_login;
    }

    @Override
    public String toString() {
        return "JYUserInfo{" +
                "user_id='" + user_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", account='" + account + '\'' +
                ", age_status='" + age_status + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", balance='" + balance + '\'' +
                ", voucher_num='" + voucher_num + '\'' +
                ", coupon_num='" + coupon_num + '\'' +
                ", email='" + email + '\'' +
                ", idcard='" + idcard + '\'' +
                ", head_img='" + head_img + '\'' +
                ", phone='" + phone + '\'' +
                ", auto_login='" + auto_login + '\'' +
                '}';
    }
}

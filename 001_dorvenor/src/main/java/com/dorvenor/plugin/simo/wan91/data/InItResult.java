/*
 * Plain holder for an initialisation response: game name and images, six service URLs, a nested
 * SDKUpdate, and integer switches for real-name, phone binding and notices. It has no logic beyond
 * getters, setters and a toString.
 */
package com.dorvenor.plugin.simo.wan91.data;

public class InItResult {
    private String game_name;
    private String game_img;
    private String icon;
    /**
     * Stored as an int, so an unset value reads 0; the same holds for bind_phone and
     * notice_switch.
     */
    private int real_name_auth;
    /**
     * Six URL strings, from api_url through privacy_url, each null until set.
     */
    private String api_url;
    private String ucenter_url;
    private String pay_url;
    private String refer_url;
    private String h5_url;
    private String privacy_url;
    /**
     * The only field that holds another object; the getter returns it as stored, so it is null
     * when never set.
     */
    private SDKUpdate game_source_info;
    private int bind_phone;
    private int notice_switch;
    private String notice_url;


    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_img() {
        return game_img;
    }

    public void setGame_img(String game_img) {
        this.game_img = game_img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getReal_name_auth() {
        return real_name_auth;
    }

    public void setReal_name_auth(int real_name_auth) {
        this.real_name_auth = real_name_auth;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getUcenter_url() {
        return ucenter_url;
    }

    public void setUcenter_url(String ucenter_url) {
        this.ucenter_url = ucenter_url;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getRefer_url() {
        return refer_url;
    }

    public void setRefer_url(String refer_url) {
        this.refer_url = refer_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public void setPrivacy_url(String privacy_url) {
        this.privacy_url = privacy_url;
    }

    public SDKUpdate getGame_source_info() {
        return game_source_info;
    }

    public void setGame_source_info(SDKUpdate game_source_info) {
        this.game_source_info = game_source_info;
    }

    public int getBind_phone() {
        return bind_phone;
    }

    public void setBind_phone(int bind_phone) {
        this.bind_phone = bind_phone;
    }

    public int getNotice_switch() {
        return notice_switch;
    }

    public void setNotice_switch(int notice_switch) {
        this.notice_switch = notice_switch;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    /**
     * Prints only game_name, game_img, icon and real_name_auth; the URLs, the update object and
     * the switches are left out.
     */
    @Override
    public String toString() {
        return "InItResult{" +
                "game_name='" + game_name + '\'' +
                ", game_img='" + game_img + '\'' +
                ", icon='" + icon + '\'' +
                ", real_name_auth=" + real_name_auth +
                '}';
    }
}

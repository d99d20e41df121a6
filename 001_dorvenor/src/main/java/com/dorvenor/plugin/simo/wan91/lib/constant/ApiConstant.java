/*
 * Holds the SDK's endpoint addresses as mutable static strings that start as relative paths and
 * are turned into full URLs by initAPI from the init response. Callers must run initAPI before
 * reading any endpoint other than DORVENOR_APP_INIT, which is already absolute and is the only
 * field initAPI leaves untouched. The endpoints split across three hosts: the API host for user
 * actions, the user-centre host for balance, profile, sub-account list and phone binding, and the
 * pay host for orders and payment.
 */
package com.dorvenor.plugin.simo.wan91.lib.constant;

import com.dorvenor.plugin.simo.wan91.data.InItResult;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnInitListener;

public abstract class ApiConstant {
    /**
     * Referer, FLOAT_URL and PRIVACY_URL stay empty strings until initAPI copies them from the
     * init response.
     */
    public static String Referer = "";

    public static String FLOAT_URL = "";

    public static String PRIVACY_URL = "";

    public static String DORVENOR_APP_INIT = "https://api.gamesdk.example/appInit/v2";//初始化接口

    public static String DORVENOR_USER_LOGIN = "user/login";

    public static String DORVENOR_USER_LOGOUT = "logout";

    public static String DORVENOR_USER_REGISTER = "user/register";

    public static String DORVENOR_LOGIN_PHONE = "user/phoneRegisterLogin";

    //修改密码
    public static String DORVENOR_UPDATE_PWD = "user/updatePassword";

    //发送验证码短信
    public static String DORVENOR_SEND_SMS = "user/sendSms";

    //忘记密码发送验证码短信
    public static String DORVENOR_SEND_SMS_FORGET_PWD = "user/forgetPasswordSms";

    //账号加小号
    public static String DORVENOR_ADD_SMALL = "user/addSmall";

    //获取小号列表
    public static String DORVENOR_SMALL_LIST = "/smallLists";

    //实名认证短信验证
    public static String DORVENOR_REAL_NAME = "user/realNameVerify";

    //获取余额
    public static String DORVENOR_GET_BALANCE = "/getBalance";

    //获取小号用户个人信息
    public static String DORVENOR_USERINFO = "/userInfo";
    //绑定手机，发送短信
    public static String DORVENOR_bindPhoneSms = "/bindPhoneSms";
    //绑定手机号
    public static String DORVENOR_bindPhone = "/bindPhone";
    //创建订单
    public static String DORVENOR_CREATE_ORDER = "order";
    //支付
    public static String DORVENOR_ORDER_PAY = "pay";
    //支付通道
    public static String DORVENOR_PAY_CURRENCY = "payCurrency";
    //支付结果查询
    public static String DORVENOR_PAY_QUERYORDER = "queryOrder";


    public static String WAN91_USER_ACTIVATION = "user/activation";//游戏激活

    public static String WAN91_USER_CREATEROLE = "user/createRole";//创建角色

    public static String DORVENOR_USER_CHOOSESMALL = "user/chooseSmall";//选择小号


    /**
     * Rebuilds every URL from literal paths rather than from the current field values, so a second
     * call with a new result replaces the hosts instead of stacking prefixes.
     */
    public static void initAPI(InItResult result, OnInitListener initListener) {
        // Each host gets one trailing slash and the paths carry none, so an api_url of "X" gives
        // "X/user/login"; a null host would yield the prefix "null/" through string concatenation.
        String host = result.getApi_url() + "/";//接口地址
        String uhost = result.getUcenter_url() + "/";
        String pay_url = result.getPay_url() + "/";
        Referer = result.getRefer_url();
        FLOAT_URL = result.getH5_url();
        PRIVACY_URL = result.getPrivacy_url();
        DORVENOR_USER_REGISTER = host + "user/register";
        DORVENOR_USER_LOGIN = host + "user/login";
        DORVENOR_SEND_SMS = host + "user/sendSms";
        DORVENOR_LOGIN_PHONE = host + "user/phoneRegisterLogin";
        DORVENOR_ADD_SMALL = host + "user/addSmall";
        DORVENOR_SEND_SMS_FORGET_PWD = host + "user/forgetPasswordSms";
        DORVENOR_UPDATE_PWD = host + "user/updatePassword";
        DORVENOR_REAL_NAME = host + "user/realNameVerify";
        // The user-centre paths drop the leading slash their defaults carry, which keeps the
        // joined URL from holding a double slash.
        DORVENOR_GET_BALANCE = uhost + "getBalance";
        DORVENOR_USERINFO = uhost + "userInfo";
        DORVENOR_SMALL_LIST = uhost + "smallLists";
        DORVENOR_bindPhoneSms = uhost + "bindPhoneSms";
        DORVENOR_bindPhone = uhost + "bindPhone";
        // Order, payment, channel and result-query endpoints all hang off the pay host.
        DORVENOR_CREATE_ORDER = pay_url + "order";
        DORVENOR_ORDER_PAY = pay_url + "pay";
        DORVENOR_PAY_CURRENCY = pay_url + "payCurrency";
        DORVENOR_PAY_QUERYORDER = pay_url + "queryOrder";
        WAN91_USER_ACTIVATION = host + "user/activation";//游戏激活
        WAN91_USER_CREATEROLE = host + "user/createRole";//创建角色
        DORVENOR_USER_LOGOUT = host + "logout";
        DORVENOR_USER_CHOOSESMALL = host + "user/chooseSmall";//选择小号
    }
}

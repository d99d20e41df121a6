/*
 * Sends the account, login, SMS, small-account, order, payment, balance, real-name, phone-binding
 * and logout requests as form POSTs through OkHttpUtils, each with the headers from getHeaders.
 * Most endpoint methods build a string map of parameters and pass it, with an ApiConstant URL and
 * the caller's typed JsonCallback, to post, so results come back only through that callback. Some
 * start from TrackNetApi.getBaseParams to carry app and device fields, while others start from a
 * bare map. Many read the login and small-account tokens from JYLoginManager at call time, so they
 * send whatever tokens are stored when they run. None of the endpoint methods here call get.
 */
package com.dorvenor.plugin.simo.wan91.net;

import com.dorvenor.plugin.simo.custom.net.okhttp.OkHttpUtils;
import com.dorvenor.plugin.simo.custom.net.okhttp.builder.GetBuilder;
import com.dorvenor.plugin.simo.custom.net.okhttp.builder.PostFormBuilder;
import com.dorvenor.plugin.simo.wan91.data.BalanceResult;
import com.dorvenor.plugin.simo.wan91.data.H5PayResult;
import com.dorvenor.plugin.simo.wan91.data.InItResult;
import com.dorvenor.plugin.simo.wan91.data.JYOrderResult;
import com.dorvenor.plugin.simo.wan91.data.JYUserInfo;
import com.dorvenor.plugin.simo.wan91.data.DorveNorToken;
import com.dorvenor.plugin.simo.wan91.data.SmallLists;
import com.dorvenor.plugin.simo.wan91.data.SmallUserResult;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.utils.JYGameConfig;

import java.util.HashMap;
import java.util.Map;

/**
 *本类为 91 network 相关统一管理类
 */
public final class NetApi {

    private static final String TAG = "NetApi";

    /**
     * Builds a GET request for url. The map is handed to the GetBuilder's params, and the request
     * runs asynchronously with callback receiving the outcome.
     */
    public static void get(Map<String, String> params,
                           String url,
                           JsonCallback callback) {
        GetBuilder builder = OkHttpUtils
                .get()
                .url(url);

        // Headers are set on the builder before params and build, so anything getHeaders returns
        // is part of the built request.
        builder.headers(getHeaders());

        builder.params(params)
                .build()
                .execute(callback);
    }

    public static void post(Map<String, String> params,
                            String url,
                            JsonCallback callback) {
        // Same flow as get, but through PostFormBuilder, so params go out as a form body rather
        // than in the URL.
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(url);

        builder.headers(getHeaders());

        builder.params(params)
                .build()
                .execute(callback);
    }


    public static Map<String, String> getHeaders() {
        // A new empty map on each call, so no header is shared between requests. A header added
        // here would apply to every get and post in this class.
        Map<String, String> headers = new HashMap<>();

        return headers;
    }



    /**
     * 初始化
     */
    public static void init(JsonCallback<InItResult> callback){
        // Only appId and agentId from JYGameConfig are sent, with none of the device fields in
        // TrackNetApi.getBaseParams.
        Map<String,String> params = new HashMap<>();
        params.put("appId", JYGameConfig.appId);
        params.put("agentId",JYGameConfig.agentId);
        post(params,ApiConstant.DORVENOR_APP_INIT,callback);
    }

    /**
     * 注册账号
     */
    public static void registerAccount(String account,
                                       String password,
                                       String confirm_password,
                                       JsonCallback<DorveNorToken> callback) {
        // Base params come first, and put replaces any base key with the same name.
        Map<String, String> params = TrackNetApi.getBaseParams();
        params.put("account", account);
        params.put("password", password);
        params.put("confirm_password", confirm_password);
        post(params, ApiConstant.DORVENOR_USER_REGISTER, callback);
    }

    /**
     * 按账号密码登录
     *
     * @param account
     * @param password
     * @param callback
     */
    public static void loginBy91(String account,
                                 String password,
                                 JsonCallback<DorveNorToken> callback) {
        // Starts from the base app and device fields, then adds the plain account and password.
        Map<String, String> params = TrackNetApi.getBaseParams();
        params.put("account", account);
        params.put("password", password);
        post(params, ApiConstant.DORVENOR_USER_LOGIN, callback);
    }

    /**
     * 手机号验证码登录
     */
    public static void loginByPhone(String phones,String code,JsonCallback<DorveNorToken> callback){
        // The phone number goes under the key "phone" along with the code the user entered.
        Map<String, String> params = TrackNetApi.getBaseParams();
        params.put("phone",phones);
        params.put("code", code);
        post(params, ApiConstant.DORVENOR_LOGIN_PHONE, callback);
    }
    public static void sendSMS(String phones,JsonCallback<String> callback){
        // A bare map holding only the phone, unlike TrackNetApi.sendSMS, which posts to the same
        // URL constant with the full base parameters.
        Map<String,String> params = new HashMap<>();
        params.put("phone",phones);
        post(params, ApiConstant.DORVENOR_SEND_SMS, callback);
    }
    /**
     * 获取用户信息
     *
     * @param token
     * @param callback
     */
    public static void get91WanUserInfo(String token, JsonCallback<JYUserInfo> callback) {
        // The main token comes from the argument, while small_token is read from JYLoginManager at
        // call time.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_USERINFO, callback);
    }

    /**
     * 获取小号列表
     */
    public static void get91WanSmallList(String token, JsonCallback<SmallLists> callback) {
        Map<String, String> params = new HashMap<>();
        // appId is added so the list is limited to the configured game, along with both tokens.
        params.put("appId", JYGameConfig.appId);
        params.put("token", token);
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_SMALL_LIST, callback);
    }

    /**
     * 注册小号
     */
    public static void add91WanSmall(String smallAccount, JsonCallback<String> callback) {
        // Unlike get91WanUserInfo, the main token here is read from JYLoginManager rather than
        // passed in, so it is whatever login token is stored at call time.
        Map<String, String> params = TrackNetApi.getBaseParams();
        params.put("small_account", smallAccount);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_ADD_SMALL, callback);
    }

    /**
     * 发送验证码
     */
    public static void sendSmsByForgetPwd(String account,String phone,JsonCallback<String> callback){
        Map<String,String> params = TrackNetApi.getBaseParams();
        params.put("account",account);
        params.put("phone",phone);
        // getBaseParams already holds this same JYGameConfig.appId, so this put rewrites the value
        // without changing it.
        params.put("appId",JYGameConfig.appId);
        post(params,ApiConstant.DORVENOR_SEND_SMS_FORGET_PWD,callback);
    }

    /**
     * 验证码修改密码
     */
    public static void updatePassword(String account,
                                      String phone,
                                      String code,
                                      String password,
                                      String confirm_password,
                                      JsonCallback<String> callback){
        // A bare map, so none of the base device fields are sent. The two passwords go as given,
        // without any comparison here.
        Map<String,String> params = new HashMap<>();
        params.put("account",account);
        params.put("phone",phone);
        params.put("appId",JYGameConfig.appId);
        params.put("code", code);
        params.put("password",password);
        params.put("confirm_password",confirm_password);
        post(params, ApiConstant.DORVENOR_UPDATE_PWD, callback);
    }

    /**
     * 创建订单
     */
    public static void createJYOrder(Map<String, String> param, JsonCallback<JYOrderResult> callback){
        Map<String, String> params = TrackNetApi.getBaseParams();
        // The caller's entries are added after the base fields, so any key they share wins. For
        // example, a "type" entry in param replaces the base "1".
        params.putAll(param);
        post(params, ApiConstant.DORVENOR_CREATE_ORDER, callback);
    }

    /**
     * 获取支付结果
     */

    public static void JYOrderPAY(Map<String, String> param, JsonCallback<String> callback){
        // The sign entry is written into the caller's own map rather than a copy, so the map still
        // holds it after the call, and any sign already there is replaced.
        param.put("sign","sign");
        post(param, ApiConstant.DORVENOR_ORDER_PAY, callback);
    }
    /**
     * 退出登录
     */
    public static void logout(String token, JsonCallback<String> callback) {

        // The main token comes from the argument and small_token from JYLoginManager.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_USER_LOGOUT, callback);
    }


    /**
     * 选择小号
     * @param uid
     * @param callback
     */
    public static void chooseSmall(int uid, JsonCallback<SmallUserResult> callback){
        Map<String, String> params = TrackNetApi.getBaseParams();
        // String concatenation turns the int into its decimal text, so 42 is sent as "42".
        params.put("small_uid",""+uid);
        // The small uid is sent with the current login and small tokens, which tie the choice to
        // the logged-in account.
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_USER_CHOOSESMALL, callback);
    }

    /**
     * 查询余额
     *
     * @param callback
     */
    public static void JYGetBalance(JsonCallback<BalanceResult> callback){
        // Only appId and the two stored tokens are needed, so the base device fields are left out.
        Map<String, String> params = new HashMap<>();
        params.put("appId", JYGameConfig.appId);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_GET_BALANCE, callback);
    }

    /**
     * 实名认证
     *
     * @param idCard
     * @param realName
     * @param callback
     */
    public static void JYRealNameVerify(String idCard, String realName, JsonCallback<String> callback) {

        // The ID card number and real name are sent as given, with no format check here.
        Map<String, String> params = new HashMap<>();
        params.put("id_card", idCard);
        params.put("real_name", realName);
        params.put("appId", JYGameConfig.appId);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params, ApiConstant.DORVENOR_REAL_NAME, callback);
    }

    /**
     * 充值
     *
     * @param callback
     */
    public static void payCurrency(Map<String, String> param, JsonCallback<H5PayResult> callback){
        // The caller's entries are copied into a new map, so the map passed in is not changed, and
        // no base or token fields are added.
        Map<String, String> params = new HashMap<>();
        params.putAll(param);
        post(params, ApiConstant.DORVENOR_PAY_CURRENCY, callback);
    }

    /**
     * 查询订单
     */
    public static void queryOrder(String orderSn,JsonCallback<String> callback){
        Map<String,String> params = new HashMap<>();
        // The order serial goes under "order_sn" with the stored tokens.
        params.put("order_sn",orderSn);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params,ApiConstant.DORVENOR_PAY_QUERYORDER,callback);

    }

    public static void bindPhoneSms(String phone,JsonCallback<String> callback){
        // Requests a binding code for phone for the logged-in account, identified by the stored
        // tokens.
        Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params,ApiConstant.DORVENOR_bindPhoneSms,callback);
    }

    /**
     * 绑定手机号
     */
    public static void bindPhone(String phone,String code,JsonCallback<String> callback){
        // Sends the phone with the code it received, along with the stored tokens, to complete the
        // binding.
        Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("code",code);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token",JYLoginManager.getSmallToken());
        post(params,ApiConstant.DORVENOR_bindPhone,callback);
    }

}

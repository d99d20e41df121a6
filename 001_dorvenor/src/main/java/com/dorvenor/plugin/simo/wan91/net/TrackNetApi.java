/*
 * Builds the shared set of app, device, network, operator, OS and device-identifier fields and
 * sends activation, role and SMS requests as form POSTs. Its get, post and getHeaders work the
 * same way as those in NetApi. getBaseParams is also the starting map for several NetApi calls.
 * Each base-parameter read takes its context from DorveNorSDK.getInstance(), so that instance must
 * hold a usable context before any request built on it.
 */
package com.dorvenor.plugin.simo.wan91.net;

import android.text.TextUtils;

import com.dorvenor.plugin.simo.custom.net.okhttp.OkHttpUtils;
import com.dorvenor.plugin.simo.custom.net.okhttp.builder.GetBuilder;
import com.dorvenor.plugin.simo.custom.net.okhttp.builder.PostFormBuilder;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.lib.bean.FunctionBean;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.utils.DeviceUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.JYGameConfig;
import com.dorvenor.plugin.simo.wan91.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public final class TrackNetApi {
    private static final String TAG = "TrackKNetApi";

    public static void get(Map<String, String> params,
                           String url,
                           JsonCallback callback) {
        // Same GET flow as NetApi.get: headers, then params, then an asynchronous execute that
        // reports to callback.
        GetBuilder builder = OkHttpUtils
                .get()
                .url(url);

        builder.headers(getHeaders());

        builder.params(params)
                .build()
                .execute(callback);
    }

    public static void post(Map<String, String> params,
                            String url,
                            JsonCallback callback) {
        // Sends params as a form body with the headers from getHeaders.
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(url);

        builder.headers(getHeaders());

        builder.params(params)
                .build()
                .execute(callback);
    }

    public static Map<String, String> getHeaders() {
        // A new empty map on each call, so requests from this class carry no custom headers.
        Map<String, String> headers = new HashMap<>();
        return headers;
    }

    /**
     * Builds a new map on each call, so callers may add to it freely. Device fields are read
     * through DorveNorSDK's context every time.
     */
    public static Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<>();
        // Fixed literal. Callers that put their own "type" after this call replace it.
        params.put("type", "1");

        params.put("appId", JYGameConfig.appId);
        params.put("agentId", JYGameConfig.agentId);
        params.put("deviceId", DeviceUtils.getDeviceId(DorveNorSDK.getInstance().getContext()));
        params.put("device_type", DeviceUtils.getSystemModel());
        // getNetworkState gives an object, and its getValue supplies the string that is sent.
        params.put("network", NetworkUtils.getNetworkState(DorveNorSDK.getInstance().getContext()).getValue());
        params.put("op", DeviceUtils.getOperator(DorveNorSDK.getInstance().getContext()));
        params.put("os", "android");
        params.put("os_version", DeviceUtils.getOSVersion());
        params.put("sdk_version", "1.0.7");

        // Each getter runs twice, once for the empty check and once for the value.
        // TextUtils.isEmpty is true for both null and "", so either becomes "unknown". For
        // example, an OAID of "" is sent as oaid=unknown.
        String imei = !TextUtils.isEmpty(DeviceUtils.getIMEI(DorveNorSDK.getInstance().getContext())) ? DeviceUtils.getIMEI(DorveNorSDK.getInstance().getContext()) : "unknown";
        String oaid = !TextUtils.isEmpty(DeviceUtils.getOAID(DorveNorSDK.getInstance().getContext())) ? DeviceUtils.getOAID(DorveNorSDK.getInstance().getContext()) : "unknown";
        String androidId = !TextUtils.isEmpty(DeviceUtils.getAndroidId(DorveNorSDK.getInstance().getContext())) ? DeviceUtils.getAndroidId(DorveNorSDK.getInstance().getContext()) : "unknown";
        params.put("imei", imei);
        params.put("oaid", oaid);
        params.put("androidid", androidId);
        return params;
    }

    /**
     * 初始化激活
     */
    public static void initActivation(JsonCallback<String> callback) {
        // Sends the base fields unchanged, with no account or token.
        post(getBaseParams(), ApiConstant.WAN91_USER_ACTIVATION, callback);
    }

    /**
     * 注册账号
     */
    public static void registerAccount(String account, String password, String confirm_password, JsonCallback<String> callback) {
        Map<String, String> params = getBaseParams();
        params.put("account", account);
        params.put("password", password);
        params.put("confirm_password", confirm_password);
    }

    /**
     * 上报角色
     */
    public static void roleCreate(Map<String, String> json, JsonCallback<String> callback) {
        // The caller's entries are added first and the tokens last, so the stored login and small
        // tokens always override any token keys in json.
        Map<String, String> params = getBaseParams();
        params.putAll(json);
        params.put("token", JYLoginManager.getLoginToken());
        params.put("small_token", JYLoginManager.getSmallToken());
        post(params, ApiConstant.WAN91_USER_CREATEROLE, callback);
    }

    /**
     * 事件上报
     */
    public static void point(String key, String value, JsonCallback<FunctionBean> callback) {
        Map<String, String> params = new HashMap<>();

    }

    /**
     * 实名制开关API
     */
    public static void certificateSwitch(JsonCallback<Object> callback) {
        Map<String, String> json = new HashMap<>();
        json.put("userid", "91uid");

    }
    /**
     * 发送验证码
     */
    public static void sendSMS(String phones,JsonCallback<String> callback){
        // Unlike NetApi.sendSMS, this posts the phone together with all base app and device
        // fields.
        Map<String,String> params = getBaseParams();
        params.put("phone",phones);
        post(params,ApiConstant.DORVENOR_SEND_SMS,callback);
    }

}

/*
 * Turns a game's purchase request into a server order and then into payment requests. doPay checks
 * the forced phone-binding rule and then the four required keys. It then has the shared instance
 * create the order and passes the caller's map and the returned order number to JYPayDialog in a
 * Bundle. orderPay and payCurrency build request maps whose "type" depends on the pay way and on
 * whether the matching app is installed. Tokens, small-account data and the player role are read
 * from JYLoginManager, DorveNorUserInfo and PlayerRoleManager at each call, not stored here.
 */
package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvenor.plugin.simo.custom.net.exception.TokenException;
import com.dorvenor.plugin.simo.wan91.certificate.CertificateManager;
import com.dorvenor.plugin.simo.wan91.data.BalanceResult;
import com.dorvenor.plugin.simo.wan91.data.H5PayResult;
import com.dorvenor.plugin.simo.wan91.data.JYOrderResult;
import com.dorvenor.plugin.simo.wan91.lib.bean.PayMap;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.constant.JYWamPayConstant;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerRoleManager;
import com.dorvenor.plugin.simo.wan91.lib.listener.AliPayListenner;
import com.dorvenor.plugin.simo.wan91.lib.listener.JYCreateOrderListenner;
import com.dorvenor.plugin.simo.wan91.lib.login.DorveNorUserInfo;
import com.dorvenor.plugin.simo.wan91.lib.login.LoginPresenter;
import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.JYGameConfig;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;

import java.util.HashMap;
import java.util.Map;

public class DorveNorPayPresenter {
    /**
     * Created by instance() on its first call; every later call returns the same object.
     */
    private static DorveNorPayPresenter payModel;

    public static DorveNorPayPresenter instance() {
        if (payModel == null) {
            payModel = new DorveNorPayPresenter();
        }
        return payModel;
    }

    public static void doPay(Activity activity, Map<String, String> payInfos) {
        // Blocks only when both conditions hold: the phone is unbound and binding is forced.
        // Unbound users still reach order creation when binding is optional.
        if (!GameSDKConstant.isPhoneBind && GameSDKConstant.isForceBindPhone) {
            CertificateManager.showBindPhoneDialog(activity, true);
            return;
        }
        // Stops at the first of cpOrderId, money, productId or productName that is absent or
        // empty, so no order request is sent.
        if (!checkParams(payInfos)) {
            ToastUtil.makeText(activity, "订单参数不正确");
            return;
        }
        instance().createOrder(activity, payInfos, new JYCreateOrderListenner() {
            @Override
            public void callBack(JYOrderResult data) {
                // PayMap wraps the caller's map so it can travel in the Bundle through
                // putSerializable, under "payMap", next to the server order number.
                PayMap payMap = new PayMap();
                payMap.setMap(payInfos);
                Bundle bundle = new Bundle();
                bundle.putSerializable("payMap", payMap);
                bundle.putString("order_sn_91pay", data.getOrder_sn());
                JYPayDialog.showDialog(activity, bundle);
            }

            @Override
            public void error(Exception e) {
                // A TokenException shows a toast and starts the re-login flow; any other error
                // only shows its message.
                if (e instanceof TokenException) {
                    ToastUtil.makeText(activity, "token失效，请重新登录");
                    LoginPresenter.TokenInvalid2Login();
                } else {
                    ToastUtil.makeText(activity, e.getMessage());
                }
            }
        });
    }

    /**
     * Renames the caller's keys to the server's names: cpOrderId becomes cp_order_sn, productId
     * becomes product_id, productName becomes props_name and money becomes amount. It then adds
     * the tokens, the small-account id and the role fields, and the result or exception reaches
     * the listener from the network callback.
     */
    public void createOrder(Activity activity, Map<String, String> payInfos, JYCreateOrderListenner call) {
        Map<String, String> map = new HashMap<>();
        map.put("cp_order_sn", payInfos.get("cpOrderId"));
        map.put("product_id", payInfos.get("productId"));
        map.put("props_name", payInfos.get("productName"));
        map.put("amount", payInfos.get("money"));
        map.put("token", JYLoginManager.getLoginResult().getToken());
        map.put("small_token", JYLoginManager.getSmallToken());
        map.put("small_uid", DorveNorUserInfo.getUserInfo(activity).getSmall_id());
        // Without a game role the method returns after a toast and before any request, so neither
        // listener method is called.
        if (PlayerRoleManager.checkGamePlay()) {
            // putAll runs after the order fields, so a role key with the same name as an earlier
            // key replaces it.
            map.putAll(PlayerRoleManager.role2PayMap(PlayerRoleManager.getPlayerRole()));
        } else {
            ToastUtil.makeText(activity, "角色信息为null，无法下单");
            return;
        }
        map.put("sign", "sign");
        NetApi.createJYOrder(map, new JsonCallback<JYOrderResult>() {
            @Override
            public void onError(Exception e) {
                call.error(e);
            }

            @Override
            public void onResponse(JYOrderResult result) {
                Log91.d("下单成功：" + result);
                call.callBack(result);
            }
        });
    }



    /**
     * Pays an existing order. For Alipay and WeChat, "type" is "f2f" when AppUtil reports the
     * matching app missing and "app" when it is installed. Any other payWay always sends "app".
     */
    public void orderPay(Context activity, String orderSN, String couponId, int payWay, AliPayListenner listenner) {
        Map<String, String> map = new HashMap<>();
        if (payWay == JYWamPayConstant.DORVENOR_PAY_ALIPAY) {
            if (!AppUtil.isAliPayInstalled(activity)) {
                map.put("type", "f2f");
            } else {
                map.put("type", "app");
            }
        } else if (payWay == JYWamPayConstant.DORVENOR_PAY_WX) {
            if (!AppUtil.isWxInstalled(activity)) {
                map.put("type", "f2f");
            } else {
                map.put("type", "app");
            }
        } else {
            map.put("type", "app");
        }
        // Unlike createOrder, the token comes from getLoginToken(), and appId and coupon_id are
        // added; coupon_id is put as given, even when null.
        map.put("token", JYLoginManager.getLoginToken());
        map.put("small_token", JYLoginManager.getSmallToken());
        map.put("pay_way", payWay + "");
        map.put("order_sn", orderSN);
        map.put("appId", JYGameConfig.appId);
        map.put("small_uid", DorveNorUserInfo.getUserInfo(activity).getSmall_id());
        map.put("coupon_id", couponId);
        // Failures are logged and shown as a toast, and the listener receives only the raw success
        // string.
        NetApi.JYOrderPAY(map, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                Log91.d("支付失败：" + e.getMessage());
                ToastUtil.makeText(activity, e.getMessage());
            }

            @Override
            public void onResponse(String result) {
                listenner.callBack(result);
            }
        });

    }

    /**
     * Checks the keys that createOrder reads, in a fixed order, and returns false at the first
     * that fails.
     */
    public static boolean checkParams(Map<String, String> map) {
        if (!checkParams(map, "cpOrderId")) {
            return false;
        }
        if (!checkParams(map, "money")) {
            return false;
        }
        if (!checkParams(map, "productId")) {
            return false;
        }
        if (!checkParams(map, "productName")) {
            return false;
        }
        return true;
    }

    private static boolean checkParams(Map<String, String> map, String key) {
        // A key mapped to null or to an empty string counts as missing, because TextUtils.isEmpty
        // is true for both.
        if (!map.containsKey(key) || TextUtils.isEmpty(map.get(key))) {
            return false;
        } else {
            return true;
        }
    }

    public void getBalance(JsonCallback<BalanceResult> jsonCallback) {
        NetApi.JYGetBalance(jsonCallback);
    }

    /**
     * Buys currency instead of paying an existing order, using the same type rule as orderPay.
     * pay_amount is the int written in decimal, so amount 600 gives "600", and both outcomes go to
     * the caller's payCallBack.
     */
    public static void payCurrency(Activity activity, int amount, int payway, JsonCallback<H5PayResult> payCallBack) {
        Map<String, String> map = new HashMap<>();
        if (payway == JYWamPayConstant.DORVENOR_PAY_ALIPAY) {
            if (!AppUtil.isAliPayInstalled(activity)) {
                map.put("type", "f2f");
            } else {
                map.put("type", "app");
            }
        } else if (payway == JYWamPayConstant.DORVENOR_PAY_WX) {
            if (!AppUtil.isWxInstalled(activity)) {
                map.put("type", "f2f");
            } else {
                map.put("type", "app");
            }
        } else {
            map.put("type", "app");
        }
        map.put("token", JYLoginManager.getLoginToken());
        map.put("small_token", JYLoginManager.getSmallToken());
        map.put("sign", "sign");
        map.put("pay_way", payway + "");
        map.put("pay_amount", amount + "");
        map.put("small_uid", DorveNorUserInfo.getUserInfo(activity).getSmall_id());
        NetApi.payCurrency(map,payCallBack);
    }
}

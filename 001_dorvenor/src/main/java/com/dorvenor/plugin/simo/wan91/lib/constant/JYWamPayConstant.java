/*
 * Integer codes 1 to 4 that identify the payment channels named in each constant's comment.
 */
package com.dorvenor.plugin.simo.wan91.lib.constant;

public class JYWamPayConstant {
    //支付宝
    public static final int DORVENOR_PAY_ALIPAY = 1;

    //微信
    public static final int DORVENOR_PAY_WX = 2;

    //91币支付
    public static final int DORVENOR_PAY_9BI = 3;

    //91绑定币支付
    public static final int DORVENOR_PAY_9BIND = 4;
}

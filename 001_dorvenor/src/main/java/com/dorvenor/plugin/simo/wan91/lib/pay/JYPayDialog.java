/*
 * Shows a payment dialog for one order. When it opens, it fills in balances fetched from
 * DorveNorPayPresenter and the product name and price from the PayMap in its Bundle. It also wires
 * four method rows (Alipay, WeChat, 9币, 9券); the chosen method is held in payType and marked by
 * the one visible check icon. The pay button needs the order number order_sn_91pay from the same
 * Bundle. It asks DorveNorPayPresenter.orderPay to pay by the chosen method and routes the reply
 * to the Alipay SDK, a WeChat web-view dialog, a QR-code dialog or, for 9币 and 9券, a confirm
 * dialog shown first. Results reach the game through CPCallback.onPayCallback(): success through
 * onPaySuccuss, failure as onFailure with a code and message.
 */
package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.wan91.api.CPCallback;
import com.dorvenor.plugin.simo.wan91.data.AliPayResult;
import com.dorvenor.plugin.simo.wan91.data.BalanceResult;
import com.dorvenor.plugin.simo.wan91.data.JYAliPayResult;
import com.dorvenor.plugin.simo.wan91.lib.constant.JYWamPayConstant;
import com.dorvenor.plugin.simo.wan91.lib.bean.PayMap;
import com.dorvenor.plugin.simo.wan91.lib.listener.AliPayListenner;
import com.dorvenor.plugin.simo.wan91.lib.listener.ChannelPayListenner;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.Wan91DialogListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.MoneyUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.SDKUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.windows.BaseDialog;
import com.dorvenor.plugin.simo.windows.DorveNorExitDialog;

import java.util.Map;

public class JYPayDialog extends BaseDialog {
    private View pay9bi;
    private View pay9bind;
    private View payAlipay;
    private View payWechat;
    private View ivPayAlipay;
    private View ivPayWechat;
    private View ivPay9bi;
    private View ivPay9bind;
    private View payCurrentView;
    /**
     * Tags the message that carries the Alipay result from the worker thread in gamePayByAlipay,
     * so mHandler can pick it out by Message.what.
     */
    private static final int SDK_PAY_FLAG = 10001;

    /**
     * Order data set by setBundle; it holds the PayMap under "payMap" and the order number under
     * "order_sn_91pay", and stays null until setBundle runs.
     */
    private Bundle bundle;
    private PayMap payMap;
    /**
     * Kept in step with the visible check icon: each row click sets this and calls payCheckType
     * with that row's icon, and initView selects the Alipay icon to match this default.
     */
    private int payType = JYWamPayConstant.DORVENOR_PAY_ALIPAY;//默认支付宝支付

    public JYPayDialog(Context context, Bundle extras) {
        super(context);
    }

    /**
     * Needs setBundle to have run first, since a null Bundle throws here. The balance request is
     * asynchronous: the two balance labels change only on a response, and onError leaves them as
     * the layout set them.
     */
    private void initPayData() {
        final Bundle extras = this.getBundle();
        payMap = (PayMap) extras.get("payMap");
        DorveNorPayPresenter.instance().getBalance(new JsonCallback<BalanceResult>() {
            @Override
            public void onResponse(BalanceResult response) {
                ((TextView) findViewById(R.id.jy_pay_9bi_tv)).setText(String.format("9币余额：%s元", response.getBalance()));
                ((TextView) findViewById(R.id.jy_pay_9bind_tv)).setText(String.format("9券余额：%s元", response.getVoucher_num()));
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    void initPayDetailsView() {
        // With no order map there is nothing to price, so the dialog closes. The show listener
        // still goes on to wire the buttons after this returns.
        if (payMap == null || payMap.getMap() == null) {
            // 关闭此页面
            dismiss();
            return;
        }
        final Map<String, String> map = payMap.getMap();
        TextView moneyView = this.findViewById(R.id.tv_jy_pay_amount_tv);
        // The converted amount fills both the headline amount and the actual-price line below,
        // while the coupon line is fixed text.
        String money = MoneyUtil.fromFenToYuan(map.get("money"), 2);
        moneyView.setText(money);

        ((TextView) findViewById(R.id.jy_pay_product_name_tv)).setText(String.format("购买道具：%s", map.get("productName")));
        ((TextView) findViewById(R.id.jy_pay_discount_tv)).setText("优惠券：0张可用>");
        ((TextView) findViewById(R.id.jy_pay_cost_tv)).setText(String.format("实际价格：%s元", money));
    }

    /**
     * Looks up the rows and attaches click handlers. The icon fields are assigned after the row
     * listeners, which read them only when a row is tapped, by which time they are set.
     */
    void initPayBtnView() {
        this.findViewById(R.id.jy_iv_pay_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                exitPay();
            }
        });

        payAlipay = this.findViewById(R.id.jy_pay_alipay);
        payAlipay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                payType = JYWamPayConstant.DORVENOR_PAY_ALIPAY;
                JYPayDialog.this.payCheckType(ivPayAlipay);
            }
        });

        payWechat = this.findViewById(R.id.jy_pay_wechat);
        payWechat.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                payType = JYWamPayConstant.DORVENOR_PAY_WX;
                payCheckType(ivPayWechat);
            }
        });

        pay9bi = this.findViewById(R.id.jy_pay_9bi);
        pay9bi.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                payType = JYWamPayConstant.DORVENOR_PAY_9BI;
                payCheckType(ivPay9bi);
            }
        });

        pay9bind = this.findViewById(R.id.jy_pay_9bind);
        pay9bind.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                payType = JYWamPayConstant.DORVENOR_PAY_9BIND;
                payCheckType(ivPay9bind);
            }
        });

        ivPayAlipay = this.findViewById(R.id.jy_pay_alipay_iv);
        ivPayWechat = this.findViewById(R.id.jy_pay_wechat_iv);
        ivPay9bi = this.findViewById(R.id.jy_pay_9bi_iv);
        ivPay9bind = this.findViewById(R.id.jy_pay_9bind_iv);

        this.findViewById(R.id.jy_btn_pay).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                final Map<String, String> map = payMap.getMap();
                // The order number is read at tap time, so a Bundle set before show() must already
                // carry it. Without it, the dialog reports onFailure(-1), toasts and closes
                // without asking the server.
                final String order_sn_91pay = getBundle().getString("order_sn_91pay");
                if (TextUtils.isEmpty(order_sn_91pay)) {
                    ToastUtil.makeText(mContext, "下单失败了");

                    CPCallback.onPayCallback().onFailure(-1, "下单失败了");
                    dismiss();
                    return;
                }
                // 9币 and 9券 first show Pay91WanDialog, and orderPay runs only when that dialog's
                // callBack fires. Any non-empty reply counts as paid, with no parsing.
                if (payType == JYWamPayConstant.DORVENOR_PAY_9BI || payType == JYWamPayConstant.DORVENOR_PAY_9BIND) {
                    Pay91WanDialog.showPayDialog((Activity) mContext, map, payType, new ChannelPayListenner() {
                        @Override
                        public void callBack() {
                            DorveNorPayPresenter.instance().orderPay(mContext, order_sn_91pay, "0", payType, new AliPayListenner() {
                                @Override
                                public void callBack(String returnString) {
                                    if (!TextUtils.isEmpty(returnString)) {
                                        onPaySuccuss();
                                    } else {
                                        ToastUtil.makeText(mContext, "支付失败");
                                        CPCallback.onPayCallback().onFailure(-1, "支付失败");
                                    }
                                }
                            });

                        }
                    });
                    // Return stops the Alipay and WeChat branches below from also running for coin
                    // payments.
                    return;
                }
                if (payType == JYWamPayConstant.DORVENOR_PAY_ALIPAY) {
                    DorveNorPayPresenter.instance().orderPay(mContext, order_sn_91pay, "0", payType, new AliPayListenner() {
                        @Override
                        public void callBack(String returnString) {
                            if (!TextUtils.isEmpty(returnString)) {
                                // For Alipay the reply is JSON whose url field is passed to
                                // gamePayByAlipay as the order string for the SDK or the QR code.
                                JYAliPayResult pr = GsonUtil.parseJsonToBean(returnString, JYAliPayResult.class);
                                gamePayByAlipay(order_sn_91pay, pr.getUrl());
                            } else {
                                ToastUtil.makeText(mContext, "支付失败");
                                CPCallback.onPayCallback().onFailure(-1, "支付失败");
                            }
                        }
                    });
                } else if (payType == JYWamPayConstant.DORVENOR_PAY_WX) {
                    DorveNorPayPresenter.instance().orderPay(mContext, order_sn_91pay, "0", payType, new AliPayListenner() {
                        @Override
                        public void callBack(String returnString) {
                            if (!TextUtils.isEmpty(returnString)) {
                                JYAliPayResult pr = GsonUtil.parseJsonToBean(returnString, JYAliPayResult.class);
                                gamePayByWX(order_sn_91pay, pr.getUrl());
                            } else {
                                ToastUtil.makeText(mContext, "支付失败");
                                CPCallback.onPayCallback().onFailure(-1, "支付失败");
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Hides all four check icons, then shows the given one, so only it stays visible. It must run
     * after initPayBtnView has found the icons, or these fields are still null.
     */
    void payCheckType(View checkPayView) {
        this.payCurrentView = checkPayView;
        ivPayAlipay.setVisibility(View.GONE);
        ivPayWechat.setVisibility(View.GONE);
        ivPay9bi.setVisibility(View.GONE);
        ivPay9bind.setVisibility(View.GONE);

        checkPayView.setVisibility(View.VISIBLE);
    }

    /**
     * 支付宝的支付
     */
    public void gamePayByAlipay(final String orderSn, final String orderInfo) {
        // An empty order string is reported as onFailure(-1) with a toast, and no payment is
        // attempted.
        if (TextUtils.isEmpty(orderInfo)) {
            CPCallback.onPayCallback().onFailure(-1, "下单失败了");
            ToastUtil.makeText(mContext, "下单失败");
            return;
        }
        if (AppUtil.isAliPayInstalled(mContext)) { // 优先通过支付宝的sdk进行支付
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 is a blocking call, so it runs on a new thread. The result map is
                    // posted to mHandler, which handles it on the thread that created this dialog
                    // so the UI calls there are valid.
                    PayTask alipay = new PayTask((Activity) mContext);
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {// 未安装支付宝， 需要弹出二维码，引导扫码支付

            // Without the Alipay app, the order string goes to PayQrCodeDialog for scanning. ok
            // reports success, while cancel only toasts and leaves this dialog open without any
            // callback to the game.
            PayQrCodeDialog.showPayQRcode((Activity) mContext, orderSn, orderInfo, payType, new Wan91DialogListener() {
                @Override
                public void ok() {
                    onPaySuccuss();
                }

                @Override
                public void cancel(String msg) {
                    ToastUtil.makeText(mContext, msg);
                }
            });
        }

    }

    /**
     * Same shape as gamePayByAlipay, but an empty url only toasts and sends nothing to the game's
     * callback.
     */
    public void gamePayByWX(final String orderSn, final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.makeText(mContext, "下单失败");
            return;
        }
        // 检测是否安装了微信
        if (AppUtil.isWxInstalled(mContext)) {
            // With WeChat installed the url opens in Pay91WanWebViewDialog. A failure there is
            // passed on with its own code and closes this dialog, unlike the QR path's cancel,
            // which keeps it open.
            Pay91WanWebViewDialog.showDialog((Activity) mContext, orderSn, url, new Pay91WanWebViewDialog.WxPayResultListener() {
                @Override
                public void onSuccess() {
                    onPaySuccuss();
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    CPCallback.onPayCallback().onFailure(errCode, msg);
                    JYPayDialog.this.dismiss();
                }
            });

        } else {
            PayQrCodeDialog.showPayQRcode((Activity) mContext, orderSn, url, payType, new Wan91DialogListener() {
                @Override
                public void ok() {
                    onPaySuccuss();
                }

                @Override
                public void cancel(String msg) {
                    ToastUtil.makeText(mContext, msg);
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log91.d(msg.obj.toString());
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The unchecked cast holds because only the payV2 worker thread posts
                    // SDK_PAY_FLAG, with the payV2 result map as obj.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        onPaySuccuss();
                    } else {
                        ToastUtil.makeText(mContext, "支付宝支付失败：" + payResult.getMemo());
                    }
                    break;
                }
                default:
                    ToastUtil.makeText(mContext, "支付失败");
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through exitPay rather than closing the dialog straight away.
        exitPay();
    }

    /**
     * 关闭界面，并弹窗拦截
     */
    private void exitPay() {
        final DorveNorExitDialog exitDialog = new DorveNorExitDialog(mContext);
        exitDialog.setCallBack(new Wan91DialogListener() {
            @Override
            public void ok() {
                // Confirming exit reports onFailure(-1) to the game and closes both the exit
                // dialog and this dialog. The empty cancel leaves both open.
                CPCallback.onPayCallback().onFailure(-1, "下单失败了");
                exitDialog.dismiss();
                dismiss();
            }

            @Override
            public void cancel(String msg) {
            }
        });
        exitDialog.show();
    }

    /**
     * Shared success path for every pay method: toast, onSuccess with an empty Bundle, then close.
     */
    void onPaySuccuss() {
        ToastUtil.makeText(mContext, "支付成功");
        CPCallback.onPayCallback().onSuccess(new Bundle());
        dismiss();
    }


    @Override
    public int getLayout() {

        // Orientation is checked when the layout is requested, so portrait and landscape each get
        // their own layout file.
        if (SDKUtils.isScreenOriatationPortrait(getContext())) {

            return R.layout.jy_activity_pay_portrait;
        } else {
            return R.layout.jy_activity_pay;

        }
    }

    @Override
    public void initView(View rootView) {
        // 加载支付页面数据
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                JYPayDialog.this.initPayData();
                JYPayDialog.this.initPayDetailsView();
                JYPayDialog.this.initPayBtnView();
                JYPayDialog.this.payCheckType(ivPayAlipay);
            }
        });
    }

    /**
     * 设置 订单的信息  数据
     *
     * @param bundle
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /*
     * 订单的信息  数据
     * */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * 展示订单的支付
     *
     * @param activity 上下文的Activity
     * @param bundle   具体的订单数据的信息
     */
    public static void showDialog(final Activity activity, final Bundle bundle) {

        // The constructor does not keep its Bundle argument, so setBundle is what makes the order
        // data available before show() triggers setup.
        JYPayDialog dialog = new JYPayDialog(activity, bundle);
        dialog.setBundle(bundle);
        // 显示
        dialog.show();

    }
}

/*
 * Shows a QR code for a payment string and polls the server until the order is paid or a fixed
 * number of checks has run. showPayQRcode sets the order number, the QR content and the pay type
 * before show(). The show listener needs all three to set the title, draw the code and start
 * polling. A successful query dismisses and calls ok(), and an error on the last scheduled check
 * dismisses and calls cancel. dismiss() disposes the polling, so closing with the back button also
 * stops the queries.
 */
package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.constant.JYWamPayConstant;
import com.dorvenor.plugin.simo.wan91.lib.listener.Wan91DialogListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.QRCodeUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.BaseDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

public class PayQrCodeDialog extends BaseDialog {
    private String payUrl;
    /**
     * Handle for the polling stream; null until the dialog has been shown.
     */
    private Disposable subscribe;
    private String order_sn;
    private int payType;
    private Wan91DialogListener callBack;
    private ImageView ivQrCode;

    public PayQrCodeDialog(@NonNull Context context, Wan91DialogListener callBack) {
        super(context);
        this.callBack = callBack;
    }

    /**
     * Stores the order number sent with every status query.
     */
    public void setOrderSn(String payMap) {
        this.order_sn = payMap;
    }

    /**
     * The value becomes the QR code content in showQRImage.
     */
    public void setPayMap(String payMap) {
        this.payUrl = payMap;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public int getLayout() {
        return R.layout.dorvenor_dialog_qrcode_pay;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.jy_back_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView jy_btn_tv_back = view.findViewById(R.id.jy_btn_tv_back);
        ivQrCode = view.findViewById(R.id.jy_iv_pay_QrCode);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Alipay and WeChat set their scan titles; any other value keeps the layout text.
                if (payType == JYWamPayConstant.DORVENOR_PAY_ALIPAY) {
                    jy_btn_tv_back.setText("支付宝扫码支付");
                } else if (payType == JYWamPayConstant.DORVENOR_PAY_WX) {
                    jy_btn_tv_back.setText("微信扫码支付");
                }
                showQRImage();
                startInterval();
            }
        });
    }

    public void showQRImage() {
        try {
            // A failure to build the bitmap is only printed; the image view is left unchanged and
            // polling still starts.
            Bitmap bitmap = QRCodeUtil.generateQrCodeBitmap(mContext, payUrl, null);
            ivQrCode.setVisibility(View.VISIBLE);
            ivQrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startInterval() {

        // Emits 0 to 19, the first after 1.5 s and then one every 1.5 s; the map shifts them to 1
        // to 20, so the last check fires 30 s after show. Each tick sends a new query without
        // waiting for earlier ones to answer.
        subscribe = Observable.intervalRange(0, 20, 1500, 1500, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Throwable {
                        return aLong + 1;
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        Log91.d("count: " + aLong);
                        NetApi.queryOrder(order_sn, new JsonCallback<String>() {
                            @Override
                            public void onError(Exception e) {
                                Log91.d("e: " + e.getMessage());
                                // Only an error on tick 20 ends the dialog; errors on ticks 1 to
                                // 19 are logged and polling goes on.
                                if (aLong == 20) {
                                    dismiss();
                                    callBack.cancel("时间超时");
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                // Any response here counts as paid. dismiss then disposes the
                                // stream so no more ticks fire, though queries already sent can
                                // still answer.
                                dismiss();
                                if (callBack != null) {
                                    callBack.ok();
                                }
                            }
                        });
                    }
                });
    }

    void stopInterval() {
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Disposing here stops the ticks however the dialog closes, including through the back
        // button.
        super.dismiss();
        stopInterval();
    }

    public static void showPayQRcode(Activity activity, String order_sn, String payMap, int payType, Wan91DialogListener callBack) {
        PayQrCodeDialog payQrCodeDialog = new PayQrCodeDialog(activity, callBack);
        payQrCodeDialog.setOrderSn(order_sn);
        payQrCodeDialog.setPayMap(payMap);
        payQrCodeDialog.setPayType(payType);
        payQrCodeDialog.show();
    }
}

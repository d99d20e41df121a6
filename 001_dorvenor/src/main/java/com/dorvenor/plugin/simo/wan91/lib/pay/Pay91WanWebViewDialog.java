/*
 * Hosts an H5 payment page in a WebView and checks the order whenever the host reports a lifecycle
 * event. On show the spinner starts and payUrl loads with a Referer header, while show() registers
 * the dialog on the default EventBus. WeChat wap-pay links are handed to the system as intents.
 * Each ActivityLife event starts an order query: success dismisses and notifies the listener, and
 * failure dismisses with a toast. dismiss() unregisters from the bus and stops the spinner.
 */
package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.custom.event.bean.ActivityLife;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Pay91WanWebViewDialog extends BaseDialog {

    private WebView mWebView;
    private ImageView loading;
    private ObjectAnimator mRotateAnim;
    private String orderID;
    private String payUrl;
    /**
     * Notified only after a successful order query; may be null, which the success path checks.
     */
    private WxPayResultListener listener;

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setListener(WxPayResultListener listener) {
        this.listener = listener;
    }

    public interface WxPayResultListener {
        void onSuccess();

        void onFailure(int i, String message);

    }

    public Pay91WanWebViewDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.jy_dialog_webview;
    }

    @Override
    public void initView(View view) {
        loading = view.findViewById(R.id.jy_loading_anim);
        Drawable loadingDrawable = view.getResources().getDrawable(R.drawable.jy_anim_loading_white);
        loading.setImageDrawable(loadingDrawable);
        // One full turn every 750 ms at constant speed, repeated without end (-1 is
        // ValueAnimator.INFINITE) and restarting from 0 each time.
        mRotateAnim = ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f);
        mRotateAnim.setDuration(750);
        mRotateAnim.setRepeatCount(-1);
        mRotateAnim.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnim.setInterpolator(new LinearInterpolator());

        mWebView =  view.findViewById(R.id.jy_pay_wv);

        mWebView.setKeepScreenOn(true);//保持屏幕高亮
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                startRotateAnim();
                // With an empty or unset URL nothing loads, while the spinner keeps turning.
                if (!TextUtils.isEmpty(payUrl)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Referer", ApiConstant.Referer);
                    mWebView.loadUrl(payUrl, map);
                }
            }
        });

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached pages.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(true);// 隐藏滚动条
        mWebView.getSettings().setJavaScriptEnabled(true);//支持JavaScript
        // Page scripts reach JsInterface methods through the global name payUtils.
        mWebView.addJavascriptInterface(new JsInterface(), "payUtils");//这个是用来执行h5语句的

        mWebView.setWebChromeClient(new WebChromeClient());

        WebViewClient mViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A WebView cannot open the weixin scheme, so these links go to the system.
                // Returning true stops the WebView from loading them, even when WeChat is absent.
                if (url.startsWith("weixin://wap/pay")) {
                    //判断是否安装微信
                    if (AppUtil.isInstallApp(mContext, "com.tencent.mm")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            ToastUtil.makeText(mContext, "未安装微信");
                        }
                    } else {
                        ToastUtil.makeText(mContext, "未安装微信");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        // 设置Web视图客户端
        mWebView.setWebViewClient(mViewClient);
    }

    /**
     * Goes through dismiss(), so the bus registration and the spinner are cleaned up too.
     */
    void closeDialog(String msg) {
        dismiss();
    }


    class JsInterface {
        /**
         * 注入JS函数
         */
        @JavascriptInterface
        public void getPayResult(String result) {
        }
    }

    void checkPayStatus() {
        // Any response that reaches onResponse counts as paid, whatever its body.
        NetApi.queryOrder(orderID, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                closeDialog("支付失败");
                ToastUtil.makeText(mContext,"支付失败");
            }

            @Override
            public void onResponse(String response) {
                dismiss();
                if(listener!=null){
                    listener.onSuccess();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Registers after super.show(); the isRegistered check avoids the EventBus error on
        // registering the same object twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void startRotateAnim() {
        mRotateAnim.start();
    }


    private void stopRotateAnim() {
        // Cancelling leaves the image at its current angle, so the rotation is set back to 0.
        if (mRotateAnim.isRunning()) {
            mRotateAnim.cancel();
            loading.setRotation(0);
        }
    }

    @Override
    public void dismiss() {
        // Unregistering first keeps further ActivityLife events from starting queries while the
        // dialog closes.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
        stopRotateAnim();
    }

    public static void showDialog(Activity context, String orderID, String payUrl, WxPayResultListener listener) {
        Pay91WanWebViewDialog pay91WanWebViewDialog = new Pay91WanWebViewDialog(context);
        pay91WanWebViewDialog.setOrderID(orderID);
        pay91WanWebViewDialog.setPayUrl(payUrl);
        pay91WanWebViewDialog.setListener(listener);
        pay91WanWebViewDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityLife message) {
        checkPayStatus();
    }
}

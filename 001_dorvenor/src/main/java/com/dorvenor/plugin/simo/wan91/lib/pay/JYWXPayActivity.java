package com.dorvenor.plugin.simo.wan91.lib.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付网页
 */

public class JYWXPayActivity extends Activity {
    String payUrl;
    String orderId;
    private ImageView btnClose;
    private WebView webview;
    private static final String TAG = "JYWXPayActivity";
    private static final String WEIXIN = "weixin:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jy_activity_wxpay_webview);
        // Both extras are read before initView, because initWebView loads payUrl at once; a
        // missing extra leaves the field null.
        payUrl = getIntent().getStringExtra("wxPayUrl");
        orderId = getIntent().getStringExtra("orderId");

        initView();
    }


    private void initView() {
        webview = findViewById(R.id.jy_pay_wv);
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                JYWXPayActivity.this.finish();
            }
        });

        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @TargetApi(16)
    private void initWebView() {
        webview.getSettings().setUseWideViewPort(true);// 可任意比例缩放
        webview.getSettings().setAppCacheEnabled(true);//是否使用缓存
        // LOAD_NO_CACHE makes each load go to the network even though the app cache is enabled
        // above.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setScrollbarFadingEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts can reach the JsInterface object as window.payUtils. Only its methods
        // marked @JavascriptInterface are callable from them.
        webview.addJavascriptInterface(new JsInterface(), "payUtils");
        webview.setWebChromeClient(new WebChromeClient());

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 微信支付链接交给微信打开
                if (url.startsWith("weixin://wap/pay")) {
                    if (AppUtil.isInstallApp(JYWXPayActivity.this, "com.tencent.mm")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.makeText(JYWXPayActivity.this, "未安装微信");
                        }
                    } else {
                        ToastUtil.makeText(JYWXPayActivity.this, "未安装微信");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling aborts any load whose certificate fails, so such a page is never
                // shown.
                handler.cancel();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        webview.setWebViewClient(webViewClient);

        Map<String, String> extHeader = new HashMap<>();
        // The Referer header goes only with this first request; later navigations inside the page
        // do not get it from here.
        extHeader.put("Referer", ApiConstant.Referer);
        webview.loadUrl(payUrl, extHeader);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and closes the activity only when there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Holds getPayResult, which page script can call as payUtils.getPayResult with an order id.
     */
    class JsInterface {
        @JavascriptInterface
        public void getPayResult(String orderId) {

        }
    }

}

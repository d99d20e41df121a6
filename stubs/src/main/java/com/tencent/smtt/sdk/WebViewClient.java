package com.tencent.smtt.sdk;

/**
 * Stand-in for X5's page client (see WebView): the system web view's callbacks reach it.
 */
public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}

package com.tencent.smtt.sdk;

/**
 * Stand-in for X5's cookie manager (see WebView): hands on to the system cookie manager.
 */
public class CookieManager {
    private static final CookieManager instance = new CookieManager();

    public static CookieManager getInstance() {
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }
}

package com.tencent.smtt.sdk;

/**
 * Stand-in for X5's browser client (see WebView): the system web view gets its default one.
 */
public class WebChromeClient {
}

package com.dorvenor.plugin.simo.windows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorvenor.plugin.simo.wan91.lib.utils.AppUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5GameWebView extends WebView {
    private String baseCDNUrl;

    public H5GameWebView(Context context) {
        super(context);
        getX5WebViewExtension();
        initSetting();
    }

    public H5GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getX5WebViewExtension();
        initSetting();
    }

    private void initSetting() {
        // Each view gets its own bridge instance, which keeps a reference back to this view so its
        // handlers can get a Context.
        H5GameJsInterface h5GameJsInterface = new H5GameJsInterface();
        h5GameJsInterface.setWebView(this);
        this.addJavascriptInterface(h5GameJsInterface, H5GameJsInterface.INTERFACE_NAME);
        WebSettings webSettings = getSettings();
        if(webSettings != null) {
            String userAgentString = webSettings.getUserAgentString();
            if(!TextUtils.isEmpty(userAgentString)) {
                // Rewrites the platform token so pages can tell they run inside this view; for
                // example, "Linux; Android 10" becomes "Linux; SIMandroidWebView 10".
                userAgentString = userAgentString.replace("Android","SIMandroidWebView");
                webSettings.setUserAgentString(userAgentString);
            }
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 适应屏幕，内容将自动缩放
            webSettings.setAppCacheEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);//允许Cookie
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDomStorageEnabled(true);

            // App-cache and database files go under the app's private files directory, in the
            // cache/ and db/ subfolders.
            String appCache = getContext().getFilesDir().getAbsolutePath() + "/cache/";
            webSettings.setAppCachePath(appCache);
            // 1024 × 1024 × 100 = 104,857,600 bytes, which is 100 MB.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 100);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            String databaseDir = getContext().getFilesDir().getAbsolutePath() + "/db/";
            webSettings.setDatabasePath(databaseDir);
            webSettings.setDatabaseEnabled(true);

        }
        WebChromeClient webChromeClient = new WebChromeClient();
        setWebChromeClient(webChromeClient);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        setWebViewClient(new WebViewClient() {
            @SuppressLint("WrongConstant")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截地址  手机QQ
                if (url.startsWith("mqqwpa://im/chat")) {
                    // When the isInstallQQ check succeeds, the chat link goes to an external app
                    // through ACTION_VIEW; otherwise a toast is shown. Both paths return true, so
                    // the view never loads the URL itself.
                    if (AppUtil.isInstallQQ(view.getContext())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK is needed because the view's Context is not guaranteed to be an
                        // Activity, and starting an activity from any other Context requires it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } else {
                        ToastUtil.makeText(view.getContext(), "您的手机未安装手机QQ");
                    } return true;
                }else if(url.startsWith("tel://")){
                    //拦截电话
                    String telNumber =  url.replaceAll("tel://", "");
                    AppUtil.toCallPhone(view.getContext(),telNumber);
                    return true;
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    // 站外链接交给浏览器打开，不带js接口
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Links reach this point when the host differs from the current page's host.
                    // For example, a page on a.example.com linking to b.example.com opens outside
                    // this view, so the new page never gets the androidUtils bridge. A null
                    // current URL becomes the string "null", which has no host.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    // Same-host links are loaded by an explicit call and reported as handled.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Only a finish callback that arrives with progress at 100 reaches the listener.
                if(webView.getProgress() == 100){
                    if(onH5FinishListener != null) {
                        onH5FinishListener.onFinish();
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInf = getContext().getApplicationInfo();
            // Remote debugging of page content is enabled only when the app is built as
            // debuggable.
            if (0 != (appInf.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许http和https混合内容
            webSettings.setMixedContentMode(0);
        }


    }

    private void loadEmptyUrl(WebView webview) {
        if (webview != null) {
            // Loading about:blank replaces the shown page while keeping the view itself; a null
            // view is ignored.
            webview.loadUrl("about:blank");
        }
    }

    private void reloadUrlNecessary(WebView webview) {
        // Reloading is left to the registered listener; with none set, the request is dropped.
        if (mOnRequireToReloadUrlListener != null) {
            mOnRequireToReloadUrlListener.handleReload(webview);
        }
    }

    static public interface OnRequireToReloadUrlListener {
        void handleReload(WebView webView);
    }

    private OnRequireToReloadUrlListener mOnRequireToReloadUrlListener;

    public void setOnRequireToReloadUrlListener(OnRequireToReloadUrlListener listener) {
        mOnRequireToReloadUrlListener = listener;
    }


    static public interface OnH5FinishListener{
        void onFinish();
    }

    /**
     * Read at each page finish from inside the WebViewClient, so it can be set or replaced at any
     * time.
     */
    private OnH5FinishListener onH5FinishListener;

    public void setOnH5FinishListener(OnH5FinishListener onH5FinishListener){
        this.onH5FinishListener = onH5FinishListener;
    }


}

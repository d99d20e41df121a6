/*
 * A WebView subclass that applies one fixed set of settings in every constructor: JavaScript on,
 * no cache, file access, and no saved forms or passwords. Several storage and cache settings are
 * applied by name through ReflectionUtil. A focus listener resets the private mDefaultScale field
 * on WebView. onDraw can move the view to a software layer when hardware drawing has been turned
 * off. A static helper deletes the app cache directory and two WebView databases.
 */
package com.dorvenor.plugin.simo.widgets.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvenor.plugin.simo.wan91.lib.utils.ReflectionUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class WebViewBase extends WebView {
    private boolean isUseGPU = true;

    public WebViewBase(Context context) {
        super(context);
        // Only this one-argument constructor tags the view with WebView.class.
        setTag(WebView.class);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void init() {
        // An initial scale of 0 leaves the starting zoom to the WebView's default.
        setInitialScale(0);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        requestFocusFromTouch();
        requestFocus();
        setFocusable(true);

        WebSettings webSettings = getSettings();

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        // Called by method name through ReflectionUtil instead of directly, so these settings are
        // not bound at compile time.
        ReflectionUtil.invoke(webSettings, "setPluginsEnabled", true);

        // 关闭变焦图标
        webSettings.setBuiltInZoomControls(false);

        // 打开变焦操作
        webSettings.setSupportZoom(true);

        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // 设置JavaScript
        webSettings.setJavaScriptEnabled(true);

        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置可访问文件
        webSettings.setAllowFileAccess(true);

        // 开启DOM storage API功能
        ReflectionUtil.invoke(webSettings, "setDomStorageEnabled", true);
        //数据库存储api开关，sdk默认的是false
        // 分为localStorage    localStorage是没有时间限制的数据存储
        // sessionStorage    sessionStorage有效期仅限于会话期间
        if (android.os.Build.VERSION.SDK_INT < 11) {
            // 开启navigator dump调试功能
            ReflectionUtil.invoke(webSettings, "setNavDump", true);
        }
        // The page cache size of 20 is only set below API 16.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            // 设置缓存CACHE的大小
            ReflectionUtil.invoke(webSettings, "setPageCacheCapacity", 20);
        }

        // 开启database storage API功能
        ReflectionUtil.invoke(webSettings, "setDatabaseEnabled", true);
        // 配置database storage的路径
        ReflectionUtil.invoke(webSettings, "setDatabasePath", getDataBasePath());
        // 配置应用缓存最大值
        ReflectionUtil.invoke(webSettings, "setAppCacheMaxSize", 8 * 1024 * 1024L); // 单位：字节
        // 开启Application cache storage 功能
        ReflectionUtil.invoke(webSettings, "setAppCacheEnabled", true);
        // 配置缓存存储的路径
        ReflectionUtil.invoke(webSettings, "setAppCachePath", getAppCachePath());


        // Each time the view gains focus, the private WebView field mDefaultScale is set to 1.0 by
        // reflection. Any exception, such as the field not being there, is ignored.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        Field field = WebView.class
                                .getDeclaredField("mDefaultScale");
                        field.setAccessible(true);
                        field.setFloat(WebViewBase.this, 1.0f);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onDraw(Canvas canvas) {
        // While isUseGPU is true, drawing is left unchanged. After
        // setEnableHardwareAccelerated(false), the next draw on a hardware canvas switches the
        // view to a software layer.
        if (!isUseGPU) {
            disableGPU(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Only stores the flag. It takes effect on the next onDraw, and setting it back to true does
     * not undo a software layer that was already set.
     */
    public void setEnableHardwareAccelerated(boolean useGPU) {
        if (isUseGPU != useGPU)
            isUseGPU = useGPU;
    }

    /**
     * 清除WebView缓存
     */
    public static void clearWebviewCache(Context context) {
        // Passing 0 days makes the cutoff "now", so every file and emptied subdirectory last
        // modified before this call is deleted.
        WebViewBase.clearCacheFolder(context.getCacheDir(), 0);
        System.out.println("cache = " + context.getCacheDir());

        // 清除数据库缓存
        context.deleteDatabase("webview.db");
        // Deletes both named WebView databases from the app's databases.
        context.deleteDatabase("webviewCache.db");
    }

    @TargetApi(11)
    private void disableGPU(Canvas canvas) {
        // Below API 11 nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (canvas.isHardwareAccelerated()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            return;
        }
    }


    // 获得缓存路径
    private String getAppCachePath() {
        // This path is passed to setAppCachePath.
        return getContext().getApplicationContext().getCacheDir()
                .getAbsolutePath();
    }

    // 获得数据库存储路径
    private String getDataBasePath() {
        // getDir makes the directory if it is missing. It is named with Android's "app_" prefix,
        // so it is app_database.
        return getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
    }

    /**
     * 清除文件夹中在指定天数之前修改的文件
     *
     * @param dir      根目录
     * @param numDays  时间（如：3天前的数据）
     */
    private static int clearCacheFolder(File dir, int numDays) {
        // Returns how many entries were deleted. It goes depth-first, so a subdirectory's files
        // are deleted before the directory itself, which can then be deleted once it is empty.
        int deletedFiles = 0;
        if (dir == null || !dir.isDirectory()) {
            return deletedFiles;
        }
        File[] children = dir.listFiles();
        if (children == null || children.length == 0) {
            return 0;
        }
        try {
            long now = new Date().getTime();
            for (File child : children) {
                if (child.isDirectory()) {
                    deletedFiles += clearCacheFolder(child, numDays);
                }
                // The long literal makes the product long. For example, 3 days gives a cutoff of
                // now minus 259200000 ms.
                if (child.lastModified() < now - numDays * 86400000L) {
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the walk at this level. The count so far is still returned.
            e.printStackTrace();
        }
        return deletedFiles;
    }



}

/*
 * Builds a separate Resources whose AssetManager loads both the app's own APK and the path
 * files/sdk/res, so lookups can reach either one. The AssetManager is created and filled through
 * reflection on addAssetPath, then wrapped with the context's display metrics and configuration.
 * One instance is built from the first context passed in, and later contexts are ignored.
 */
package com.dorvenor.plugin.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class ResHelper {
    private static ResHelper instance;
    private Resources mResources;
    private AssetManager mAssetManager;

    private ResHelper(Context context) {
        init(context);
    }

    public static ResHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResHelper(context);
        }
        return instance;
    }

    /**
     * The APK path is added before the external path and is skipped when empty. Any exception is
     * printed and leaves mResources and mAssetManager null, which ResourceUtils treats as having
     * no external resources.
     */
    private void init(Context context) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
            String resFilePath = resFile(context).getAbsolutePath();

            String apkPackageResourcePath = baseApkPath(context);
            if (!TextUtils.isEmpty(apkPackageResourcePath)) {
                Log91.i("重设原生资源--->" + apkPackageResourcePath);
                method.invoke(assetManager, apkPackageResourcePath);
            }
            Log91.i("设置外置资源resFilePath--->" + resFilePath);
            method.invoke(assetManager, resFilePath);

            mResources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            mAssetManager = mResources.getAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File resFile(Context context) {
        // Resolves to <filesDir>/sdk/res; the leading slash is joined as a child path, not taken
        // as absolute.
        return new File(context.getFilesDir(), "/sdk/res");
    }

    /**
     * Prefers getPackageResourcePath and falls back to running pm path and reading the first line
     * of its output. In both cases the text before the first slash is cut off, which leaves an
     * absolute path unchanged. An IOException from starting the process returns null.
     */
    public String baseApkPath(Context context) {
        String apkPackageResourcePath = null;
        try {
            apkPackageResourcePath = context.getApplicationContext().getPackageResourcePath();
            if (apkPackageResourcePath == null) {
                Process process = Runtime.getRuntime().exec("pm path " + context.getPackageName());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                apkPackageResourcePath = bufferedReader.readLine();
                Log91.i("getRuntime baseApkPath", apkPackageResourcePath);
            }

            Log91.i("getApplication baseApkPath", apkPackageResourcePath);

            // "pm path" 的输出带有 "package:" 前缀，从第一个 "/" 开始截取
            apkPackageResourcePath = apkPackageResourcePath.substring(apkPackageResourcePath.indexOf("/"));
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return apkPackageResourcePath;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public Resources getResources() {
        return mResources;
    }
}

/*
 * Application subclass that hands its lifecycle to an optional proxy listener and starts the SDK.
 * attachBaseContext reads a manifest meta-data entry, loads the class it names by reflection and
 * calls that class's attach hook. onCreate calls the proxy's create hook and then initialises
 * DorveNorSDK, and configuration changes are forwarded to the proxy as well. The listener field is
 * the shared state: it stays null when no class is configured or loading fails, and then every
 * hook is skipped.
 */
package com.dorvenor.plugin.simo.wan91.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;

public class DorveNorApplication extends Application{

    private static final String PROXY_NAME = "SM_APPLICATION_PROXY_NAME";

    /**
     * Set once in attachBaseContext; null means there is no proxy, which each callback checks
     * before calling it.
     */
    private IApplicationListener listener;
    private String DEFAULT_PKG_NAME;

    @Override
    public void onCreate() {
        super.onCreate();

        if (null != listener) {
            listener.onProxyCreate();
        }
        //初始化SDK
        DorveNorSDK.getInstance().init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must be set before initProxyApplication runs, because that method uses it to expand a
        // relative class name.
        DEFAULT_PKG_NAME = base.getPackageName();
        listener = initProxyApplication();
        if (null != listener) {
            listener.onProxyAttachBaseContext(base);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != listener) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    private IApplicationListener initProxyApplication() {
        String applicationListenerClassName = getMetaData(this, PROXY_NAME);
        // getMetaData returns an empty string when the key is missing, and Bundle.getString can
        // yield null, so both checks mean that no proxy is configured.
        if (applicationListenerClassName == null || TextUtils.isEmpty(applicationListenerClassName)) {
            return null;
        }
        // A leading dot makes the name relative to the package: with package com.example.game,
        // ".GameApp" becomes com.example.game.GameApp.
        if (applicationListenerClassName.startsWith(".")) {
            applicationListenerClassName = DEFAULT_PKG_NAME + applicationListenerClassName;
        }
        try {
            Class<?> applicationListenerClazz = Class.forName(applicationListenerClassName);
            // newInstance needs a public no-argument constructor; any of the listed failures is
            // printed and null is returned, so the app starts without a proxy.
            return (IApplicationListener) applicationListenerClazz.newInstance();
        } catch (ClassNotFoundException
                | InstantiationException
                | IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getMetaData(Application context, String key) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Bundle bundle = getAppMetaDataBundle(packageManager, packageName);
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return "";
    }

    private static Bundle getAppMetaDataBundle(PackageManager packageManager, String packageName) {
        Bundle bundle = null;
        try {
            bundle = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log91.e(e.getMessage());
        }
        return bundle;
    }

    private void initOAID(){
        SharedPreferencesUtils.getInstance().getOAID(this);
    }
}

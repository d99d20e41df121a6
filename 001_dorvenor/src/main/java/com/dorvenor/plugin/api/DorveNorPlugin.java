/*
 * Adapts the host's PluginInterface onto the DorveNorSDK singleton. launch takes a
 * LaunchParameter, stores the activity and class loader, and wires the host's event Observable and
 * SDKInterface from the extra objects. It then injects external resources into the activity and
 * initialises the SDK. Each later host call (login, pay, exit, lifecycle, activity and permission
 * results) goes straight to DorveNorSDK, and each SDK callback becomes a call on sdkInterface,
 * with 1 for success and -1 or an SDK error code for failure. The shared static instance is used
 * by launch, setOthers and the init and logout listeners, so launch must run before anything else.
 */
package com.dorvenor.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.bridge.LaunchParameter;
import com.dorvenor.bridge.PluginInterface;
import com.dorvenor.bridge.SDKInterface;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.cp.LogoutResult;
import com.dorvenor.plugin.simo.wan91.cp.UserResult;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnExitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnInitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLoginListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLogoutListener;
import com.dorvenor.plugin.simo.wan91.lib.pay.PayCallback;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;

import java.util.Map;
import java.util.Observable;

/**
 * Bridges the host's PluginInterface to DorveNorSDK. Every SDK result is forwarded to sdkInterface,
 * so it must be set by launch before any SDK callback fires.
 */
public class DorveNorPlugin implements PluginInterface {
    /**
     * Set by launch from the LaunchParameter. The same activity is also copied into mActivity and
     * used for resource injection and SDK initialisation.
     */
    public static Activity activity;
    /**
     * Host-supplied loader; its only use is loading android.app.ContextImpl during resource
     * injection.
     */
    private static ClassLoader mClassLoader;
    private static DorveNorPlugin instance;
    /**
     * Receives every result this plugin reports. Only setOthers assigns it, from the second extra
     * object, so it stays null when fewer than two extras are given.
     */
    private SDKInterface sdkInterface;
    /**
     * Becomes true in the SDK's init success callback and false in its failure callback.
     */
    private boolean init = false;

    private DorveNorPlugin() {

    }

    /**
     * Creates the single instance on first call; the synchronized re-check stops two threads that
     * both saw null from each building one.
     */
    public static DorveNorPlugin getInstance() {
        if (instance == null) {
            synchronized (DorveNorPlugin.class) {
                if (instance == null) {
                    instance = new DorveNorPlugin();
                }
            }
        }
        return instance;
    }

    private Activity mActivity;

    private void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Reads the host's optional extras by position: index 0 is the event Observable, index 1 the
     * SDKInterface, and index 2 a Boolean that sets both debug and HTTP logging. A null array or
     * one shorter than 2 leaves everything unset. A wrong type at index 0 or 2 lands in the outer
     * catch and is only logged.
     */
    private static void setOthers(Object[] objects) {
        if (objects == null) {
            return;
        }
        try {
            if (objects.length >= 2) {
                Observable eventObservable = (Observable) objects[0];
                ObservableUtils.getInstance().setEventObservable(null, eventObservable);
                // Own catch, so that a failed SDKInterface cast is logged and index 2 is still
                // read.
                try {
                    // Writes through the static instance, which launch assigns before calling
                    // here.
                    instance.sdkInterface = (SDKInterface) objects[1];
                } catch (Throwable throwable) {
                    Log91.i("SDKInterface 异常", throwable.getMessage());
                }
            }
            if (objects.length >= 3) {
                Log91.setDEBUG((Boolean) objects[2]);
                Log91.setHttpLog((Boolean) objects[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log91.i("setOthers", "获取其他参数异常");
        }
    }

    /**
     * 插件入口
     **/
    public static DorveNorPlugin launch(LaunchParameter launchParameter) {
        // Order matters here: the activity and extras are stored before injection and before
        // initSDK, because the init callbacks call sdkInterface. Any throwable clears instance and
        // the method returns null, so the host can tell the launch failed.
        try {
            instance = DorveNorPlugin.getInstance();
            mClassLoader = launchParameter.getClassLoader();
            DorveNorPlugin.activity = launchParameter.getActivity();
            instance.setActivity(DorveNorPlugin.activity);
            setOthers(launchParameter.getOthers());
            Log91.i("开始注入资源", "start");
            // Swaps the activity's Resources for ones that also read the files-dir resource path;
            // see ResourceUtils.
            ResourceUtils.getInstance().injectResource(DorveNorPlugin.activity, mClassLoader);
            Log91.i("开始注入资源", "end");
            // The SDK is given the Application first, then initSDK gets the activity and the init
            // listener.
            DorveNorSDK.getInstance().init(launchParameter.getActivity().getApplication());
            DorveNorSDK.getInstance().initSDK(DorveNorPlugin.activity, new OnInitListener() {
                @Override
                public void onSuccess() {
                    // Both callbacks go through the static instance, so they report to whatever
                    // sdkInterface is set when they fire.
                    instance.init = true;
                    Log91.i("dat 初始化成功，可以调用登录");
                    instance.sdkInterface.initSuccess();
                }

                @Override
                public void onFail(String msg) {
                    instance.init = false;
                    instance.sdkInterface.initFail();
                    Log91.i("dat 初始化失败:" + msg);
                }
            });
            DorveNorSDK.getInstance().setOnLogoutListener(new OnLogoutListener() {
                @Override
                public void onLogoutResult(LogoutResult logoutResult) {
                    // Code and message from the SDK are passed on unchanged.
                    instance.sdkInterface.logoutResult(logoutResult.getCode(), logoutResult.getResultMsg());
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            instance = null;
            Log91.i("插件启动异常:", throwable.getMessage());
        }
        return instance;
    }

    /**
     * 登录
     **/
    @Override
    public void loginSDK() {
        DorveNorSDK.getInstance().login(new OnLoginListener() {
            @Override
            public void onFinish(UserResult userResult) {
                // Only result codes -1 and 1 are reported; any other code produces no loginResult
                // call at all.
                switch (userResult.getResultCode()) {
                    case -1:
                        DorveNorPlugin.this.sdkInterface.loginResult(-1, "登录失败", null);
                        break;
                    case 1:
                        Bundle infoBundle = new Bundle();
                        infoBundle.putString("plugin_userId", userResult.getUserId());
                        infoBundle.putString("plugin_token", userResult.getToken());
                        // Device time in whole seconds, e.g. 12,345,678 ms gives "12345".
                        infoBundle.putString("plugin_timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                        infoBundle.putInt("plugin_ageStatus", userResult.getAgeStatus());
                        infoBundle.putString("plugin_birthday", userResult.getBirthday());
                        infoBundle.putString("plugin_extra_param", userResult.getExtra_param());
                        DorveNorPlugin.this.sdkInterface.loginResult(1, "登录成功", infoBundle);
                        break;
                }
            }
        });
    }

    @Override
    public void logout() {
        DorveNorSDK.getInstance().logout();
    }

    /**
     * 退出游戏
     **/
    @Override
    public void exit() {
        DorveNorSDK.getInstance().exit(new OnExitListener() {
            @Override
            public void onSuccess() {
                // Exit maps to 1 or -1; the failure message is not forwarded.
                DorveNorPlugin.this.sdkInterface.exitResult(1);
            }

            @Override
            public void onFail(String msg) {
                DorveNorPlugin.this.sdkInterface.exitResult(-1);
            }
        });
    }

    /**
     * 创建角色
     **/
    @Override
    public void roleCreate(Map<String, String> roleInfo) {
        DorveNorSDK.getInstance().roleCreate(roleInfo);
    }

    @Override
    public void setGameAccount(Map<String, String> roleInfo) {
        DorveNorSDK.getInstance().setGameAccount(roleInfo);
    }

    /**
     * 支付
     **/
    @Override
    public void doPay(Map<String, String> payinfo) {
        DorveNorSDK.getInstance().pay(payinfo, new PayCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Success is always reported as 1 with the SDK's bundle; failure passes the SDK's
                // own error code and message with a null bundle.
                DorveNorPlugin.this.sdkInterface.payResult(1, "支付成功", bundle);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DorveNorPlugin.this.sdkInterface.payResult(errorCode, msg, null);
            }
        });
    }

    /**
     * 生命周期调用
     **/
    @Override
    public void onResume(Context activity) {
        // The context argument is not used by any lifecycle method; each only calls the matching
        // SDK method.
        DorveNorSDK.getInstance().onResume();
    }

    @Override
    public void onPause(Context activity) {
        DorveNorSDK.getInstance().onPause();
    }

    @Override
    public void onStart(Context activity) {
        DorveNorSDK.getInstance().onStart();
    }

    @Override
    public void onStop(Context context) {
        DorveNorSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy(Context activity) {
        DorveNorSDK.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DorveNorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DorveNorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onKillProcess(Context context) {

    }

    @Override
    public void test(String uid) {

    }
}

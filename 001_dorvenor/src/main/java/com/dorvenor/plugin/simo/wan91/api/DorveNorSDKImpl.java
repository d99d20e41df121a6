/*
 * Implements the SDK's public calls as one lazily created instance that keeps the game's main
 * activity and the callbacks the game hands in. init stores the application; initSDK stores the
 * activity, loads the game config, and then requests permissions, builds the shared HTTP client
 * and calls the init API. That API's response sets global switches in GameSDKConstant and either
 * starts an SDK download or reports success. login, logout, pay and exit each check for the
 * activity stored by initSDK and run their work on its UI thread. Other classes read the stored
 * login, logout and pay callbacks back through getters.
 */
package com.dorvenor.plugin.simo.wan91.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvenor.plugin.simo.custom.event.bean.ActivityLife;
import com.dorvenor.plugin.simo.custom.net.okhttp.OkHttpUtils;
import com.dorvenor.plugin.simo.easypermissions.PermissionsManager;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import com.dorvenor.plugin.simo.wan91.cp.LogoutResult;
import com.dorvenor.plugin.simo.wan91.cp.UserResult;
import com.dorvenor.plugin.simo.wan91.data.InItResult;
import com.dorvenor.plugin.simo.wan91.download.SDKUpdateHelper;
import com.dorvenor.plugin.simo.wan91.lib.constant.ApiConstant;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.floatView.FloatViewManager;
import com.dorvenor.plugin.simo.wan91.lib.game.JYTrackManager;
import com.dorvenor.plugin.simo.wan91.lib.game.RolePresenter;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnExitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnInitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLoginListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLogoutListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.Wan91DialogListener;
import com.dorvenor.plugin.simo.wan91.lib.login.LoginPresenter;
import com.dorvenor.plugin.simo.wan91.lib.pay.DorveNorPayPresenter;
import com.dorvenor.plugin.simo.wan91.lib.pay.PayCallback;
import com.dorvenor.plugin.simo.wan91.lib.utils.JYGameConfig;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.CustomLoggerInterceptor;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.DorveNorExitDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class DorveNorSDKImpl extends DorveNorSDK {

    private static final String TAG = "YTSSDK";

    public static final int perRequestCode = 106;

    /**
     * The activity passed to initSDK; it stays null until then, and every public action checks it
     * first.
     */
    private Activity mContext;

    private OnLoginListener mLoginCallback;

    private Application mApplication;

    private static DorveNorSDKImpl instance;

    private Context mApplicationContext;

    private PayCallback mPayCallback;

    private OnLogoutListener mOnLogoutListener;

    private Intent mIntent;

    private OnInitListener mOnInitListener;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static DorveNorSDKImpl getInstance() {
        if (instance == null) {
            synchronized (DorveNorSDKImpl.class) {
                if (instance == null) {
                    instance = new DorveNorSDKImpl();
                }
            }
        }
        return instance;
    }

    private DorveNorSDKImpl() {
    }


    @Override
    public void init(Application application) {
        //初始化
        mApplicationContext = application.getApplicationContext();
        mApplication = application;
    }

    @Override
    public void initSDK(final Activity mainActivity, final OnInitListener listener) {
        // Kept in a field because the nested callbacks below report through mOnInitListener rather
        // than the parameter.
        mOnInitListener = listener;
        mContext = mainActivity;
        // The rest of startup runs only if the game config loads; on failure its message goes
        // straight to the game's listener.
        JYGameConfig.initGameConfig(mainActivity, new OnInitListener() {
            @Override
            public void onSuccess() {
                // The permission request and HTTP client setup happen only after the config
                // succeeds, and the client is built before NetApi.init is called.
                detectionPermission(mainActivity);
                initOkhttp3();
                NetApi.init(new JsonCallback<InItResult>() {
                    @Override
                    public void onError(Exception e) {
                        // A failed init request shows a toast, then passes the exception message
                        // to onFail.
                        ToastUtil.makeText(mContext, "91玩初始化失败，请检查appId是否正确");
                        mOnInitListener.onFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(InItResult response) {
                        ApiConstant.initAPI(response, mOnInitListener);

                        // Each flag is true only when the server field is exactly 1; any other
                        // value, such as 0 or 2, leaves it false.
                        GameSDKConstant.isCertificate = response.getReal_name_auth() == 1;//默认不认证
                        GameSDKConstant.isForceBindPhone = response.getBind_phone() == 1;//默认不绑定手机号码
                        GameSDKConstant.NoticeSwitch = response.getNotice_switch() == 1;
                        GameSDKConstant.NoticeUrl = response.getNotice_url();//公告链接


                        //获取上次缓存的版本
                        int lastUpdate = SharedPreferencesUtils.getInstance().getLastUpdate(mContext);
                        Log91.d("当前缓存版本:" + lastUpdate);
                        boolean needUpdate = SDKUpdateHelper.checkSDKVersion(response.getGame_source_info(), lastUpdate);
                        // When an update is needed, this branch does not call onSuccess or record
                        // activation.
                        if (needUpdate) {
                            SDKUpdateHelper.downLoad(mContext, response.getGame_source_info());
                        } else {
                            // On a first run (cache 0) the server's sdk_version is stored, so
                            // later starts compare against it; a nonzero cached value is left as
                            // is.
                            if (lastUpdate == 0) {
                                SharedPreferencesUtils.getInstance().setLastUpdate(mContext, response.getGame_source_info().getSdk_version());
                            }
                            mOnInitListener.onSuccess();//初始化成功
                            JYTrackManager.initActivation(mContext);

                        }
                    }


                });

            }

            @Override
            public void onFail(String msg) {
                mOnInitListener.onFail(msg);//初始化失败
            }
        });
    }

    @Override
    public void login(OnLoginListener listener) {
        // The callback is stored before the isLogining check, so a repeated call during a login
        // still replaces it. getLoginCallback clears that flag.
        this.mLoginCallback = listener;
        if (GameSDKConstant.isLogining) {
            Log91.d("正在进行登录，不可以重复调用");
            return;
        }
        // Without initSDK, a result with code -1 is sent through CPCallback.onLoginCallback
        // instead of the given listener.
        if (mContext == null) {
            UserResult userResult = new UserResult();
            userResult.setResultCode(-1);
            userResult.setResultMsg("请先进行initSDK");
            CPCallback.onLoginCallback(userResult);
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginPresenter.instance().doLogin(mContext);//去登陆页面
            }
        });

    }

    @Override
    public void logout() {
        //账号的注销
        if (mContext == null || !GameSDKConstant.isLogin) {
            CPCallback.onLogoutListener(new LogoutResult(-1, "未登录"));
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginPresenter.instance().doLogout(mContext);
            }
        });
    }

    @Override
    public void pay(final Map<String, String> payInfos, PayCallback callback) {
        this.mPayCallback = callback;
        // The callback is stored first, then failure is reported directly to it with code -1 when
        // there is no activity or no login.
        if (mContext == null || !GameSDKConstant.isLogin) {
            callback.onFailure(-1, "请先进行初始化或登录");

            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getActivity returns the same stored activity.
                DorveNorPayPresenter.doPay(getActivity(), payInfos);
            }
        });

    }

    @Override
    public void exit(final OnExitListener exitListener) {
        //弹框，退出游戏
        if (mContext == null) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DorveNorExitDialog exitDialog = new DorveNorExitDialog(mContext);
                exitDialog.setCallBack(new Wan91DialogListener() {
                    @Override
                    public void ok() {
                        // The listener is notified before the activity finishes and the process
                        // ends with status 0, because nothing after System.exit runs.
                        exitDialog.dismiss();
                        exitListener.onSuccess();
                        mContext.finish();
                        System.exit(0);

                    }

                    @Override
                    public void cancel(String msg) {
                        // Cancel only reports failure with a fixed message; this handler does not
                        // dismiss the dialog.
                        exitListener.onFail("取消");
                    }
                });
                exitDialog.show();
            }
        });
    }

    @Override
    public void setOnLogoutListener(OnLogoutListener listener) {
        this.mOnLogoutListener = listener;
    }

    @Override
    public void setGameAccount(Map<String, String> accountDate) {
        RolePresenter.instance().setGameAccount(accountDate);

    }

    @Override
    public void roleCreate(Map<String, String> createDate) {
        RolePresenter.instance().createRole(createDate);
    }

    @Override
    public void setCPMainActivity(Class<?> mainActivity) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context
        // rather than from an activity.
        Intent intent = new Intent(mApplicationContext, mainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public void setCPMainActivity(String mainActivity) {
        Intent intent = new Intent();
        // The class name is resolved inside this app's own package, so it must be the fully
        // qualified activity class name.
        intent.setClassName(mApplicationContext.getPackageName(), mainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public Intent getCPMainActivity() {
        // This is null until one of the setCPMainActivity overloads has run.
        return mIntent;
    }

    private boolean isGameMainActivity(Activity activity) {
        if (mContext == null || mContext != activity) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        if (mContext == null) {
            return;
        }
        // An ActivityLife event with code 3 is posted to the default EventBus before the float
        // view is shown.
        EventBus.getDefault().post(new ActivityLife(3));
        showFloat();
    }

    @Override
    public void onPause() {
        if (mContext == null) {
            return;
        }
        // This pairs with onResume so the float view is visible only while the game activity is in
        // the foreground.
        hideFloat();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    public OnLoginListener getLoginCallback() {
        // Reading the callback also clears isLogining, which reopens the guard in login. Any
        // caller that fetches it resets the flag.
        GameSDKConstant.isLogining = false;
        return mLoginCallback;
    }

    public OnLogoutListener getOnLogoutListener() {
        return mOnLogoutListener;
    }


    public PayCallback getPayCallback() {
        return mPayCallback;
    }

    private void detectionPermission(Activity activity) {
        // Permissions are requested only when PermissionsManager reports that some are missing.
        if (!PermissionsManager.hasPermissions(activity)) {
            //动态申请权限
            PermissionsManager.requestPermission(activity);
        }
    }


    private void showFloat() {
        // Show and hide both go to the UI thread, and FloatViewManager gets the stored activity.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatViewManager.getInstance(mContext).show();
            }
        });
    }

    private void hideFloat() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatViewManager.getInstance(mContext).hide();
            }
        });
    }

    @Override
    public Context getContext() {
        // This returns the application context, not the activity, and is null before init.
        return mApplicationContext;
    }

    @Override
    public Activity getActivity() {
        return mContext;
    }


    private void initOkhttp3() {
        try {
            // Interceptor output goes to Log91.i under the tag "JsonCallback".
            CustomLoggerInterceptor loggerInterceptor = new CustomLoggerInterceptor(new CustomLoggerInterceptor.Logger() {
                @Override
                public void log(int priority, String message) {
                    Log91.i("JsonCallback", message);
                }
            });
            // BODY level logs full request and response bodies.
            loggerInterceptor.setLevel(CustomLoggerInterceptor.Level.BODY);

            //其他配置
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
            // The logging interceptor is added only when Log91.isHttpLog is true; otherwise the
            // client is built without it.
            if (Log91.isHttpLog()) {
                builder.addInterceptor(loggerInterceptor);
            }
            OkHttpClient client = builder.build();
            // The built client is registered with OkHttpUtils for the SDK's later requests.
            OkHttpUtils.initClient(client);
        } catch (Exception e) {
        }

    }


}

/*
 * Demo activity that drives a game-platform SDK through its lifecycle. On create it initializes
 * the SDK, logs in automatically once init succeeds and, on a successful login, reports a fixed
 * sample role to the SDK. Buttons start login, logout, payment, exit and role creation, and a test
 * button runs initialization again. Logout results feed back into login, so a successful logout
 * starts a new login. Activity results, permission results and the back key are handed to the SDK.
 */
package com.dorvenor.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.cp.LogoutResult;
import com.dorvenor.plugin.simo.wan91.cp.UserResult;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnExitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnInitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLoginListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLogoutListener;
import com.dorvenor.plugin.simo.wan91.lib.pay.PayCallback;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;

import java.util.HashMap;
import java.util.Map;

public class MainGameActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "MainActivity";
    private Button btn_login;
    private Button btn_logout;
    private Button btn_pay;
    private Button btn_on_plugin_message;
    private Button btn_create_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_game);
        btn_login = findViewById(R.id.btn_login);
        btn_logout = findViewById(R.id.btn_logout);
        btn_pay = findViewById(R.id.btn_pay);
        btn_on_plugin_message = findViewById(R.id.btn_on_plugin_message);
        btn_create_info = findViewById(R.id.btn_create_info);
        btn_login.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_on_plugin_message.setOnClickListener(this);
        btn_create_info.setOnClickListener(this);

        Log.d(TAG,"onCreate 重新被执行");
        // Both logging flags are set before sdkInit runs, so they are already on when
        // initialization starts.
        Log91.setDEBUG(true);
        Log91.setHttpLog(true);

        // Init success calls login(), so opening the activity leads straight into the login flow
        // without a button press.
        sdkInit();
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a fresh init and registers the logout listener again, and each
                // successful init triggers another login.
                sdkInit();
                Toast.makeText(MainGameActivity.this,"测试",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the stored buttons, and any other view falls
        // through and does nothing.
        if (v == btn_login) {
            login();
        } else if (v == btn_logout) {
            logout();
        } else if (v == btn_pay) {
            pay();
        } else if (v == btn_on_plugin_message) {
            // Despite the field name, this button runs the exit flow.
            exit();
        } else if (v == btn_create_info) {
            createAccount();
        }
    }

    /**
     * Both callbacks only log, and neither calls finish() on this activity.
     */
    private void exit() {
        DorveNorSDK.getInstance().exit(new OnExitListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG,"退出");
            }

            @Override
            public void onFail(String msg) {
                Log.d(TAG,"取消退出");
            }
        });
    }

    /**
     * Sends the same fixed sample role that the login callback passes to setGameAccount. Every
     * value is a string, including numeric ones such as role_level "59" and combat_number "8000".
     */
    private void createAccount() {
        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("server_id", "123");
        userInfo.put("server_name", "测试1区");
        userInfo.put("role_id", "651324");
        userInfo.put("role_name", "老道");
        userInfo.put("role_level", "59");
        userInfo.put("extra", "{other:\"other\"}");
        userInfo.put("combat_number", "8000");
        DorveNorSDK.getInstance().roleCreate(userInfo);
    }

    /**
     * cpOrderId is the current time in milliseconds, so two payments started in the same
     * millisecond would share an order ID.
     */
    private void pay() {
        Map<String, String> params = new HashMap<String, String>();
        //游戏cp订单号，以当前时间戳生成
        params.put("cpOrderId", String.valueOf(System.currentTimeMillis()));
        //商品ID
        params.put("productId", "123456");
        //商品名称
        params.put("productName", "一包钻石");
        //价格
        params.put("money", "1");
        DorveNorSDK.getInstance().pay(params, new PayCallback() {
            @Override
            public void onSuccess(Bundle data) {
                Log.d(TAG,"支付成功");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG,"onFailure");
            }
        });
    }

    private void logout() {
        DorveNorSDK.getInstance().logout();
    }

    private void login() {
        DorveNorSDK.getInstance().login(loginCallback);
    }

    /**
     * The login started on init success uses the shared loginCallback field, so results from
     * automatic and button logins go through the same handling.
     */
    private void sdkInit() {
        Log.d(TAG, "demo: init sdk :");
        DorveNorSDK.getInstance().initSDK(this, new OnInitListener() {
            @Override
            public void onSuccess() {
                login();
            }
            @Override
            public void onFail(String msg) {
                Log.d(TAG,"初始化失败:"+msg);
            }
        });
        DorveNorSDK.getInstance().setOnLogoutListener(logoutCallback);
    }


    /**
     * Result code 1 is handled as success and -1 as failure. Any other code matches no case and
     * does nothing. On success the uid and age status are logged, and the sample role map is
     * passed to setGameAccount.
     */
    private OnLoginListener loginCallback = new OnLoginListener() {
        @Override
        public void onFinish(UserResult userResult) {
            switch (userResult.getResultCode()) {
                case 1:
                    String uid = userResult.getUserId();
                    Log.w(TAG, "sdk登录成功, uid：" + uid + ", ageStatus="+userResult.getAgeStatus());

                    HashMap<String, String> userInfo = new HashMap<>();
                    userInfo.put("server_id", "123");
                    userInfo.put("server_name", "测试1区");
                    userInfo.put("role_id", "651324");
                    userInfo.put("role_name", "老道");
                    userInfo.put("role_level", "59");
                    userInfo.put("extra", "{other:\"other\"}");
                    userInfo.put("combat_number", "8000");
                    DorveNorSDK.getInstance().setGameAccount(userInfo);
                    break;
                case -1:
                    Log.d(TAG,"sdk登录回调：登录失败:"+userResult.getResultMsg());
                    break;
            }

        }
    };

    /**
     * Code 1 starts login() before the log line. Every code, including 1, is then logged with its
     * message.
     */
    private OnLogoutListener logoutCallback = new OnLogoutListener() {
        @Override
        public void onLogoutResult(LogoutResult logoutResult) {
            if (logoutResult.getCode() == 1) {
                // 注销成功，重新登录
                login();
            }
            Log.i(TAG, logoutResult.getCode() + ", sdk注销回调：" + logoutResult.getResultMsg());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super, with no filter on requestCode, so the SDK receives every result
        // delivered to this activity.
        DorveNorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every permission result on to the SDK unchanged, after the default handling.
        DorveNorSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key runs the SDK exit flow instead of
        // closing the activity by default.
        exit();
    }
}

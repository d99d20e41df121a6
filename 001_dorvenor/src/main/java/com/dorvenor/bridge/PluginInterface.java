/*
 * Lists every entry point a host drives on a plug-in: account actions such as login, logout, exit,
 * role and account details and payment; the forwarded activity lifecycle steps; and the activity
 * and permission results.
 */
package com.dorvenor.bridge;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/** What a host calls on a launched plug-in. */
public interface PluginInterface {
    void loginSDK();

    void logout();

    void exit();

    void roleCreate(Map<String, String> roleInfo);

    void setGameAccount(Map<String, String> roleInfo);

    /**
     * Payment details arrive as string pairs; this interface fixes no keys, so host and plug-in
     * must agree on them.
     */
    void doPay(Map<String, String> payinfo);

    void onResume(Context activity);

    void onPause(Context activity);

    void onStart(Context activity);

    void onStop(Context context);

    void onDestroy(Context activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onKillProcess(Context context);

    void test(String uid);
}

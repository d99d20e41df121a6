/*
 * Declares what the game can ask of the SDK: setup, login, logout, payment, exit, account and role
 * reporting, and the main activity to return to. It also declares the Activity lifecycle and
 * permission callbacks a host passes on. getInstance returns the object
 * DorveNorSDKImpl.getInstance gives, so callers depend only on this abstract type.
 */
package com.dorvenor.plugin.simo.wan91.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvenor.plugin.simo.wan91.lib.listener.OnExitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnInitListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLoginListener;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnLogoutListener;
import com.dorvenor.plugin.simo.wan91.lib.pay.PayCallback;

import java.util.Map;

/**
 * The SDK facade the game and the plug-in call; the single implementation is DorveNorSDKImpl.
 */
public abstract class DorveNorSDK {

    /**
     * Makes no instance here; every caller gets whatever DorveNorSDKImpl.getInstance returns.
     */
    public static DorveNorSDK getInstance() {
        return DorveNorSDKImpl.getInstance();
    }

    public abstract void init(Application application);

    public abstract void initSDK(Activity mainActivity, OnInitListener listener);

    public abstract void login(OnLoginListener listener);

    public abstract void logout();

    public abstract void pay(Map<String, String> payInfos, PayCallback callback);

    public abstract void exit(OnExitListener exitListener);

    public abstract void setOnLogoutListener(OnLogoutListener listener);

    public abstract void setGameAccount(Map<String, String> accountDate);

    public abstract void roleCreate(Map<String, String> createDate);

    /**
     * Two forms of the same setting, taking either a class object or a class name.
     */
    public abstract void setCPMainActivity(Class<?> mainActivity);

    public abstract void setCPMainActivity(String mainActivity);

    public abstract Intent getCPMainActivity();

    /**
     * The hooks from here down take the host Activity's own arguments, so the host must call each
     * one from its matching callback.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestroy();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract Context getContext();

    public abstract Activity getActivity();
}

/*
 * Forwards login and logout results to the listeners held by the DorveNorSDKImpl singleton, and
 * hands back its stored pay callback, so SDK code can report results without keeping the game's
 * listeners itself.
 */
package com.dorvenor.plugin.simo.wan91.api;

import com.dorvenor.plugin.simo.wan91.cp.LogoutResult;
import com.dorvenor.plugin.simo.wan91.cp.UserResult;
import com.dorvenor.plugin.simo.wan91.lib.pay.PayCallback;

/**
 * Hands the SDK's results to the listeners the game gave DorveNorSDK.
 */
public class CPCallback {

    public static void onLoginCallback(UserResult result) {
        DorveNorSDKImpl.getInstance().getLoginCallback().onFinish(result);
    }

    public static void onLogoutListener(LogoutResult result) {
        DorveNorSDKImpl.getInstance().getOnLogoutListener().onLogoutResult(result);
    }

    public static PayCallback onPayCallback() {
        return DorveNorSDKImpl.getInstance().getPayCallback();
    }
}

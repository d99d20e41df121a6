/*
 * Decides which post-login dialog to show and sends real-name verification. certificateSwitch
 * chooses between the real-name dialog and the bind-phone dialog, and falls back to the notice
 * dialog when the bind-phone step shows nothing. A successful verification in CertificateDialog
 * moves on to the bind-phone step. Per-account and per-URL records in SharedPreferencesUtils stop
 * the automatic bind-phone and notice dialogs from repeating.
 */
package com.dorvenor.plugin.simo.wan91.certificate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.login.DorveNorUserInfo;
import com.dorvenor.plugin.simo.wan91.lib.user.NoticeWebDialog;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.BindPhoneDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificateManager {
    //实名认证
    public static void certificateSwitch(Context mContext) {
        String s = JYLoginManager.getUserInfo().getAge_status();
        // An age_status of "0" marks an unverified user; a null or empty status skips straight to
        // the bind-phone and notice path.
        if (GameSDKConstant.isCertificate && !TextUtils.isEmpty(s) && s.equals("0")) {
            new CertificateDialog(mContext).show();
        } else {
            if (!showBindPhoneDialog(mContext, false))
                showNoticeDialog(mContext, false);
        }
    }

    /**
     * Returns true only when it showed a dialog. With isFloat the dialog is shown whatever the
     * per-account flag says; otherwise it is shown only while that flag is true. Both paths clear
     * the flag, so the automatic path runs at most once per account.
     */
    public static boolean showBindPhoneDialog(Context mContext, boolean isFloat) {
        if (GameSDKConstant.isPhoneBind)
            return false;
        String account = DorveNorUserInfo.getUserInfo(mContext).getAccount();
        boolean isFirstStart = SharedPreferencesUtils.getInstance().getIsRegisterBind(mContext, account);
        if (isFloat) {
            new BindPhoneDialog(mContext, true).show();
            SharedPreferencesUtils.getInstance().setIsRegisterBind(mContext, account, false);
        } else if (isFirstStart) {
            new BindPhoneDialog(mContext, false).show();
            SharedPreferencesUtils.getInstance().setIsRegisterBind(mContext, account, false);
        } else {
            return false;
        }
        return true;
    }

    public static void showNoticeDialog(Context mContext, boolean isFloat) {
        // Any other Context shows nothing, because runOnUiThread needs an Activity.
        if (mContext instanceof Activity) {
            Activity a = (Activity) mContext;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFloat) {
                        new NoticeWebDialog(mContext).show();
                    } else {
                        if (GameSDKConstant.NoticeSwitch && !TextUtils.isEmpty(GameSDKConstant.NoticeUrl)) {
                            // The stored date is keyed by the notice URL, so a given URL is shown
                            // at most once per day, while a new URL has its own record and can
                            // show the same day.
                            if (!getDate().equals(SharedPreferencesUtils.getInstance().getShowNoticeDate(mContext, GameSDKConstant.NoticeUrl))) {
                                new NoticeWebDialog(mContext).show();
                                SharedPreferencesUtils.getInstance().setShowNoticeDate(mContext, GameSDKConstant.NoticeUrl, getDate());
                            }
                        }
                    }
                }
            });
        }
    }

    public static void realNameVerify(Context mContext, String idCard, String realName, JsonCallback<String> callback) {
        // Checks the ID card before the name and returns without calling the callback, so the
        // calling dialog stays open.
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.makeText(mContext, "请填写身份证号");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.makeText(mContext, "请填写真实姓名");
            return;
        }
        NetApi.JYRealNameVerify(idCard, realName, callback);

    }

    public static String getDate() {
        // Builds a new formatter on each call, using the default time zone and locale, and yields
        // an eight-digit yyyyMMdd string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(new Date());
        return date;
    }
}

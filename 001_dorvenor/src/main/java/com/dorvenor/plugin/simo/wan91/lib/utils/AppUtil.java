/*
 * Checks for installed apps by asking PackageManager for their package info, using fixed package
 * names. Dial and chat intents go through one helper. That helper adds FLAG_ACTIVITY_NEW_TASK and
 * shows a toast instead of crashing when no app handles the intent.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Installed-app checks and the clipboard, dial and QQ chat intents that the pages ask for. */
public class AppUtil {
    public static String getAPPName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isInstallApp(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a missing package, and that becomes
        // false. On newer Android, package visibility rules can also hide an installed app from
        // this check.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstallApp(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWxInstalled(Context context) {
        return isInstallApp(context, "com.tencent.mm");
    }

    public static boolean isInstallQQ(Context context) {
        return isInstallApp(context, "com.tencent.mobileqq");
    }

    public static void openQQ2(Context context, String qq) {
        // The number is appended as the uin query value of the chat URI.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
    }

    public static void toCallPhone(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Sets the clip with a null label, then shows the caller's toast text.
     */
    public static void copy2ClickBoard(Context context, String text, String toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtil.makeText(context, toast);
    }

    private static void start(Context context, Intent intent) {
        try {
            // NEW_TASK lets a non-Activity context, such as the application, start the activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ToastUtil.makeText(context, "未安装对应应用");
        }
    }
}

package com.dorvenor.plugin.simo.wan91.lib.constant;

/** The SDK's running state: login, and the switches the app init returns. */
public class GameSDKConstant {
    /** A login is running; a second one is refused. */
    public static boolean isLogining = false;
    public static boolean isLogin = false;
    public static boolean isPhoneBind = false;
    /** Real-name certificate switch from app init. */
    public static boolean isCertificate = false;
    public static boolean isForceBindPhone = false;
    public static boolean NoticeSwitch = false;
    public static String NoticeUrl = "";
}

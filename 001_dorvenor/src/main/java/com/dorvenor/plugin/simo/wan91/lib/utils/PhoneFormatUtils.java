package com.dorvenor.plugin.simo.wan91.lib.utils;

/** Mainland mobile numbers: eleven digits starting with 1 and a second digit from 3 to 9. */
public class PhoneFormatUtils {
    public static boolean isPhoneLegal(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}

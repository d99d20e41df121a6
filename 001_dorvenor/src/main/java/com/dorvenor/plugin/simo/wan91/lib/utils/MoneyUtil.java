/*
 * Converts fen to yuan: "1999" gives "19.99" with scale 2 and "20" with scale 0.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Amounts come in fen (1/100 yuan). */
public class MoneyUtil {
    public static String fromFenToYuan(String fen, int scale) {
        return new BigDecimal(fen).movePointLeft(2).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}

/*
 * Callback that receives a payment result as a status string.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

public interface AliPayListenner {
    void callBack(String resultStatus);
}

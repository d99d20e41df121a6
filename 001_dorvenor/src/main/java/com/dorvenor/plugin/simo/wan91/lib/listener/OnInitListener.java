/*
 * Two outcomes: plain success, or failure carrying a message string.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

public interface OnInitListener {
    void onSuccess();
    void onFail(String message);
}

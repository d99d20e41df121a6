/*
 * Two outcomes: onSuccess with no data, or onFail carrying a message string.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

/**
 * <p>退出回调接口</p>
 */
public interface OnExitListener {
    void onSuccess();

    void onFail(String message);
}

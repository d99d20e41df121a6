/*
 * Callback for order creation: a JYOrderResult on success, otherwise the Exception.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

import com.dorvenor.plugin.simo.wan91.data.JYOrderResult;

public interface JYCreateOrderListenner {
    void callBack(JYOrderResult orderResult);

    void error(Exception e);
}

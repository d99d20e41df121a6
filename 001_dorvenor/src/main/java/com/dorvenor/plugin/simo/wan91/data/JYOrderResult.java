/*
 * Holds a single value, the order number of a created order, read and set through its accessors.
 */
package com.dorvenor.plugin.simo.wan91.data;

/** A created order. */
public class JYOrderResult {
    private String order_sn;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}

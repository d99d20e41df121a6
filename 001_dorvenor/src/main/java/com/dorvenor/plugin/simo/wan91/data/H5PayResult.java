/*
 * Pairs an order number with a URL as plain strings; both fields are package-private, null until
 * set, and printed by toString.
 */
package com.dorvenor.plugin.simo.wan91.data;

public class H5PayResult {
    String order_sn;
    String url;

    @Override
    public String toString() {
        return "H5PayResult{" +
                "order_sn='" + order_sn + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

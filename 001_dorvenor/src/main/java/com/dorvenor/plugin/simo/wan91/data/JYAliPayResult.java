package com.dorvenor.plugin.simo.wan91.data;

/** The pay page address an H5 or Alipay order returns. */
public class JYAliPayResult {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

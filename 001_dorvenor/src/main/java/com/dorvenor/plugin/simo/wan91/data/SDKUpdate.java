package com.dorvenor.plugin.simo.wan91.data;

/** The SDK version the server offers, where to download it and what changed. */
public class SDKUpdate {
    private int sdk_version;
    private String file_url;
    private String remark;

    public int getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(int sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

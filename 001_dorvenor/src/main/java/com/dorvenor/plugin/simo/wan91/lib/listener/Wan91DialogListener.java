package com.dorvenor.plugin.simo.wan91.lib.listener;

/**
 * 确认框回调
 */
public interface Wan91DialogListener {

    /**
     * 确认按钮回调
     */
    void ok();

    /**
     * 取消按钮回调
     */
    void cancel(String name);

}

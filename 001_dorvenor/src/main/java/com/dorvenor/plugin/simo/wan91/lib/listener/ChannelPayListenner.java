/*
 * Single callback with no arguments, passing no result data.
 */
package com.dorvenor.plugin.simo.wan91.lib.listener;

public interface ChannelPayListenner {
    void callBack();
}

/*
 * Event payload pairing an integer type code with H5PayData, both set at construction.
 */
package com.dorvenor.plugin.simo.custom.event.bean;

import com.dorvenor.plugin.simo.wan91.data.H5PayData;

public class H5PayEvent {

    public int type;
    public H5PayData msg;

    public H5PayEvent(int type, H5PayData msg) {
        this.type = type;
        this.msg = msg;
    }

}

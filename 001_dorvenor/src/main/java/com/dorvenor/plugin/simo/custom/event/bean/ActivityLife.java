/*
 * Event payload carrying a single integer type code set at construction.
 */
package com.dorvenor.plugin.simo.custom.event.bean;

public class ActivityLife {

    public int type;

    public ActivityLife(int type) {
        this.type = type;
    }
}

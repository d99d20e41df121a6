/*
 * Event payload carrying one integer register type, set at construction.
 */
package com.dorvenor.plugin.simo.custom.event.bean;

public class UserRegister {

    public int registerType;

    public UserRegister(int registerType) {
        this.registerType = registerType;
    }
}

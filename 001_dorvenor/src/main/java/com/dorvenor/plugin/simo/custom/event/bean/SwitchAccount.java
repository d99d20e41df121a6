/*
 * Event object with no fields, so its class is its only content.
 */
package com.dorvenor.plugin.simo.custom.event.bean;

public class SwitchAccount {

    public SwitchAccount() {
    }
}

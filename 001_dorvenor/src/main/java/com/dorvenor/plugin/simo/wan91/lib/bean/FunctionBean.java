/*
 * Holds a name and an icon string as public fields; the two-argument constructor takes icon first,
 * then name.
 */
package com.dorvenor.plugin.simo.wan91.lib.bean;

public class FunctionBean {
    public String name;
    public String icon;

    public FunctionBean() {
    }

    public FunctionBean(String name) {
        this.icon = icon;
        this.name = name;
    }

    public FunctionBean(String icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}

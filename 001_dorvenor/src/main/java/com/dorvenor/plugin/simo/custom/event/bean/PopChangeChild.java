package com.dorvenor.plugin.simo.custom.event.bean;

/**
 * The small account that the web page asks to switch to (type 3 of its message).
 */
public class PopChangeChild {

    private int id;
    private String nickname;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}

/*
 * Holds a small account's numeric id and nickname; id stays 0 and nickname null until they are
 * set.
 */
package com.dorvenor.plugin.simo.wan91.data;

/** A small (sub) account of the player. */
public class SmallRole {
    private int id;
    private String nickname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

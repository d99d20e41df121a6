/*
 * Holds a small_uid and small_token pair as plain strings, both package-private and null until
 * set, with getters and setters.
 */
package com.dorvenor.plugin.simo.wan91.data;

public class SmallUserResult {
    String small_uid;
    String small_token;

    public String getSmall_uid() {
        return small_uid;
    }

    public void setSmall_uid(String small_uid) {
        this.small_uid = small_uid;
    }

    public String getSmall_token() {
        return small_token;
    }

    public void setSmall_token(String small_token) {
        this.small_token = small_token;
    }
}

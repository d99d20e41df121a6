package com.dorvenor.plugin.simo.wan91.data;

/** The token a login or register returns. */
public class DorveNorToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

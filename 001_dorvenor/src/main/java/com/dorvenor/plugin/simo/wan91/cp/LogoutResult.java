package com.dorvenor.plugin.simo.wan91.cp;

/** A logout outcome handed to the game: code 1 on success, -1 when nobody is logged in. */
public class LogoutResult {
    private final int code;
    private final String resultMsg;

    public LogoutResult(int code, String resultMsg) {
        this.code = code;
        this.resultMsg = resultMsg;
    }

    public int getCode() {
        return code;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}

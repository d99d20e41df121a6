package com.dorvenor.plugin.simo.wan91.cp;

/** A login outcome handed to the game: code 1 with the user id and token, or -1 with a message. */
public class UserResult {
    private int resultCode;
    private String resultMsg;
    private String userId;
    private String token;
    private int ageStatus;
    private String birthday;
    private String extra_param;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAgeStatus() {
        return ageStatus;
    }

    /** The server sends the real-name status as text, "0" for not verified. */
    public void setAgeStatus(String ageStatus) {
        try {
            this.ageStatus = Integer.parseInt(ageStatus);
        } catch (NumberFormatException e) {
            this.ageStatus = 0;
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public String getExtra_param() {
        return extra_param;
    }
}

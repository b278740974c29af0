/*
 * User data returned after login. onGotUserInfo fills userName, token, timestamp, register_time
 * and pay_times from the server's data and leaves chanenelUid and extra unset.
 */
package com.midevio.master.entity.user;

/**
 * 登录成功后交给游戏的用户信息
 */
public class JSMasterGotUserInfo {

    private String userName;
    /**
     * Issued by the server; CombineModeTest checks that it differs from the channel authtoken.
     */
    private String token;
    private String timestamp;
    private String register_time;
    /**
     * Read with getInt, so a value that isn't a number fails the login reply with -1.
     */
    private int pay_times;
    /**
     * CombineModeTest expects it to hold the channel open id, for example open-1.
     */
    private String chanenelUid;
    private String extra;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public int getPay_times() {
        return pay_times;
    }

    public void setPay_times(int pay_times) {
        this.pay_times = pay_times;
    }

    public String getChanenelUid() {
        return chanenelUid;
    }

    public void setChanenelUid(String chanenelUid) {
        this.chanenelUid = chanenelUid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

package com.fenletix.model;

/**
 * Holds a login result: status, message, openid, user name and game token, all as strings. msg and
 * uname can only be set from outside, while result, openid and gametoken have getters as well.
 */
public class LoginMessageinfo {
    private String result;
    private String msg;
    private String openid;
    private String uname;
    private String gametoken;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getGametoken() {
        return gametoken;
    }

    public void setGametoken(String gametoken) {
        this.gametoken = gametoken;
    }
}

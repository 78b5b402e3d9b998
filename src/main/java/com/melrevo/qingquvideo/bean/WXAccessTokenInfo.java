package com.melrevo.qingquvideo.bean;

/**
 * WeChat sign-in's reply to an auth code (field names as that service writes them).
 */
public class WXAccessTokenInfo {
    private String access_token;
    private String openid;

    public String getAccess_token() { return access_token; }
    public String getOpenid() { return openid; }
}

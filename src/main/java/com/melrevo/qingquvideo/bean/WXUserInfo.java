package com.melrevo.qingquvideo.bean;

/**
 * WeChat sign-in's user info reply (field names as that service writes them).
 */
public class WXUserInfo {
    private String unionid;
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getUnionid() { return unionid; }
    public String getOpenid() { return openid; }
    public String getNickname() { return nickname; }
    public String getHeadimgurl() { return headimgurl; }
}

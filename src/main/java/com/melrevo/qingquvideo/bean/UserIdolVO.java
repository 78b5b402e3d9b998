package com.melrevo.qingquvideo.bean;

/**
 * A user the signed-in user follows (the follow list), with their video count.
 */
public class UserIdolVO extends JsonParcelable {
    public static final Creator<UserIdolVO> CREATOR = creator(UserIdolVO.class);

    private int uid;
    private String nickName;
    private String avatarUrl;
    private int videos;

    public int getUid() { return uid; }
    public String getNickName() { return nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public int getVideos() { return videos; }
}

package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The header row of a user's page: who they are, whether the caller follows them, and their counts.
 */
public class UserMainHeaderBean implements MultiItemEntity {
    private int uid;
    private String nickName;
    private String avatarUrl;
    private boolean followed;
    private int videos;
    private int fans;
    private int follows;

    @Override
    public int getItemType() { return 2; }

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public boolean getFollowed() { return followed; }
    public void setFollowed(boolean followed) { this.followed = followed; }
    public int getVideos() { return videos; }
    public void setVideos(int videos) { this.videos = videos; }
    public int getFans() { return fans; }
    public void setFans(int fans) { this.fans = fans; }
    public int getFollows() { return follows; }
    public void setFollows(int follows) { this.follows = follows; }
}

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
    public String getNickName() { return nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public boolean getFollowed() { return followed; }
    public void setFollowed(boolean followed) { this.followed = followed; }
    public int getVideos() { return videos; }
    public int getFans() { return fans; }
    public int getFollows() { return follows; }
}

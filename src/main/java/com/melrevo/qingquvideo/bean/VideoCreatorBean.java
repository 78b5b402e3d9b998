package com.melrevo.qingquvideo.bean;

/**
 * A user as shown with a video, a search result or a recommendation; followed is the caller's view of them.
 */
public class VideoCreatorBean extends JsonParcelable {
    public static final Creator<VideoCreatorBean> CREATOR = creator(VideoCreatorBean.class);

    private int uid;
    private String nickName;
    private String avatarUrl;
    private boolean followed;
    private int videos;
    private int fans;

    public int getUid() { return uid; }
    public String getNickName() { return nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public boolean getFollowed() { return followed; }
    public void setFollowed(boolean followed) { this.followed = followed; }
    public int getVideos() { return videos; }
    public int getFans() { return fans; }
}

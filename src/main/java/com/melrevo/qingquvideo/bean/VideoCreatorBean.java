package com.melrevo.qingquvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as shown with a video, a search result or a recommendation; followed is the caller's view of them.
 */
public class VideoCreatorBean implements Parcelable {
    private int uid;
    private String nickName;
    private String avatarUrl;
    private boolean followed;
    private int videos;
    private int fans;

    public VideoCreatorBean() {
    }

    protected VideoCreatorBean(Parcel in) {
        uid = in.readInt();
        nickName = in.readString();
        avatarUrl = in.readString();
        followed = in.readByte() != 0;
        videos = in.readInt();
        fans = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeInt(videos);
        dest.writeInt(fans);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VideoCreatorBean> CREATOR = new Creator<VideoCreatorBean>() {
        @Override
        public VideoCreatorBean createFromParcel(Parcel in) { return new VideoCreatorBean(in); }

        @Override
        public VideoCreatorBean[] newArray(int size) { return new VideoCreatorBean[size]; }
    };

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
}

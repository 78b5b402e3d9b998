package com.melrevo.qingquvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user the signed-in user follows (the follow list), with their video count and latest video time.
 */
public class UserIdolVO implements Parcelable {
    private int uid;
    private String nickName;
    private String avatarUrl;
    private int videos;
    private long lastVideoTime;

    public UserIdolVO() {
    }

    protected UserIdolVO(Parcel in) {
        uid = in.readInt();
        nickName = in.readString();
        avatarUrl = in.readString();
        videos = in.readInt();
        lastVideoTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(videos);
        dest.writeLong(lastVideoTime);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<UserIdolVO> CREATOR = new Creator<UserIdolVO>() {
        @Override
        public UserIdolVO createFromParcel(Parcel in) { return new UserIdolVO(in); }

        @Override
        public UserIdolVO[] newArray(int size) { return new UserIdolVO[size]; }
    };

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public int getVideos() { return videos; }
    public void setVideos(int videos) { this.videos = videos; }
    public long getLastVideoTime() { return lastVideoTime; }
    public void setLastVideoTime(long lastVideoTime) { this.lastVideoTime = lastVideoTime; }
}

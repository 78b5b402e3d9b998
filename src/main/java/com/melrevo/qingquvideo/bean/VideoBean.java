package com.melrevo.qingquvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A video as the server sends it. lastTimestamp is the paging cursor of the list it came in (favourite time, play time
 * or creation time); playingPosition is the local playback position in ms.
 */
public class VideoBean implements Parcelable, MultiItemEntity {
    private int id;
    private String title;
    private String videoPath;
    private CoverImg coverImg;
    private Integer realWidth;
    private Integer realHeight;
    private int playCount;
    private int totalTime;
    private int playingPosition;
    private VideoCreatorBean user;
    private boolean favorited;
    private int favoriteds;
    private int shareCount;
    private int shareCountFriend;
    private long gmtCreate;
    private String gmtCreateDescr;
    private long lastTimestamp;

    public static class CoverImg {
        private String coverImgPath;

        public String getCoverImgPath() { return coverImgPath; }
        public void setCoverImgPath(String coverImgPath) { this.coverImgPath = coverImgPath; }
    }

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        videoPath = in.readString();
        String cover = in.readString();
        if (cover != null) {
            coverImg = new CoverImg();
            coverImg.coverImgPath = cover;
        }
        realWidth = (Integer) in.readValue(Integer.class.getClassLoader());
        realHeight = (Integer) in.readValue(Integer.class.getClassLoader());
        playCount = in.readInt();
        totalTime = in.readInt();
        playingPosition = in.readInt();
        user = in.readParcelable(VideoCreatorBean.class.getClassLoader());
        favorited = in.readByte() != 0;
        favoriteds = in.readInt();
        shareCount = in.readInt();
        shareCountFriend = in.readInt();
        gmtCreate = in.readLong();
        gmtCreateDescr = in.readString();
        lastTimestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(videoPath);
        dest.writeString(coverImg == null ? null : coverImg.coverImgPath);
        dest.writeValue(realWidth);
        dest.writeValue(realHeight);
        dest.writeInt(playCount);
        dest.writeInt(totalTime);
        dest.writeInt(playingPosition);
        dest.writeParcelable(user, flags);
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeInt(favoriteds);
        dest.writeInt(shareCount);
        dest.writeInt(shareCountFriend);
        dest.writeLong(gmtCreate);
        dest.writeString(gmtCreateDescr);
        dest.writeLong(lastTimestamp);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) { return new VideoBean(in); }

        @Override
        public VideoBean[] newArray(int size) { return new VideoBean[size]; }
    };

    @Override
    public int getItemType() { return 2018; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public CoverImg getCoverImg() { return coverImg; }
    public void setCoverImg(CoverImg coverImg) { this.coverImg = coverImg; }
    public Integer getRealWidth() { return realWidth; }
    public void setRealWidth(Integer realWidth) { this.realWidth = realWidth; }
    public Integer getRealHeight() { return realHeight; }
    public void setRealHeight(Integer realHeight) { this.realHeight = realHeight; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public int getPlayingPosition() { return playingPosition; }
    public void setPlayingPosition(int playingPosition) { this.playingPosition = playingPosition; }
    public VideoCreatorBean getUser() { return user; }
    public void setUser(VideoCreatorBean user) { this.user = user; }
    public boolean getFavorited() { return favorited; }
    public void setFavorited(boolean favorited) { this.favorited = favorited; }
    public int getFavoriteds() { return favoriteds; }
    public void setFavoriteds(int favoriteds) { this.favoriteds = favoriteds; }
    public int getShareCount() { return shareCount; }
    public void setShareCount(int shareCount) { this.shareCount = shareCount; }
    public int getShareCountFriend() { return shareCountFriend; }
    public void setShareCountFriend(int shareCountFriend) { this.shareCountFriend = shareCountFriend; }
    public long getGmtCreate() { return gmtCreate; }
    public void setGmtCreate(long gmtCreate) { this.gmtCreate = gmtCreate; }
    public String getGmtCreateDescr() { return gmtCreateDescr; }
    public void setGmtCreateDescr(String gmtCreateDescr) { this.gmtCreateDescr = gmtCreateDescr; }
    public long getLastTimestamp() { return lastTimestamp; }
    public void setLastTimestamp(long lastTimestamp) { this.lastTimestamp = lastTimestamp; }
}

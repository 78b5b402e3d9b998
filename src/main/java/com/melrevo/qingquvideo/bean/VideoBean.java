/*
 * Holds one video as the server sends it, as a row of the app's mixed lists. Its item type 2018
 * lets list code tell video rows from the 2010 day header rows. lastTimestamp is the cursor
 * HomeFragment sends for the next page, and the play-record list groups its rows by it. Only the
 * playback position and the favourite fields can be changed after parsing.
 */
package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A video as the server sends it. lastTimestamp is the paging cursor of the list it came in (favourite time, play time
 * or creation time); playingPosition is the local playback position in ms.
 */
public class VideoBean extends JsonParcelable implements MultiItemEntity {
    /**
     * Parcelable classes need a static CREATOR field, and this one comes from JsonParcelable's
     * creator helper for this class.
     */
    public static final Creator<VideoBean> CREATOR = creator(VideoBean.class);

    private int id;
    private String title;
    private String videoPath;
    private CoverImg coverImg;
    /**
     * Boxed, so a reply without a size leaves it null. Callers must check before unboxing.
     */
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
    /**
     * HomeFragment sends the last loaded video's value to fetch the page after it.
     */
    private long lastTimestamp;

    public static class CoverImg {
        private String coverImgPath;

        public String getCoverImgPath() { return coverImgPath; }
    }

    /**
     * wrapByDay looks for 2018 to find the last video among existing rows, so this must stay
     * different from VideoListTimeItem's 2010.
     */
    @Override
    public int getItemType() { return 2018; }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getVideoPath() { return videoPath; }
    public CoverImg getCoverImg() { return coverImg; }
    public Integer getRealWidth() { return realWidth; }
    public Integer getRealHeight() { return realHeight; }
    public int getPlayCount() { return playCount; }
    public int getTotalTime() { return totalTime; }
    public int getPlayingPosition() { return playingPosition; }
    public void setPlayingPosition(int playingPosition) { this.playingPosition = playingPosition; }
    public VideoCreatorBean getUser() { return user; }
    public boolean getFavorited() { return favorited; }
    public void setFavorited(boolean favorited) { this.favorited = favorited; }
    public int getFavoriteds() { return favoriteds; }
    public void setFavoriteds(int favoriteds) { this.favoriteds = favoriteds; }
    public int getShareCount() { return shareCount; }
    public int getShareCountFriend() { return shareCountFriend; }
    public long getGmtCreate() { return gmtCreate; }
    public String getGmtCreateDescr() { return gmtCreateDescr; }
    public long getLastTimestamp() { return lastTimestamp; }
}

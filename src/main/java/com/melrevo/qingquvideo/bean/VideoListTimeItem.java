package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The day header row of a video list grouped by day.
 */
public class VideoListTimeItem implements MultiItemEntity {
    private String timeDesc;

    public VideoListTimeItem(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    @Override
    public int getItemType() { return 2010; }

    public String getTimeDesc() { return timeDesc; }
}

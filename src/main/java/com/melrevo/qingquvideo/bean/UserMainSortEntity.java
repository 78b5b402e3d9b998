package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The sort row of a user's page: sortType 1 lists the hottest videos, 2 the latest.
 */
public class UserMainSortEntity implements MultiItemEntity {
    private int sortType;

    public UserMainSortEntity(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int getItemType() { return 1; }

    public int getSortType() { return sortType; }
    public void setSortType(int sortType) { this.sortType = sortType; }
}

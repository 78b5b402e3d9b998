package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The row a user's page shows when the user has no videos; content is its text (null: the default one).
 */
public class UserMainEntity implements MultiItemEntity {
    private String content;

    public UserMainEntity(String title, int kind, String content) {
        this.content = content;
    }

    @Override
    public int getItemType() { return 3; }

    public String getContent() { return content; }
}

package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The row a user's page shows when the user has no videos: an optional title, a kind and an optional text.
 */
public class UserMainEntity implements MultiItemEntity {
    private String title;
    private int kind;
    private String content;

    public UserMainEntity(String title, int kind, String content) {
        this.title = title;
        this.kind = kind;
        this.content = content;
    }

    @Override
    public int getItemType() { return 3; }

    public String getTitle() { return title; }
    public int getKind() { return kind; }
    public String getContent() { return content; }
}

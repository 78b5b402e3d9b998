package com.melrevo.qingquvideo.bean;

import java.util.List;

/**
 * A recommend tag and the users recommended under it.
 */
public class RecommendUserTagBean {
    private String tagName;
    private List<VideoCreatorBean> users;

    public String getTagName() { return tagName; }
    public List<VideoCreatorBean> getUsers() { return users; }
}

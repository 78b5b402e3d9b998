package com.melrevo.qingquvideo.bean;

import java.util.List;

/**
 * The reply of a search: the matching videos and the matching users, each with its total count.
 */
public class SearchAllResultBean {
    private Result<VideoBean> videos;
    private Result<VideoCreatorBean> user;

    public static class Result<T> {
        private int count;
        private List<T> list;

        public int getCount() { return count; }
        public List<T> getList() { return list; }
    }

    public Result<VideoBean> getVideos() { return videos; }
    public Result<VideoCreatorBean> getUser() { return user; }
}

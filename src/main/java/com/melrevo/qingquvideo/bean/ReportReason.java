package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One report reason row of the report menu.
 */
public class ReportReason implements MultiItemEntity {
    private String reason;

    public ReportReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int getItemType() { return 1; }

    public String getReason() { return reason; }
}

package com.melrevo.qingquvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The blank row that separates report reason groups in the report menu.
 */
public class ReportReasonBlank implements MultiItemEntity {
    @Override
    public int getItemType() { return 2; }
}

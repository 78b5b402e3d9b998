package com.melrevo.qingquvideo.bean;

import java.util.List;

/**
 * A group of report reasons as the server sends it.
 */
public class ReportReasonGroup {
    private List<String> reasons;

    public List<String> getReasons() { return reasons; }
}

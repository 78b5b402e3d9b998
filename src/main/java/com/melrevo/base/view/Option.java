package com.melrevo.base.view;

/** An entry of BottomOptionsMenu, with the text it shows. */
public final class Option {
    public static final Option ShARE_WECHAT = new Option("微信好友"), ShARE_MONENTS = new Option("朋友圈"),
            SHARE_SAVE = new Option("保存图片"), REPORT = new Option("举报");

    private final String label;

    private Option(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

package com.melrevo.base.view;

/** An entry of BottomOptionsMenu, with the text it shows. */
public enum Option {
    ShARE_WECHAT("微信好友"), ShARE_MONENTS("朋友圈"), SHARE_SAVE("保存图片");

    private final String label;

    Option(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

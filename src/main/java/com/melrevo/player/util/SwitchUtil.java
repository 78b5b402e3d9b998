package com.melrevo.player.util;

import com.melrevo.player.CommonVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/** Hands a playing video between a small (list) player and a detail page's player. */
public class SwitchUtil {
    public static CommonVideoPlayer sSwitchVideo;
    public static VideoAllCallBack sVideoAllCallBack;

    public static void clonePlayState(CommonVideoPlayer player) {
        player.cloneState(sSwitchVideo);
    }

    public static void release() {
        sSwitchVideo = null;
        sVideoAllCallBack = null;
    }
}

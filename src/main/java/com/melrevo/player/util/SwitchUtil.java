package com.melrevo.player.util;

import com.melrevo.player.CommonVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/** Hands a playing video between a small (list) player and a detail page's player. */
public class SwitchUtil {
    /** The small player whose video a detail page continues, and that player's own callback; null when none. */
    public static CommonVideoPlayer sSwitchVideo;
    public static VideoAllCallBack sVideoAllCallBack;

    /** The detail player takes over the small player's video and play state. */
    public static void clonePlayState(CommonVideoPlayer player) {
        player.cloneState(sSwitchVideo);
    }

    public static void release() {
        sSwitchVideo = null;
        sVideoAllCallBack = null;
    }
}

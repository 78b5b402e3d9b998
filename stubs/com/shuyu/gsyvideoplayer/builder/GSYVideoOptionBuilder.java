// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder: build() sets url, title and callback; the rest is the renderer's.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {
    private String mUrl, mVideoTitle;
    private VideoAllCallBack mVideoAllCallBack;

    public GSYVideoOptionBuilder setUrl(String url) { mUrl = url; return this; }
    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) { mVideoTitle = videoTitle; return this; }
    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; return this; }
    /**
     * From here down the setters only return the builder. The library's builder stores these
     * options and applies them to the player, but this stub drops them.
     */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) { return this; }
    public GSYVideoOptionBuilder setSetUpLazy(boolean setUpLazy) { return this; }
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) { return this; }
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) { return this; }
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) { return this; }
    public GSYVideoOptionBuilder setRotateWithSystem(boolean rotateWithSystem) { return this; }
    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) { return this; }
    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) { return this; }
    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) { return this; }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(mUrl, mVideoTitle);
        player.setVideoAllCallBack(mVideoAllCallBack);
    }
}

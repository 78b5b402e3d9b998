// Stand-in for GSYVideoPlayer's GSYMediaPlayerListener: what the media manager tells the view that owns it.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onAutoCompletion();

    void onCompletion();

    void onVideoPause();

    void onVideoResume(boolean seek);
}

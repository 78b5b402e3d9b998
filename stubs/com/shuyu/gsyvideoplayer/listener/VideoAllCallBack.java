// Stand-in for GSYVideoPlayer's VideoAllCallBack: the player events a screen can follow.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    /**
     * These are empty defaults here, whereas the library's interface declares these methods
     * abstract and GSYSampleCallBack supplies the empty bodies.
     */
    default void onStartPrepared(String url, Object... objects) { }

    default void onPrepared(String url, Object... objects) { }

    default void onAutoComplete(String url, Object... objects) { }

    default void onClickStop(String url, Object... objects) { }

    default void onClickStopFullscreen(String url, Object... objects) { }

    default void onClickResume(String url, Object... objects) { }

    default void onClickResumeFullscreen(String url, Object... objects) { }

    default void onQuitFullscreen(String url, Object... objects) { }
}

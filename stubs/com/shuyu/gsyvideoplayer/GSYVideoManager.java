// Stand-in for GSYVideoPlayer's GSYVideoManager: a plain player state (owner, playing, position), no decoding.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();

    private StandardGSYVideoPlayer mListener, mLastListener;
    private int mPlayPosition = -1;
    private String mPlayTag = "";
    private boolean mPlaying;
    private long mBase, mStartedAt;

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public void seekTo(long position) {
        mBase = position;
        mStartedAt = SystemClock.uptimeMillis();
    }

    public void start() {
        seekTo(getCurrentPosition());
        mPlaying = true;
    }

    public void pause() {
        seekTo(getCurrentPosition());
        mPlaying = false;
    }

    public long getCurrentPosition() {
        // The position in ms counts uptime since the last seek, start or pause, with no media
        // behind it. Unlike the library's manager, which asks the real player, it keeps growing
        // past any video's length. For example, seekTo(5000) then start() gives 7000 two seconds
        // later.
        return mPlaying ? mBase + SystemClock.uptimeMillis() - mStartedAt : mBase;
    }

    public void release() {
        mPlaying = false;
        mBase = 0;
        mListener = null;
    }

    public boolean isPlaying() { return mPlaying; }
    public int getPlayPosition() { return mPlayPosition; }
    public void setPlayPosition(int playPosition) { mPlayPosition = playPosition; }
    public String getPlayTag() { return mPlayTag; }
    public void setPlayTag(String playTag) { mPlayTag = playTag; }
    public StandardGSYVideoPlayer listener() { return mListener; }
    public void setListener(StandardGSYVideoPlayer listener) { mListener = listener; }
    public void setLastListener(StandardGSYVideoPlayer lastListener) { mLastListener = lastListener; }

    public static void releaseAllVideos() {
        if (sInstance.mListener != null) sInstance.mListener.onCompletion();
        sInstance.release();
    }

    public static void onPause() {
        if (sInstance.mListener != null) sInstance.mListener.onVideoPause();
    }

    public static void onResume(boolean seek) {
        if (sInstance.mListener != null) sInstance.mListener.onVideoResume(seek);
    }

    private static StandardGSYVideoPlayer fullPlayer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof StandardGSYVideoPlayer ? (StandardGSYVideoPlayer) last : null;
    }

    /** Leaves window fullscreen if the activity shows it; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer full = fullPlayer((Activity) context);
        if (full != null) full.quitFullscreen();
        return full != null;
    }

    public static boolean isFullState(Activity activity) {
        return fullPlayer(activity) != null;
    }
}

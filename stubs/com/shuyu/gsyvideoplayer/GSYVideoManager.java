// Stand-in for GSYVideoPlayer's GSYVideoManager: a plain media clock (playing / paused / position), no decoding.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;

    private GSYMediaPlayerListener mListener, mLastListener;
    private int mPlayPosition = -1;
    private String mPlayTag = "";
    private boolean mPlaying;
    private long mBase, mStartedAt, mDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mEnd = () -> {
        mBase = mDuration;
        mPlaying = false;
        if (mListener != null) mListener.onAutoCompletion();
    };

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** Opens a video of the given length (0 = unknown) and plays it from seekTo ms. */
    public void prepare(long seekTo, long duration) {
        pause();
        mDuration = duration;
        mBase = duration > 0 ? Math.min(seekTo, duration) : seekTo;
        start();
    }

    public void start() {
        if (mPlaying) return;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        if (mDuration > 0) mHandler.postDelayed(mEnd, mDuration - mBase);
    }

    public void pause() {
        if (!mPlaying) return;
        mBase = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mEnd);
    }

    public void seekTo(long position) {
        boolean playing = mPlaying;
        pause();
        mBase = position;
        if (playing) start();
    }

    public long getCurrentPosition() {
        long p = mPlaying ? mBase + SystemClock.uptimeMillis() - mStartedAt : mBase;
        return mDuration > 0 ? Math.min(p, mDuration) : p;
    }

    public long getDuration() { return mDuration; }

    public void releaseMediaPlayer() {
        pause();
        mBase = 0;
        mDuration = 0;
        mPlayPosition = -1;
        mPlayTag = "";
    }

    public boolean isPlaying() { return mPlaying; }
    public int getPlayPosition() { return mPlayPosition; }
    public void setPlayPosition(int playPosition) { mPlayPosition = playPosition; }
    public String getPlayTag() { return mPlayTag; }
    public void setPlayTag(String playTag) { mPlayTag = playTag; }
    public GSYMediaPlayerListener listener() { return mListener; }
    public void setListener(GSYMediaPlayerListener listener) { mListener = listener; }
    public GSYMediaPlayerListener lastListener() { return mLastListener; }
    public void setLastListener(GSYMediaPlayerListener lastListener) { mLastListener = lastListener; }

    public static void releaseAllVideos() {
        GSYVideoManager m = instance();
        if (m.mListener != null) m.mListener.onCompletion();
        m.releaseMediaPlayer();
        m.mListener = null;
    }

    public static void onPause() {
        if (instance().mListener != null) instance().mListener.onVideoPause();
    }

    public static void onResume(boolean seek) {
        if (instance().mListener != null) instance().mListener.onVideoResume(seek);
    }

    /** Leaves window fullscreen if the activity shows it; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer full = StandardGSYVideoPlayer.findFullPlayer(CommonUtil.scanForActivity(context));
        if (full == null) return false;
        full.quitFullscreen();
        return true;
    }

    public static boolean isFullState(Activity activity) {
        return StandardGSYVideoPlayer.findFullPlayer(activity) != null;
    }
}

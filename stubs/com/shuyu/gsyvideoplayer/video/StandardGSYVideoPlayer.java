// Stand-in for GSYVideoPlayer's standard player view: a plain player state (playing / paused, fullscreen), no decoding.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PLAYING = 2, CURRENT_STATE_PAUSE = 5;

    protected ImageView mStartButton, mBackButton, mFullscreenButton;
    protected TextView mTitleTextView;
    protected String mUrl, mTitle;
    protected VideoAllCallBack mVideoAllCallBack;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen;
    private ViewGroup mSmallParent;
    private ViewGroup.LayoutParams mSmallParams;
    private int mSmallIndex;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mStartButton = addButton(android.R.drawable.ic_media_play, Gravity.CENTER);
        mBackButton = addButton(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START);
        mFullscreenButton = addButton(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mStartButton.setOnClickListener(v -> clickStartIcon(true));
    }

    private ImageView addButton(int icon, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setUp(String url, String title) {
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
    }

    /** Plays from position (ms), taking the media over. */
    protected void startPlayLogic(long position) {
        GSYVideoManager manager = getGSYVideoManager();
        if (manager.listener() != null && manager.listener() != this) manager.listener().onCompletion();
        manager.setListener(this);
        manager.seekTo(position);
        manager.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        // Fires at once, with no preparing step. The library's player first reports
        // onStartPrepared and calls onPrepared only once the media is ready, while this stub never
        // calls onStartPrepared.
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    /** Start / pause / resume as the start button does; byUser reports the click to the callback. */
    protected void clickStartIcon(boolean byUser) {
        boolean stop = mCurrentState == CURRENT_STATE_PLAYING;
        if (stop) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else {
            startPlayLogic(0);
            return;
        }
        if (!byUser || mVideoAllCallBack == null) return;
        if (stop && mIfCurrentIsFullscreen) mVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
        else if (stop) mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
        else if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
        else mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        getGSYVideoManager().pause();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoResume() { onVideoResume(true); }

    /**
     * Nothing in this stub ever reaches the end of a video, so onAutoComplete is never fired,
     * unlike the library's player, which reports it when playback finishes.
     */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().release();
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
    }

    public int getCurrentPositionWhenPlaying() {
        boolean own = getGSYVideoManager().listener() == this;
        return own && isInPlayingState() ? (int) getGSYVideoManager().getCurrentPosition() : 0;
    }

    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen; }
    public GSYVideoManager getGSYVideoManager() { return GSYVideoManager.instance(); }
    public VideoAllCallBack getVideoAllCallBack() { return mVideoAllCallBack; }
    public void setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; }
    public StandardGSYVideoPlayer getCurrentPlayer() { return this; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }
    public TextView getTitleTextView() { return mTitleTextView; }

    /** Moves this player over the whole window (or back when it is there already). */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Moves this same view, whereas the library builds a second player for fullscreen and
        // returns that one. actionBar and statusBar are ignored here, and a call while already
        // fullscreen leaves fullscreen instead.
        if (mIfCurrentIsFullscreen) {
            quitFullscreen();
            return this;
        }
        mIfCurrentIsFullscreen = true;
        mSmallParent = (ViewGroup) getParent();
        mSmallIndex = mSmallParent.indexOfChild(this);
        mSmallParams = getLayoutParams();
        mSmallParent.removeView(this);
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void quitFullscreen() {
        ((ViewGroup) getParent()).removeView(this);
        mSmallParent.addView(this, mSmallIndex, mSmallParams);
        mIfCurrentIsFullscreen = false;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    /** Landscape opens window fullscreen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land != mIfCurrentIsFullscreen) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
    }
}

// Stand-in for GSYVideoPlayer's standard player view: a FrameLayout with start, back and fullscreen buttons and a
// title, keeping the play state (normal / playing / paused / completed, position, window fullscreen) over the
// GSYVideoManager media clock. It decodes and draws no video.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class StandardGSYVideoPlayer extends FrameLayout implements GSYMediaPlayerListener {
    public static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PREPAREING = 1, CURRENT_STATE_PLAYING = 2,
            CURRENT_STATE_PAUSE = 5, CURRENT_STATE_AUTO_COMPLETE = 6;
    private static final int FULLSCREEN_ID = View.generateViewId();

    protected ImageView mStartButton, mBackButton, mFullscreenButton;
    protected TextView mTitleTextView;
    protected String mUrl, mTitle;
    protected VideoAllCallBack mVideoAllCallBack;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected long mSeekOnStart, mDuration;
    protected boolean mIfCurrentIsFullscreen;
    private StandardGSYVideoPlayer mFullPlayer, mSmallPlayer;
    private boolean mHidActionBar, mHidStatusBar;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mStartButton = addButton(android.R.drawable.ic_media_play, Gravity.CENTER, "播放");
        mBackButton = addButton(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START, "返回");
        mFullscreenButton = addButton(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END, "全屏");
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = CommonUtil.dip2px(context, 12);
        addView(mTitleTextView, lp);
        mStartButton.setOnClickListener(v -> clickStartIcon(true));
    }

    private ImageView addButton(int icon, int gravity, String description) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setContentDescription(description);
        int pad = CommonUtil.dip2px(getContext(), 8);
        button.setPadding(pad, pad, pad, pad);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setUp(String url, String title) {
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public void setSeekOnStart(long seekOnStart) { mSeekOnStart = seekOnStart; }

    /** Opens the video and plays it from the seek position, taking the media over from any other player. */
    public void startPlayLogic() {
        GSYVideoManager manager = getGSYVideoManager();
        if (manager.listener() != null && manager.listener() != this) manager.listener().onCompletion();
        manager.setListener(this);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        manager.prepare(mSeekOnStart, mDuration);
        mSeekOnStart = 0;
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    /** Start / pause / resume as the start button does; byUser reports the click to the callback. */
    protected void clickStartIcon(boolean byUser) {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (byUser && mVideoAllCallBack != null) {
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
                else mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
            if (byUser && mVideoAllCallBack != null) {
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
                else mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
            }
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        getGSYVideoManager().pause();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    @Override
    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoResume() { onVideoResume(true); }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        GSYVideoManager manager = getGSYVideoManager();
        if (manager.listener() == this) {
            manager.releaseMediaPlayer();
            manager.setListener(null);
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
    }

    public int getCurrentPositionWhenPlaying() {
        boolean own = getGSYVideoManager().listener() == this;
        return own && isInPlayingState() ? (int) getGSYVideoManager().getCurrentPosition() : 0;
    }

    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen; }
    public GSYVideoManager getGSYVideoManager() { return GSYVideoManager.instance(); }
    public VideoAllCallBack getVideoAllCallBack() { return mVideoAllCallBack; }
    public void setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; }
    public StandardGSYVideoPlayer getCurrentPlayer() { return mFullPlayer != null ? mFullPlayer : this; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }
    public TextView getTitleTextView() { return mTitleTextView; }

    /** Takes over the other player's video, state and callback (and its media, when that player owns it). */
    protected void cloneParams(StandardGSYVideoPlayer from) {
        setUp(from.mUrl, from.mTitle);
        mVideoAllCallBack = from.mVideoAllCallBack;
        mSeekOnStart = from.mSeekOnStart;
        mDuration = from.mDuration;
        if (getGSYVideoManager().listener() == from) getGSYVideoManager().setListener(this);
        setStateAndUi(from.mCurrentState);
    }

    /** Shows a copy of this player over the whole window; the copy takes the playing video over. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (mFullPlayer != null) return mFullPlayer;
        Activity activity = CommonUtil.scanForActivity(context);
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setId(FULLSCREEN_ID);
        full.mIfCurrentIsFullscreen = true;
        full.mSmallPlayer = this;
        full.mHidActionBar = actionBar;
        full.mHidStatusBar = statusBar;
        mFullPlayer = full;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full.cloneParams(this);
        full.mBackButton.setOnClickListener(v -> full.quitFullscreen());
        full.mFullscreenButton.setOnClickListener(v -> full.quitFullscreen());
        full.showSystemBars(false);
        return full;
    }

    /** Called on the fullscreen copy: hands the video back to the player it came from and closes. */
    public void quitFullscreen() {
        StandardGSYVideoPlayer small = mSmallPlayer;
        if (small == null) return;
        small.cloneParams(this);
        small.mFullPlayer = null;
        showSystemBars(true);
        ((ViewGroup) getParent()).removeView(this);
        if (small.mVideoAllCallBack != null) small.mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    private void showSystemBars(boolean show) {
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (mHidStatusBar) {
            if (show) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (mHidActionBar && bar != null) {
            if (show) bar.show(); else bar.hide();
        }
    }

    public static StandardGSYVideoPlayer findFullPlayer(Activity activity) {
        View view = activity == null ? null : activity.findViewById(FULLSCREEN_ID);
        return view instanceof StandardGSYVideoPlayer ? (StandardGSYVideoPlayer) view : null;
    }

    /** Landscape opens window fullscreen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIfCurrentIsFullscreen && mFullPlayer == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (mFullPlayer != null) {
            mFullPlayer.quitFullscreen();
        } else if (mIfCurrentIsFullscreen) {
            quitFullscreen();
        }
    }
}

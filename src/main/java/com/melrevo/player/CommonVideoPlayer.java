/*
 * Extends the GSY standard player with the app's own layout: a cover that is visible whenever
 * playback is not in a playing state, and an outside SeekBar driven by a 500 ms ticker. Every
 * state change goes through setStateAndUi, which swaps the cover and restarts the ticker. The
 * ticker also ends playback itself once the position reaches the length given to loadCoverImage.
 * cloneState and setSurfaceToPlay move the shared GSYVideoManager's listener to this player, and a
 * detached player releases all videos only while it holds that listener.
 */
package com.melrevo.player;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrevo.base.util.Utils;
import com.melrevo.qingquvideo.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Locale;

import imageloader.libin.com.images.loader.ImageLoader;

/** The app's player: a cover while nothing plays, a page back button and a progress bar outside. */
public class CommonVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * startPlay is reported just before playback begins; stopPlayByRelease gets the position in ms
     * when playback completes while still in a playing state.
     */
    public interface ExtraListener {
        void startPlay();

        void stopPlayByRelease(int currentPlayingPosition);
    }

    private SeekBar mProgressBar;
    private View mProgressContainer;
    private ExtraListener mExtraListener;
    private boolean mNeedReleaseSurface = true;
    /**
     * The video length in ms; at 0 there is no end check and the bar stays at 0.
     */
    private int mDuration;
    // while playing: moves the progress bar and ends the video at its length
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            // At mDuration the ticker ends playback itself: it calls onCompletion, then the page's
            // callback, and does not schedule itself again.
            if (mCurrentState == CURRENT_STATE_PLAYING && mDuration > 0 && getCurrentPositionWhenPlaying() >= mDuration) {
                onCompletion();
                if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, CommonVideoPlayer.this);
                return;
            }
            if (mProgressBar != null) {
                mProgressContainer.setVisibility(isInPlayingState() ? VISIBLE : GONE);
                // Progress is scaled to the bar's max of 1000: 30000 ms of 120000 gives 250. The
                // 1000L keeps the product a long, since an int would overflow past about 35
                // minutes.
                mProgressBar.setProgress(mDuration > 0 ? (int) (getCurrentPositionWhenPlaying() * 1000L / mDuration) : 0);
            }
            // The ticker repeats only while playing; setStateAndUi starts it again on the next
            // state change.
            if (mCurrentState == CURRENT_STATE_PLAYING) postDelayed(this, 500);
        }
    };

    public CommonVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_common_video_player, this);
    }

    public View getPageBackButton() { return findViewById(R.id.player_page_back); }
    public ImageView getCoverImage() { return findViewById(R.id.player_cover_image); }
    public View getCoverShareWechatView() { return findViewById(R.id.player_cover_share_wechat); }
    public View getCoverShareMomentView() { return findViewById(R.id.player_cover_share_moment); }
    public void setExtraListener(ExtraListener extraListener) { mExtraListener = extraListener; }
    public void setNeedReleaseSurface(boolean needReleaseSurface) { mNeedReleaseSurface = needReleaseSurface; }

    /** Sizes the player to the screen width and the video's aspect (at most 4:3 tall); returns {width, height}. */
    public int[] setVideoSize(int videoWidth, int videoHeight) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // With a screen width of 1080, a 1920x1080 video gives 1080*1080/1920 = 607, while a
        // 720x1280 video gives 1920, capped to 1440. Unknown sizes fall back to 16:9, which is
        // also 607.
        int height = Math.min(videoWidth > 0 && videoHeight > 0 ? width * videoHeight / videoWidth : width * 9 / 16, width * 4 / 3);
        // The player must already sit in a parent, since its layout params are changed in place.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
        return new int[]{width, height};
    }

    public void loadCoverImage(String url, int placeHolder, String title, int playCount, int durationMs) {
        ImageLoader.with(getContext()).url(url).placeHolder(placeHolder).into(getCoverImage());
        ((TextView) findViewById(R.id.player_cover_title)).setText(title);
        // For example, 125000 ms shows "02:05"; minutes are not folded into hours, so 3725 s shows
        // "62:05".
        int seconds = durationMs / 1000;
        ((TextView) findViewById(R.id.player_cover_desc)).setText(Utils.formatCount(playCount) + "次播放 · "
                + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        mDuration = durationMs;
    }

    public void setProgressBar(SeekBar progressBar, View container) {
        mProgressBar = progressBar;
        mProgressContainer = container;
        // A max of 1000 matches the ticker's scale, and the bar is disabled so it only shows
        // progress and cannot seek.
        progressBar.setMax(1000);
        progressBar.setEnabled(false);
    }

    /** Plays from position (ms); over mobile data it first asks, once per launch. */
    public void startPlay(int position) {
        // Confirming the dialog sets the allowance and calls startPlay again, which then passes
        // this check; closing the dialog any other way plays nothing.
        if (!CommonUtil.isWifiConnected(getContext()) && !PlayConfigurations.isAllow4G()) {
            new AlertDialog.Builder(getContext()).setMessage("当前为非WiFi网络，继续播放将消耗流量")
                    .setPositiveButton("继续播放", (dialog, which) -> {
                        PlayConfigurations.setAllow4G(true);
                        startPlay(position);
                    }).show();
            return;
        }
        if (mExtraListener != null) mExtraListener.startPlay();
        startPlayLogic(position);
    }

    /** Toggles play / pause as the start button does, without reporting a user click. */
    public void performClickStartIcon() {
        clickStartIcon(false);
    }

    public void setSurfaceToPlay() {
        // This player now receives the shared manager's events; if a video is already playing, the
        // UI, cover and ticker switch to playing to match.
        getGSYVideoManager().setListener(this);
        if (getGSYVideoManager().isPlaying()) setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /** Takes over the other player's video, callback and play state. */
    public void cloneState(CommonVideoPlayer from) {
        setUp(from.mUrl, from.mTitle);
        mVideoAllCallBack = from.mVideoAllCallBack;
        mDuration = from.mDuration;
        // The manager's events are taken over only if the other player held them.
        if (getGSYVideoManager().listener() == from) getGSYVideoManager().setListener(this);
        // This comes last, so the cover and ticker follow the copied state, with the copied
        // mDuration already in place.
        setStateAndUi(from.mCurrentState);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        findViewById(R.id.player_cover_layout).setVisibility(isInPlayingState() ? GONE : VISIBLE);
        // Removing the ticker before posting it keeps only one pending, however often the state
        // changes.
        removeCallbacks(mProgressTicker);
        post(mProgressTicker);
    }

    @Override
    public void onCompletion() {
        // The position and state are read before super.onCompletion handles the end, and only a
        // completion while playing is reported.
        if (mExtraListener != null && isInPlayingState()) mExtraListener.stopPlayByRelease(getCurrentPositionWhenPlaying());
        super.onCompletion();
    }

    /**
     * A player whose video went to another player through cloneState or setSurfaceToPlay no longer
     * holds the listener, so it leaves that playback running; setNeedReleaseSurface(false) keeps
     * playback running as well.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // moving into or out of window fullscreen keeps playing
        if (mNeedReleaseSurface && !mIfCurrentIsFullscreen && getGSYVideoManager().listener() == this) GSYVideoManager.releaseAllVideos();
    }
}

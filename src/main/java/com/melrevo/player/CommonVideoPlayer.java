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

/**
 * The app's player: a cover (image, title, plays and length, WeChat / Moments share) shown while nothing plays, a
 * page back button, and a progress bar outside the player that follows the play position.
 */
public class CommonVideoPlayer extends StandardGSYVideoPlayer {

    public interface ExtraListener {
        void startPlay();

        void stopPlayByRelease(int currentPlayingPosition);
    }

    private View mPageBackButton, mCoverLayout, mCoverShareWechatView, mCoverShareMomentView;
    private ImageView mCoverImage;
    private TextView mCoverTitle, mCoverDesc;
    private SeekBar mProgressBar;
    private View mProgressContainer;
    private ExtraListener mExtraListener;
    private boolean mNeedReleaseSurface = true;
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) postDelayed(this, 500);
        }
    };

    public CommonVideoPlayer(Context context) {
        this(context, null);
    }

    public CommonVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_common_video_player, this);
        mPageBackButton = findViewById(R.id.player_page_back);
        mCoverLayout = findViewById(R.id.player_cover_layout);
        mCoverImage = findViewById(R.id.player_cover_image);
        mCoverTitle = findViewById(R.id.player_cover_title);
        mCoverDesc = findViewById(R.id.player_cover_desc);
        mCoverShareWechatView = findViewById(R.id.player_cover_share_wechat);
        mCoverShareMomentView = findViewById(R.id.player_cover_share_moment);
    }

    public View getPageBackButton() { return mPageBackButton; }
    public ImageView getCoverImage() { return mCoverImage; }
    public View getCoverShareWechatView() { return mCoverShareWechatView; }
    public View getCoverShareMomentView() { return mCoverShareMomentView; }
    public void setExtraListener(ExtraListener extraListener) { mExtraListener = extraListener; }
    public void setNeedReleaseSurface(boolean needReleaseSurface) { mNeedReleaseSurface = needReleaseSurface; }

    /** Sizes the player to the screen width and the video's aspect (at most 4:3 tall); returns {width, height}. */
    public int[] setVideoSize(int videoWidth, int videoHeight) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = videoWidth > 0 && videoHeight > 0 ? width * videoHeight / videoWidth : width * 9 / 16;
        height = Math.min(height, width * 4 / 3);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
        return new int[]{width, height};
    }

    public void loadCoverImage(String url, int placeHolder, String title, int playCount, int durationMs) {
        ImageLoader loader = ImageLoader.with(getContext()).url(url);
        if (placeHolder != 0) loader.placeHolder(placeHolder);
        loader.into(mCoverImage);
        mCoverTitle.setText(title);
        int seconds = durationMs / 1000;
        mCoverDesc.setText(Utils.formatCount(playCount) + "次播放 · "
                + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        mDuration = durationMs;
    }

    /** A progress bar outside the player (in container) showing the position; dragging it seeks. */
    public void setProgressBar(SeekBar progressBar, View container) {
        mProgressBar = progressBar;
        mProgressContainer = container;
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isInPlayingState() && mDuration > 0) getGSYVideoManager().seekTo(seekBar.getProgress() * mDuration / 1000);
            }
        });
        updateProgress();
    }

    private void updateProgress() {
        if (mProgressBar == null) return;
        mProgressContainer.setVisibility(isInPlayingState() ? VISIBLE : GONE);
        mProgressBar.setProgress(mDuration > 0 ? (int) (getCurrentPositionWhenPlaying() * 1000L / mDuration) : 0);
    }

    /** Plays from position (ms); over mobile data it first asks, once per launch. */
    public void startPlay(int position) {
        if (!CommonUtil.isWifiConnected(getContext()) && !PlayConfigurations.isAllow4G()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("当前为非WiFi网络，继续播放将消耗流量")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("继续播放", (dialog, which) -> {
                        PlayConfigurations.setAllow4G(true);
                        startPlay(position);
                    }).show();
            return;
        }
        if (mExtraListener != null) mExtraListener.startPlay();
        setSeekOnStart(position);
        startPlayLogic();
    }

    /** Toggles play / pause as the start button does, without reporting a user click. */
    public void performClickStartIcon() {
        clickStartIcon(false);
    }

    /** This player shows (takes over) the video the media manager is playing. */
    public void setSurfaceToPlay() {
        getGSYVideoManager().setListener(this);
        if (getGSYVideoManager().isPlaying()) setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void cloneState(StandardGSYVideoPlayer from) {
        cloneParams(from);
    }

    @Override
    protected void cloneParams(StandardGSYVideoPlayer from) {
        if (from instanceof CommonVideoPlayer) {
            CommonVideoPlayer player = (CommonVideoPlayer) from;
            mCoverImage.setImageDrawable(player.mCoverImage.getDrawable());
            mCoverTitle.setText(player.mCoverTitle.getText());
            mCoverDesc.setText(player.mCoverDesc.getText());
        }
        super.cloneParams(from);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        boolean idle = state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_AUTO_COMPLETE;
        mCoverLayout.setVisibility(idle ? VISIBLE : GONE);
        removeCallbacks(mProgressTicker);
        post(mProgressTicker);
    }

    @Override
    public void onCompletion() {
        if (mExtraListener != null && isInPlayingState()) mExtraListener.stopPlayByRelease(getCurrentPositionWhenPlaying());
        super.onCompletion();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mProgressTicker);
        if (mNeedReleaseSurface && getGSYVideoManager().listener() == this) GSYVideoManager.releaseAllVideos();
    }
}

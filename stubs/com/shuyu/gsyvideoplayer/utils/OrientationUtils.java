// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity to landscape / portrait on a click, and, while
// enabled, after the device's orientation sensor (the framework's OrientationEventListener).
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    protected final Activity mActivity;
    protected final StandardGSYVideoPlayer mVideoPlayer;
    private final OrientationEventListener mListener;
    private boolean mEnable;
    private int mIsLand; // 0 portrait, 1 landscape

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer videoPlayer) {
        mActivity = activity;
        mVideoPlayer = videoPlayer;
        mListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation < 0) return;
                boolean land = (rotation > 60 && rotation < 120) || (rotation > 240 && rotation < 300);
                boolean port = rotation < 30 || rotation > 330;
                if ((land && mIsLand == 0) || (port && mIsLand == 1)) resolveByClick();
            }
        };
        setEnable(true);
    }

    public void resolveByClick() {
        mIsLand = mIsLand == 0 ? 1 : 0;
        mActivity.setRequestedOrientation(mIsLand == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait; returns the delay (ms) a caller may wait for the turn, 0 when already portrait. */
    public int backToProtVideo() {
        if (mIsLand == 0) return 0;
        resolveByClick();
        return 500;
    }

    public boolean isEnable() { return mEnable; }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) mListener.enable(); else mListener.disable();
    }

    public int getIsLand() { return mIsLand; }

    public void releaseListener() { setEnable(false); }
}

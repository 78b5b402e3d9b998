// Stand-in for GSYVideoPlayer's OrientationUtils: landscape / portrait on a click; no sensor.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationUtils {
    private final Activity mActivity;
    private boolean mEnable = true;
    private int mIsLand; // 0 portrait, 1 landscape

    public OrientationUtils(Activity activity) {
        mActivity = activity;
    }

    public void resolveByClick() {
        mIsLand = 1 - mIsLand;
        mActivity.setRequestedOrientation(mIsLand == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void backToProtVideo() {
        if (mIsLand == 1) resolveByClick();
    }

    public boolean isEnable() { return mEnable; }
    public void setEnable(boolean enable) { mEnable = enable; }
    public int getIsLand() { return mIsLand; }
    /**
     * Only clears the enable flag, whereas the library's version also disables its orientation
     * sensor listener, which this stub never creates.
     */
    public void releaseListener() { mEnable = false; }
}

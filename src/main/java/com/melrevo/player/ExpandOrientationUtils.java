package com.melrevo.player;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/** The orientation helper of a page's CommonVideoPlayer. */
public class ExpandOrientationUtils extends OrientationUtils {
    public ExpandOrientationUtils(Activity activity, CommonVideoPlayer player) {
        super(activity);
    }
}

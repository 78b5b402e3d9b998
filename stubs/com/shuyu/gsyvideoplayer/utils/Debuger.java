// Stand-in for GSYVideoPlayer's Debuger: error lines go to Logcat.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfError(String log) {
        Log.e("GSYVideoPlayer", log);
    }

    public static void printfError(String tag, String log) {
        Log.e(tag, log);
    }
}

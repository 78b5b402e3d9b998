// Stand-in for GSYVideoPlayer's GSYSampleCallBack.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {
}

package com.melrevo.qingquvideo.http;

import android.util.Log;

import rx.Subscriber;

/**
 * Unwraps the envelope: data to responseOnNext; the server's message on a failure code, a fixed one on a network
 * error, to responseOnError.
 */
public abstract class BaseResponseSubscriber<T> extends Subscriber<BaseResponse<? extends T>> {
    public static final String NETWORK_ERROR_MESSAGE = "网络异常，请稍后重试～";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("BaseResponseSubscriber", "request failed", e);
        responseOnError(NETWORK_ERROR_MESSAGE);
    }

    @Override
    public void onNext(BaseResponse<? extends T> response) {
        if (response.isSuccess()) {
            responseOnNext(response.getData());
        } else {
            responseOnError(response.getMessage());
        }
    }

    protected abstract void responseOnNext(T data);

    protected void responseOnError(String message) {
        Log.w("BaseResponseSubscriber", "response failed: " + message);
    }
}

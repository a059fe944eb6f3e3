/*
 * Receives the stages of one request from RequestCall in order: onBefore before the call is
 * queued, parseNetworkResponse to turn the response into T, then onResponse or onError, each
 * followed by onAfter.
 */
package com.zentenix.sharelibrary.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse在网络线程执行；onBefore在发起请求的线程；
 * inProgress、onError、onResponse、onAfter在主线程
 */
public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /**
     * 下载进度，progress为0到1
     */
    public void inProgress(float progress, long total) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}

/*
 * Adapts StringCallback so that a successful body goes straight to onSuccess, while common network
 * failures become a toast and do not reach subclasses.
 */
package com.zentenix.sharelibrary.okhttp.callback;

import android.view.WindowManager;

import com.zentenix.sharelibrary.R;
import com.zentenix.sharelibrary.utils.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;

/**
 * 请求回调，统一提示网络错误
 */
public abstract class IShareCallback2 extends StringCallback {

    @Override
    public void onResponse(String response) {
        onSuccess(response);
    }

    public abstract void onSuccess(String response);

    @Override
    public void onError(Call call, Exception e) {
        try {
            // Exception types other than the three checked here show nothing at all.
            if (e instanceof ConnectException) {
                toast(R.string.net_poor_connections);
            } else if (e instanceof SocketTimeoutException) {
                // 超时不提示
            } else if (e instanceof UnknownHostException) {
                toast(R.string.server_path_error);
            }
        } catch (WindowManager.BadTokenException tokenerror) {
            tokenerror.printStackTrace();
        }
    }

    private void toast(int msg_id) {
        ToastUtils.show(msg_id);
    }
}

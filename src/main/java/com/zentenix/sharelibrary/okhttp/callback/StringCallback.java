/*
 * Reads the whole response body into one String and delivers it as the result.
 */
package com.zentenix.sharelibrary.okhttp.callback;

import okhttp3.Response;

/**
 * 以字符串返回响应体
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}

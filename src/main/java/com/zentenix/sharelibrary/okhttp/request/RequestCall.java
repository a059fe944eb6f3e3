/*
 * Sends one request asynchronously and routes the outcome to a Callback. execute() builds the
 * Request and picks the shared client or a copy with per-call timeouts. It calls onBefore on the
 * caller's thread and then queues the call. On OkHttp's thread the response is checked and parsed,
 * and sendError or sendResponse posts the outcome plus onAfter through the delivery.
 */
package com.zentenix.sharelibrary.okhttp.request;

import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发送请求：网络线程里解析结果，主线程里回调
 */
public class RequestCall {
    private OtherRequest mRequest;
    /**
     * Zero, the default, keeps the shared client's value for that timeout.
     */
    private long mConnTimeOut;
    private long mReadTimeOut;
    private long mWriteTimeOut;

    public RequestCall(OtherRequest request) {
        mRequest = request;
    }

    // 超时单位毫秒，只对本次请求有效
    public RequestCall connTimeOut(long connTimeOut) {
        mConnTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        mReadTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        mWriteTimeOut = writeTimeOut;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        Request request = mRequest.generateRequest();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A new client is built only when some timeout is set, and it is derived from the shared
        // one. For example, readTimeOut(5000) alone changes only the read timeout.
        if (mConnTimeOut > 0 || mReadTimeOut > 0 || mWriteTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (mConnTimeOut > 0) builder.connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS);
            if (mReadTimeOut > 0) builder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);
            if (mWriteTimeOut > 0) builder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        Call call = client.newCall(request);
        callback.onBefore(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call canceled after its response arrived still ends in onError, so the
                    // callback never receives a result for it.
                    if (call.isCanceled()) {
                        sendError(call, new IOException("Canceled"), callback);
                    } else if (!response.isSuccessful()) {
                        // Any unsuccessful code, such as 404, becomes an IOException carrying that
                        // code, and the body is not parsed.
                        sendError(call, new IOException("response code " + response.code()), callback);
                    } else {
                        sendResponse(callback.parseNetworkResponse(response), callback);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by parseNetworkResponse also go to onError instead of
                    // escaping to OkHttp.
                    sendError(call, e, callback);
                } finally {
                    // Closing here releases the response whether parsing succeeded, failed or
                    // never ran.
                    response.close();
                }
            }
        });
    }

    private <T> void sendError(final Call call, final Exception e, final Callback<T> callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                // onAfter runs right after onError in the same Runnable, just as it follows
                // onResponse in sendResponse.
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }

    private <T> void sendResponse(final T result, final Callback<T> callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
                callback.onAfter();
            }
        });
    }
}

/*
 * Lazily created holder of one shared OkHttpClient and a Handler on the main looper for posting
 * results. The client carries an interceptor that logs each request's method and URL whenever a
 * debug tag is set. Timeout and certificate changes build a new client from the current one and
 * replace the field, so earlier settings are kept and only calls made afterwards through
 * getOkHttpClient use them. The class also creates request builders and the token header map, and
 * can cancel queued and running calls by tag.
 */
package com.zentenix.sharelibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.okhttp.builder.GetBuilder;
import com.zentenix.sharelibrary.okhttp.builder.PostFormBuilder;
import com.zentenix.sharelibrary.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求入口：持有OkHttpClient，主线程Handler负责回调分发
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    // 不为空时打印每个请求
    private String mDebugTag;

    private OkHttpUtils() {
        // Bound to the main looper, so anything posted here runs on the UI thread whichever thread
        // created the instance.
        mDelivery = new Handler(Looper.getMainLooper());
        mOkHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The tag is read on each request, so debug() can turn logging on or off after the
                // client is built.
                if (mDebugTag != null) {
                    Debug.log(mDebugTag + " " + request.method() + " " + request.url());
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * 请求都带上登录得到的token
     */
    public static Map<String, String> getHeaders(AppConfig config) {
        // Returns a new map on each call, so callers may add headers without affecting one
        // another.
        Map<String, String> headers = new HashMap<>();
        // The token is read at call time, so headers built before login carry the empty default.
        headers.put("token", config.getToken());
        return headers;
    }

    public OkHttpUtils debug(String tag) {
        mDebugTag = tag;
        return this;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, unit).build();
    }

    /**
     * 信任给定的证书；不传证书时沿用系统的信任
     */
    public void setCertificates(InputStream... certificates) {
        // With no arguments the client keeps its current TLS settings.
        if (certificates.length == 0) {
            return;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty key store that will hold only the given certificates.
            keyStore.load(null);
            for (int i = 0; i < certificates.length; i++) {
                // Each certificate's alias is its index, for example 0 and 1 for two streams; the
                // streams are closed here, so callers cannot reuse them.
                keyStore.setCertificateEntry(String.valueOf(i), factory.generateCertificate(certificates[i]));
                certificates[i].close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // Takes the first trust manager the default factory returns as the X509 one.
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            mOkHttpClient = mOkHttpClient.newBuilder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        } catch (Exception e) {
            // Any failure is only logged, and the previous client stays in place because the field
            // is assigned last.
            Debug.log("setCertificates failed: " + e);
        }
    }

    public void cancelTag(Object tag) {
        // Queued and running calls are checked separately; tag must not be null, and a call
        // matches when its request tag equals it.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }
}

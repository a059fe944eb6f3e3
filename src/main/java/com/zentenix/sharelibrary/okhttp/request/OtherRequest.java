/*
 * Holds the parts of one request and turns them into an OkHttp Request only when RequestCall
 * executes it. build() just wraps this object in a RequestCall, and generateRequest() reads the
 * fields at send time.
 */
package com.zentenix.sharelibrary.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 一个待发送的请求：方法、地址、参数、头和请求体
 * GET/HEAD的参数拼到查询串；其余方法用给定的请求体或表单参数（content没有调用者传入，不用）
 */
public class OtherRequest {
    private RequestBody mBody;
    private String mMethod;
    private String mUrl;
    private Object mTag;
    private Map<String, String> mParams;
    private Map<String, String> mHeaders;

    public OtherRequest(RequestBody body, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        mBody = body;
        mMethod = method;
        mUrl = url;
        mTag = tag;
        mParams = params;
        mHeaders = headers;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    Request generateRequest() {
        Request.Builder builder = new Request.Builder().tag(mTag);
        if (mHeaders != null) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                // header() replaces any earlier value with the same name.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // GET and HEAD carry no body, so params are appended to the url in map order. For example,
        // {page: 2, size: 10} adds ?page=2&size=10. HttpUrl.get throws IllegalArgumentException on
        // a malformed url, and that exception reaches the caller of execute.
        if ("GET".equals(mMethod) || "HEAD".equals(mMethod)) {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    url.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return builder.url(url.build()).method(mMethod, null).build();
        }
        // A supplied body, such as the multipart one, takes priority. Otherwise params are sent as
        // a url-encoded form, which is empty when there are no params.
        RequestBody body = mBody;
        if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        }
        return builder.url(mUrl).method(mMethod, body).build();
    }
}

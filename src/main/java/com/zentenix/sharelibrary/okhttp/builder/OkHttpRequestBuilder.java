/*
 * Collects the url, tag, headers and params shared by the request builders. Each setter stores its
 * value and returns the concrete subclass through self(), so calls chain until the subclass's
 * build() turns them into a RequestCall.
 */
package com.zentenix.sharelibrary.okhttp.builder;

import com.zentenix.sharelibrary.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求构建基类，T为具体的构建类，便于链式调用；params/addParams 即 HasParamsable 的实现
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return self();
    }

    /**
     * The map is created on first use and keeps insertion order. A repeated key replaces its
     * value, and after params(map) new entries are written into that caller's map.
     */
    public T addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return self();
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public abstract RequestCall build();
}

/*
 * Builder contract for setting request parameters as a whole map or as one key-value pair.
 */
package com.zentenix.sharelibrary.okhttp.builder;

import java.util.Map;

/**
 * 请求包含的参数
 */
public interface HasParamsable
{
    public OkHttpRequestBuilder params(Map<String, String> params);

    public OkHttpRequestBuilder addParams(String key, String val);
}

/*
 * Reuses the GET builder's url, tag, params and headers to build a HEAD call through OtherRequest,
 * passing null for its first two arguments.
 */
package com.zentenix.sharelibrary.okhttp.builder;

import com.zentenix.sharelibrary.okhttp.request.OtherRequest;
import com.zentenix.sharelibrary.okhttp.request.RequestCall;

/**
 * 头builder继承自GetBuilder,用于头请求工作
 */
public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers)
                .build();
    }

}

/*
 * Builds GET requests by passing the url, tag, headers and params from the base builder into a
 * body-less OtherRequest, which later turns the params into query parameters.
 */
package com.zentenix.sharelibrary.okhttp.builder;

import com.zentenix.sharelibrary.okhttp.request.OtherRequest;
import com.zentenix.sharelibrary.okhttp.request.RequestCall;

/**
 * GET请求，参数拼到url的查询串上
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers).build();
    }
}

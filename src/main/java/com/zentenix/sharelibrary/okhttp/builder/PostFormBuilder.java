/*
 * Builds POST requests. Without files, the params are sent later as a url-encoded form. After any
 * addFile call, the body becomes multipart/form-data holding the files followed by the params.
 */
package com.zentenix.sharelibrary.okhttp.builder;

import com.zentenix.sharelibrary.okhttp.request.OtherRequest;
import com.zentenix.sharelibrary.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST表单请求；加了文件就变成multipart
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    private MultipartBody.Builder mMultipart;

    /**
     * The multipart builder is created on the first file. Each file is sent as
     * application/octet-stream under the given field name and filename.
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        if (mMultipart == null) {
            mMultipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        mMultipart.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = null;
        if (mMultipart != null) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    mMultipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            body = mMultipart.build();
        }
        // When body is non-null, OtherRequest sends it and ignores params. When it is null,
        // OtherRequest builds a url-encoded form from params.
        return new OtherRequest(body, null, "POST", url, tag, params, headers).build();
    }
}

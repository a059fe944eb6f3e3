package com.zentenix.sharelibrary.okhttp.callback;

import com.zentenix.sharelibrary.parsejson.ParseJsonData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 分享模块请求回调
 */
public abstract class IShareCallback extends Callback<String> {

    /**
     * Always decodes the body as gzip. A body that is not gzip fails in getinput, and the
     * exception goes to onError.
     */
    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        InputStream inputStream = response.body().byteStream();
        return getinput(inputStream, true);
    }

    /**
     * Reads the whole stream into a string using the platform default charset. Any read or
     * decompression error is thrown on.
     */
    public String getinput(InputStream in, boolean isZip) throws Exception {
        String str;
        try {
            InputStream inputStream = ParseJsonData.ungzipInputStream(in, isZip);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i= -1;
            byte bb[]=new byte[1024];
            while((i=inputStream.read(bb))!= -1)
            {
                bos.write(bb,0,i);
            }
            bos.close();
            bb.clone();

            str = bos.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return str;
    }
}

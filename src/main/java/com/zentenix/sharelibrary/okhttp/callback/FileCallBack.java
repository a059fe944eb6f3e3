/*
 * Streams a successful response body into destFileName under destFileDir, creating the directory
 * if needed, and returns that File as the result. After each chunk it posts the fraction written
 * so far through the delivery to inProgress.
 */
package com.zentenix.sharelibrary.okhttp.callback;

import com.zentenix.sharelibrary.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应体写入 dir/name，在主线程报告进度
 */
public abstract class FileCallBack extends Callback<File> {
    private String mDestFileDir;
    private String mDestFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        InputStream is = response.body().byteStream();
        final long total = response.body().contentLength();
        File dir = new File(mDestFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mDestFileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is bytes written over content length, so 2048 of 8192 bytes gives 0.25.
                // Each chunk posts its own copy of the value.
                final float progress = sum * 1.0f / total;
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}

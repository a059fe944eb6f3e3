/*
 * Shrinks a bitmap to a JPEG under a size limit and writes it to a new file named by the current
 * time in AppConfig.cachePath. It returns the absolute path, or null when writing fails.
 */
package com.zentenix.sharelibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zentenix.sharelibrary.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 压缩图片（降低JPEG质量直到不超过maxKb）并存入缓存目录
     *
     * @return 文件路径，失败返回null
     */
    public static String compressImageAndSaveCache(Context context, Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 100, 90, … to 10, so there are at most ten encodes. With maxKb 200
        // the limit is 204800 bytes. If quality 10 is still larger, that output is saved anyway.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(AppConfig.cachePath, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Debug.e("FileUtils", "保存图片失败：" + e.toString());
            return null;
        } finally {
            // fos stays null when opening the file failed. A close error is only logged and does
            // not change the return value.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Debug.e("FileUtils", e.toString());
                }
            }
        }
    }
}

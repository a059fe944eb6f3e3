/*
 * Each call starts a new thread to decode the file, then posts the bitmap to the main looper.
 * Callers must set the ImageView's tag to the same path first, or nothing is shown.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 在后台线程解码本地图片，回到主线程后若ImageView的tag仍是该路径才显示
 */
public class AsyncLoadImage {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadDrawable(final ImageView imageView, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用时tag已换成别的路径，就不再设置
                        if (bitmap != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}

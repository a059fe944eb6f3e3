/*
 * Reads the current display width and height from the context's resources, in pixels rather than
 * dp.
 */
package com.zentenix.sharelibrary.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DensityUtils {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

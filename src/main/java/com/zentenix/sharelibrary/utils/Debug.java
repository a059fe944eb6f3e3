/*
 * Thin wrappers over android.util.Log: log() writes debug lines under a fixed tag, and e() writes
 * errors under the caller's tag.
 */
package com.zentenix.sharelibrary.utils;

import android.util.Log;

/**
 * 日志
 */
public class Debug {
    private static final String TAG = "ShareLibrary";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

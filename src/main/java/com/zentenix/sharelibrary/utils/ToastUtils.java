/*
 * Shows short toasts through an application Context stored by init().
 */
package com.zentenix.sharelibrary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtils {
    private static Context mContext;

    /**
     * init must run before any show. Keeping the application context means no Activity is held.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void show(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * On startup, stores the application context in a static field and then initialises AppConfig,
 * which needs that context to open its preferences.
 */
package com.zentenix.sharelibrary;

import android.app.Application;
import android.content.Context;

import com.zentenix.sharelibrary.config.AppConfig;

/**
 * 库的Application：保存全局context，启动时建好应用目录
 */
public class LibApp extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AppConfig.init();
    }

    public static Context getContext() {
        return mContext;
    }
}

/*
 * Sets up process-wide services at application start: the sharing SDK, the shared OkHttp client,
 * app configuration, toasts and the DAO database. It then exposes them through static fields and
 * getters. One helper builds the database, DaoMaster and session together, and each getter
 * rebuilds all three if its own field is null.
 */
package com.peltebex.ishare;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.zentenix.sharelibrary.LibApp;
import com.zentenix.sharelibrary.bean.User;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.DaoMaster;
import com.zentenix.sharelibrary.dao.DaoSession;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import utils.FileCache;

public class IShareApp extends LibApp {
    public static Context context;
    public static RequestQueue mQueues;
    private SQLiteDatabase mDb;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private User mUser;
    private static FileCache mFileCache;

    @Override
    public void onCreate() {
        super.onCreate();
        ShareSDK.initSDK(this);
        // Sets the connect timeout of the shared client to 10000 ms, which is 10 seconds.
        OkHttpUtils.getInstance().debug("OkHttpUtils").setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setCertificates();
        // Kept static so code without a Context of its own can reach the application context.
        context = getApplicationContext();
        AppConfig.getInstance();
        ToastUtils.init(this);
        // The database opens eagerly here, so the getters normally return objects that already
        // exist.
        initDatabase();
    }
    public static FileCache getFileCache(){
        if(mFileCache == null){
            // Cached on the first call and reused after that.
            mFileCache = FileCache.getInstance();
        }

        return mFileCache;
    }

    private void initDatabase() {
        // Opens or creates the database named album_db. mDb, mDaoMaster and mDaoSession are
        // reassigned together, so they always belong to one connection.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "album_db", null);
        mDb = helper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDb);
        mDaoSession = mDaoMaster.newSession();
    }

    public SQLiteDatabase getDatabase() {
        if (mDb == null) {
            initDatabase();
        }
        return mDb;
    }

    public DaoMaster getDaoMaster() {
        if (mDaoMaster == null) {
            initDatabase();
        }
        return mDaoMaster;
    }

    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            initDatabase();
        }
        return mDaoSession;
    }





    public static RequestQueue getHttpQueues() {
        return mQueues;
    }
}

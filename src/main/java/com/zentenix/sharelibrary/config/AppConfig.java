/*
 * Single store for the app's login, user and current-group settings, backed by one private
 * SharedPreferences file, plus three directories on external storage. LibApp runs init at startup
 * to build the instance and the directories, and getInstance also runs it lazily when needed. The
 * preferences come from LibApp's static context, so the instance can only be built after the
 * application's onCreate has stored that context. Every setter writes with apply, so readers see
 * values at once while the disk write happens later.
 */
package com.zentenix.sharelibrary.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.zentenix.sharelibrary.LibApp;

import java.io.File;

/**
 * 配置信息（SharedPreferences单例）与应用目录
 */
public class AppConfig {
    /**
     * Renaming the file or any key loses access to values already saved under the old name.
     */
    private static final String PREF_NAME = "share_config";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_RESTORE_PW = "restore_pw";
    private static final String KEY_UPDATE_GROUP_NAME = "update_group_name";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP_NAME = "group_name";
    private static final String KEY_GROUP_ALIAS = "group_alias";
    private static final String KEY_GROUP_UID = "group_uid";
    private static final String KEY_GROUP_CODE = "group_code";
    private static final String KEY_GROUP_FRIENDS = "group_friends";
    private static final String KEY_AVATAR_SIGN = "avatar_sign";

    // 头像、缓存、保存图片的目录
    public static String headerPath;
    public static String cachePath;
    public static String SAVE_PIC_PATH;

    private static AppConfig mInstance;
    private SharedPreferences mPreferences;

    private AppConfig() {
        mPreferences = LibApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 应用启动时调用：新建实例并建好目录 */
    public static void init() {
        // Calling init again replaces the instance, and the new one reads the same preferences
        // file, so saved values carry over.
        mInstance = new AppConfig();
        // Each path ends in a slash so file names can be appended directly.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/share_album/";
        headerPath = root + "header/";
        cachePath = root + "cache/";
        SAVE_PIC_PATH = root + "pictures/";
        // mkdirs results are ignored; for a directory that already exists it returns false and
        // leaves it as is.
        new File(headerPath).mkdirs();
        new File(cachePath).mkdirs();
        new File(SAVE_PIC_PATH).mkdirs();
    }

    public static synchronized AppConfig getInstance() {
        if (mInstance == null) {
            // Fallback for when getInstance runs before init; the application context must still
            // have been set.
            init();
        }
        return mInstance;
    }

    public static boolean isInMainThread() {
        // True only when called on the main thread's looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    private void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void updateLogined(boolean logined) {
        putBoolean(KEY_LOGIN, logined);
    }

    /** 登录/注册成功后保存用户信息 */
    public void setSignInfo(long id, String token, String name, String phone, boolean logined) {
        // One editor, so all five values go out in a single apply.
        mPreferences.edit().putLong(KEY_UID, id).putString(KEY_TOKEN, token).putString(KEY_NAME, name)
                .putString(KEY_PHONE, phone).putBoolean(KEY_LOGIN, logined).apply();
    }

    public String getToken() {
        // Returns an empty string when never set, and that is the token header OkHttpUtils sends
        // before login.
        return mPreferences.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public long getuId() {
        // Returns -1 when no user id has been saved.
        return mPreferences.getLong(KEY_UID, -1L);
    }

    public String getPhone() {
        return mPreferences.getString(KEY_PHONE, "");
    }

    public void setPhone(String phone) {
        putString(KEY_PHONE, phone);
    }

    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    /** 记住密码 */
    public void restorePw(boolean restore) {
        putBoolean(KEY_RESTORE_PW, restore);
    }

    public boolean isRestorePw() {
        return getBoolean(KEY_RESTORE_PW, false);
    }

    /** 头像签名：每次换头像后更新，头像地址不变时Glide靠它重新加载 */
    public long getAvatarSign() {
        return mPreferences.getLong(KEY_AVATAR_SIGN, 0L);
    }

    public void updateAvatarSign() {
        // Starts from 0 when unset, so the first call stores 1 and the next stores 2.
        putLong(KEY_AVATAR_SIGN, getAvatarSign() + 1);
    }

    public void setIsUpdateGroupName(boolean update) {
        putBoolean(KEY_UPDATE_GROUP_NAME, update);
    }

    public boolean isUpdateGroupName() {
        return getBoolean(KEY_UPDATE_GROUP_NAME, false);
    }

    public long getGroupId() {
        // Returns -1 when no group has been saved.
        return mPreferences.getLong(KEY_GROUP_ID, -1L);
    }

    public void setGroupId(long id) {
        putLong(KEY_GROUP_ID, id);
    }

    public String getGroupName() {
        return mPreferences.getString(KEY_GROUP_NAME, "");
    }

    public void setGroupName(String name) {
        putString(KEY_GROUP_NAME, name);
    }

    public String getGroupAlaisName() {
        return mPreferences.getString(KEY_GROUP_ALIAS, "");
    }

    public void setGroupAlaisName(String alias) {
        putString(KEY_GROUP_ALIAS, alias);
    }

    /** 当前群的管理员uid */
    public long getGroupUId() {
        return mPreferences.getLong(KEY_GROUP_UID, -1L);
    }

    public void setGroupUId(long uid) {
        putLong(KEY_GROUP_UID, uid);
    }

    /** 当前群的邀请码 */
    public String getGroupCode() {
        return mPreferences.getString(KEY_GROUP_CODE, "");
    }

    public void setGroupCode(String code) {
        putString(KEY_GROUP_CODE, code);
    }

    /** 群成员列表（服务器返回的原文） */
    public void setGroupFriendsString(String friends) {
        putString(KEY_GROUP_FRIENDS, friends);
    }
}

/*
 * Queries ConnectivityManager's active network. hasNetWorkConection is true only when an active
 * network exists and is connected, and getNetworkType maps that network to a type constant.
 */
package com.zentenix.sharelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class HttpUtils {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean hasNetWorkConection(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /** ConnectivityManager.TYPE_WIFI / TYPE_MOBILE，无网络返回-1 */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        int type = info.getType();
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as TYPE_MOBILE.
        return type == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
    }
}

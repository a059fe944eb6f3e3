/*
 * Holds a single int connection type passed as an event and cannot be changed after construction.
 */
package com.zentenix.sharelibrary.bean;

/**
 * 网络连接类型变化的事件（EventBus）：ConnectivityManager.TYPE_WIFI / TYPE_MOBILE，无网络为-1
 */
public class NetWorkEvent {
    private int mType;

    public NetWorkEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}

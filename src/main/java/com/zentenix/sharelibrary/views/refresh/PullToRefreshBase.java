/*
 * Declares only the pull state and direction enums and the listener interface that reports them;
 * it holds no fields or behaviour.
 */
package com.zentenix.sharelibrary.views.refresh;

import android.view.View;

/**
 * 下拉刷新基类：只保留拉动事件监听用到的状态、方向和接口
 */
public abstract class PullToRefreshBase<V extends View> {

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }
}

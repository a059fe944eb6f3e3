package com.zentenix.sharelibrary.views.refresh.internal;

import android.view.View;

/** 
 * @ClassName:     EmptyViewMethodAccessor.java
 * @Description:    空视图切换
 */
public interface EmptyViewMethodAccessor {
	/**
     * Calls PullToRefreshBase's setEmptyView() method to update the Empty View
     * 
     * @param newEmptyView - New Empty View to add
     */
    public void setEmptyViewInternal(View newEmptyView);

    /**
     * Sets the Empty View.
     * 
     * @param newEmptyView - The view to show as the Empty View.
     */
    public void setEmptyView(View newEmptyView);
}

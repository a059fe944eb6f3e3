/*
 * Callbacks from SlideItemLayout when it becomes fully open or fully closed, or starts sliding
 * away from closed or from open.
 */
package com.zentenix.sharelibrary.views.slidelayout;

/** 
 * @ClassName:     OnSlideTypeListener.java
 * @Description:     滑动状态改变回调函数
 */
public interface OnSlideTypeListener {
	public void Open(SlideItemLayout slidelayout);
	public void Close(SlideItemLayout slidelayout);
	public void StartOpen(SlideItemLayout slidelayout);
	public void StartClose(SlideItemLayout slidelayout);
}

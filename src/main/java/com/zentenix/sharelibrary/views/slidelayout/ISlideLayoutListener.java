/*
 * Lets a content child ask its enclosing item layout for its slide state, and open or close it.
 */
package com.zentenix.sharelibrary.views.slidelayout;

/** 
 * @ClassName:     ISlideLayoutListener.java
 * @Description:    滑动控制接口
 */
public interface ISlideLayoutListener {
	public SlideItemLayout.SlideType getCurrentSlideType();
	public void Close();
	public void Open();
}

/*
 * Content child of a sliding row that lets its children handle touches only while the row is
 * closed. In any other state it takes the whole gesture, and lifting the finger closes the row.
 */
package com.zentenix.sharelibrary.views.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** 
 * @ClassName:     SlideContentLayout.java
 * @Description:    滑动部分
 */
public class SlideContentLayout extends RelativeLayout{

	public SlideContentLayout(Context context) {
		this(context,null);
	}
	public SlideContentLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public SlideContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Set by SlideItemLayout.onFinishInflate when this view is the first of exactly two children;
	 * both touch methods read it, so it must be set before touches arrive.
	 */
	private ISlideLayoutListener iSlideLayoutListener;
	public void setISlideLayoutListener(ISlideLayoutListener iSlideLayoutListener) {
		this.iSlideLayoutListener = iSlideLayoutListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//根据动画进行判断是否拦截
		return iSlideLayoutListener.getCurrentSlideType()==SlideItemLayout.SlideType.Close?super.onInterceptTouchEvent(ev):true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(iSlideLayoutListener.getCurrentSlideType()==SlideItemLayout.SlideType.Close){
			return  super.onTouchEvent(event);
		}else{
			// DOWN and MOVE are consumed without effect so no child reacts; only the final UP
			// closes the row.
			if(event.getActionMasked()==MotionEvent.ACTION_UP){
				iSlideLayoutListener.Close();
			}
			return true;
		}
	}
}

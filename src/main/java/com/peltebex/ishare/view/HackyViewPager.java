/*
 * ViewPager that catches IllegalArgumentException in both touch entry points, logs it and returns
 * false. The event is then treated as neither intercepted nor consumed, and the app does not
 * crash.
 */
package com.peltebex.ishare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zentenix.sharelibrary.utils.Debug;

/**
 * 图片缩放时多点触控会让 ViewPager 抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Debug.log("HackyViewPager onInterceptTouchEvent " + e.toString());
            // Returning false means the pager does not intercept, so the child view keeps
            // receiving the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Debug.log("HackyViewPager onTouchEvent " + e.toString());
            return false;
        }
    }
}

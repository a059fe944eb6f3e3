/*
 * Swipe-to-reveal row: a FrameLayout with two children, a content view and an appended view, where
 * a drag slides both together to reveal the appended view on one side. ViewDragHelper drives the
 * drag and clamps each child to a travel as wide as the appended view. The release handlers snap
 * to open or closed with a settle animation that computeScroll keeps running. The open, closed or
 * sliding state is derived from the content view's left edge; each position change compares it
 * with a cached copy to notify an OnSlideTypeListener. The two children are picked up in
 * onFinishInflate, and measure and layout need them.
 */
package com.zentenix.sharelibrary.views.slidelayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** 
 * @ClassName:     SlideItemLayout.java
 * @Description:    单个item控件，根据手势事件对其进行测量布局绘制
 */
public class SlideItemLayout extends FrameLayout implements ISlideLayoutListener {

	protected enum SlideType {
		Close, Open, Sliding
	};

	protected enum SlideDirection {
		Left, Right
	}

	/**
	 * With Right the appended view sits past the content's right edge and a leftward drag reveals
	 * it; with Left it sits before the content's left edge.
	 */
	SlideDirection CurrentSlideDirection=SlideDirection.Right;
	private SlideType mCurrentSlideType = SlideType.Close;

	private View contentView;
	private View appendView;
	/**
	 * Width of the appended view, refreshed on every measure; it is the full travel between closed
	 * and open.
	 */
	int HorizontalDistance = 0;
	private GestureDetector mGestureDetector;
	private OnSlideTypeListener mOnSlideTypeListener;
	
	/** 
	 * @Description:    简单手势监听，判断横向滑动事件    
	 **/
	GestureDetector.SimpleOnGestureListener mSimplegestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// A scroll counts as horizontal when the x movement is at least the y movement (dx 10,
			// dy 10 qualifies); this result gates interception.
			return Math.abs(distanceX) >= Math.abs(distanceY);
		}
	};
	
	private ViewDragHelper mDragHelper;

	public SlideItemLayout(Context context) {
		this(context, null);
	}

	public SlideItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		eventProcessing();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are assigned only when there are exactly two; otherwise both stay null, and
		// onMeasure and layoutView dereference them.
		if (getChildCount() == 2) {
			contentView = getChildAt(0);
			if(contentView instanceof SlideContentLayout){
				((SlideContentLayout)contentView).setISlideLayoutListener(this);
			}
			appendView = getChildAt(1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.e("tests","===onMeasure====");
		HorizontalDistance = appendView.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass places the children in the closed position, so a relayout while open
		// puts the content back at 0.
		layoutView(false);
	}
	
	/**
	 * Places the content first, then places the appended view against it, and brings the content
	 * to the front so it covers the appended view wherever they overlap.
	 */
	public void layoutView(boolean isOpen){
		Rect contentRect=contentLayout(isOpen);
		contentView.layout(contentRect.left, contentRect.top, contentRect.right,contentRect.bottom);
		Rect appendRect=appendLayout(contentRect,isOpen);
		appendView.layout(appendRect.left, appendRect.top, appendRect.right,appendRect.bottom);
		bringChildToFront(contentView);
	}
	/**
	 * Example: with distance 200 and direction Right, the open content's left edge is -200; when
	 * closed it is 0 whatever the direction.
	 */
	public Rect contentLayout(boolean isOpen) {
		int left = 0;
		int top = 0;
		if (isOpen) {
			if(CurrentSlideDirection==SlideDirection.Right){
				left = left - HorizontalDistance;
			}else if(CurrentSlideDirection==SlideDirection.Left){
				left = left + HorizontalDistance;
			}
		}
		int right = left + contentView.getMeasuredWidth();
		int bottom = top + contentView.getMeasuredHeight();
		return new Rect(left, top, right, bottom);
	}

	/**
	 * The appended view borders the content on the chosen side: with content 0..400 and distance
	 * 200, Right gives 400..600 and Left gives -200..0.
	 */
	public Rect appendLayout(Rect contentRect, boolean isOpen) {
		int left = contentRect.left;
		int top = contentRect.top;
		int right = contentRect.right;
		int bottom = contentRect.bottom;
		if(CurrentSlideDirection==SlideDirection.Left){
			left=contentRect.left-HorizontalDistance;
		}else if(CurrentSlideDirection==SlideDirection.Right){
			left=contentRect.right;
		}
		right = left + HorizontalDistance;
		return new Rect(left, top, right, bottom);
	}
	
	public View getContentView() {
		return contentView;
	}

	public View getAppendView() {
		return appendView;
	}

	public void SetOnSlideTypeListener(OnSlideTypeListener listener) {
		mOnSlideTypeListener = listener;
	}

	/** 
	 * @param: @param direction(选择手势,可为左，右，默认右)    
	 * @return void    
	 */
	public void setSlideDirection(String direction){
		// A null argument leaves the direction and layout unchanged; any text other than left or
		// right, case-insensitive, falls back to Right.
		if(direction!=null){
			if("left".equalsIgnoreCase(direction)){
				CurrentSlideDirection=SlideDirection.Left;
			}else if("right".equalsIgnoreCase(direction)){
				CurrentSlideDirection=SlideDirection.Right;
			}else{
				CurrentSlideDirection=SlideDirection.Right;
			}
			requestLayout();
		}
	}
	@Override
	public SlideType getCurrentSlideType() {
		// A left edge of 0 reads as closed, exactly plus or minus the distance as open, and
		// anything between as sliding; with a distance of 0, the closed test wins.
		int left = contentView.getLeft();
		return left == 0 ? SlideType.Close
				: (left == 0 - HorizontalDistance||left==HorizontalDistance) ? SlideType.Open
						: SlideType.Sliding;
	}

	@Override
	public void Close() {
		Close(true,true);
	}
	/**
	 * The smooth path only starts the settle animation, and the state update and notification then
	 * come from onViewPositionChanged as frames move the view; isNotify only takes effect on the
	 * immediate path.
	 */
	public void Close(boolean isSmooth,boolean isNotify){
		if (isSmooth) {
			Rect rect = contentLayout(false);
			Log.e("tests","==close==关闭=");
			// smoothSlideViewTo returns true while movement remains; the posted invalidate leads
			// to computeScroll, which continues the settle.
			if (mDragHelper.smoothSlideViewTo(contentView, rect.left, rect.top)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			layoutView(false);
			updateslidetype(isNotify);
		}
	}
	
	@Override
	public void Open() {
		Open(true,true);
	}

	public void Open(boolean isSmooth,boolean isNotify) {
		Log.e("tests","==open调用出问题了====");
		if (isSmooth) {
			Rect rect = contentLayout(true);
			if (mDragHelper.smoothSlideViewTo(contentView, rect.left, rect.top)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			layoutView(true);
			updateslidetype(isNotify);
		}
	}

	/** 
	 * @Description:    ontouch事件方法实现 
	 **/
	private void eventProcessing() {
		mGestureDetector = new GestureDetector(getContext(),
				mSimplegestureListener);
		// dragCallback is a field initializer, and those run before this constructor body, so the
		// helper never receives a null callback.
		mDragHelper = ViewDragHelper.create(this, dragCallback);
	}
	/** 
	 * @Description:    拖拽实现回调接口
	 **/
	ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child can be grabbed; the other one follows through onViewPositionChanged.
			return child == contentView || child == appendView;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return HorizontalDistance;
		}

		// The content stays within -distance..0 for Right and 0..distance for Left. The appended
		// view gets the matching range measured from its resting place, e.g. width 400 and
		// distance 200 with Right give 200..400.
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int newleft = left;
			if (child == contentView) {
				if(CurrentSlideDirection==SlideDirection.Right){
					if (newleft < -HorizontalDistance) {
						newleft = -HorizontalDistance;
					} else if (newleft >= 0) {
						newleft = 0;
					}
				}else if(CurrentSlideDirection==SlideDirection.Left){
					if(newleft>=HorizontalDistance){
						newleft=HorizontalDistance;
					}else if(newleft<=0){
						newleft=0;
					}
				}
			} else if (child == appendView) {
					int width = getMeasuredWidth();
					if(CurrentSlideDirection==SlideDirection.Right){
						if (newleft < width - HorizontalDistance) {
							newleft = width - HorizontalDistance;
						} else if (newleft >= width) {
							newleft = width;
						}
					}else if(CurrentSlideDirection==SlideDirection.Left){
						if(newleft>=0){
							newleft=0;
						}else if(newleft<=-HorizontalDistance){
							newleft=-HorizontalDistance;
						}
					}
			}
			return newleft;
		}
		
		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			if (changedView == contentView) {
				// Moving one child by dx moves the other by the same dx so they stay edge to edge,
				// and the state is checked after every step.
				appendView.offsetLeftAndRight(dx);
			}
			if (changedView==appendView) {
				contentView.offsetLeftAndRight(dx);
			}
			updateslidetype();
			invalidate();
		}
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Each child has its own snap rule, because the two left edges measure progress from
			// different starting points.
			if (releasedChild == contentView) {
				onContentVIewReleased(xvel, yvel);
			} else if (releasedChild == appendView) {
				onAppendVIewReleased(xvel, yvel);
			}
			invalidate();
		}

	};
	
	/** 
	 * @Description:   内容控件释放时的修饰状态   
	 **/
	private void onContentVIewReleased(float xvel, float yvel) {
		Log.e("tests", yvel+"==y==released==x=="+xvel);
		switch (CurrentSlideDirection) {
		case Left:
			// A rightward fling opens, a leftward fling closes; with no fling, opens only past
			// half the distance: with d 200, content left must exceed 100.
			if (xvel == 0) {
				if (contentView.getLeft() > 0.5f * HorizontalDistance) {
					Open();
					return;
				}
			} else if (xvel > 0) {
				Open();
				return;
			}
			break;
		case Right:
			// Mirror of the Left case: a leftward fling (negative xvel) opens. With no fling, the
			// row opens only past the midpoint, e.g. content left -101 with distance 200.
			if (xvel == 0) {
				if (contentView.getLeft() < -0.5f * HorizontalDistance) {
					Open();
					return;
				}
			} else if (xvel < 0) {
				Open();
				return;
			}
			break;
		default:
			break;
		}
		Close();
	}
	/** 
	 * @Description:    附加控件释放时的修饰状态   
	 **/
	private void onAppendVIewReleased(float xvel, float yvel) {
		switch (CurrentSlideDirection) {
		case Left:
			if (xvel == 0) {
				// Here the appended view's left runs from -distance when closed to 0 when open, so
				// the midpoint test is against -distance/2.
				if (appendView.getLeft() > -0.5f * HorizontalDistance) {
					Open();
					return;
				}
			} else if (xvel > 0) {
				Open();
				return;
			}
			break;
		case Right:
			if (xvel == 0) {
				// The appended view rests at width when closed and at width minus distance when
				// open; with width 400 and distance 200 it opens when its left is under 300.
				if (appendView.getLeft() < getMeasuredWidth() - 0.5f * HorizontalDistance) {
					Open();
					return;
				}
			} else if (xvel < 0) {
				Open();
				return;
			}
			break;
		default:
			break;
		}
		Close();
	}
	
	private void updateslidetype() {
		updateslidetype(true);
	}

	/**
	 * Fires a callback only when the derived state differs from the cached one, so repeated frames
	 * in the same state stay silent. On entering Sliding, the previous state decides between
	 * StartOpen and StartClose.
	 */
	private void updateslidetype(boolean isNotify) {
		SlideType oldSlideType = mCurrentSlideType;
		SlideType currentSlideType = getCurrentSlideType();
		if (currentSlideType != mCurrentSlideType) {
			mCurrentSlideType = currentSlideType;
			if (isNotify&&mOnSlideTypeListener != null) {
				if (mCurrentSlideType == SlideType.Close) {
					mOnSlideTypeListener.Close(this);
				} else if (mCurrentSlideType == SlideType.Open) {
					mOnSlideTypeListener.Open(this);
				} else if (mCurrentSlideType == SlideType.Sliding) {
					if (oldSlideType == SlideType.Close) {
						mOnSlideTypeListener.StartOpen(this);
					} else if (oldSlideType == SlideType.Open) {
						mOnSlideTypeListener.StartClose(this);
					}
				}
			}
		}else{
			mCurrentSlideType=currentSlideType;
		}
	}
	@Override
	public void computeScroll() {
		// Advances the settle started by Open or Close one frame at a time until it reports
		// completion.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * @category 拦截DOWN、UP事件，MOVE中的横向事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The non-short-circuit & lets both the drag helper and the gesture detector see every
		// event. Interception needs both to agree: the helper wants the drag and the scroll is
		// horizontal.
		return mDragHelper.shouldInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev) ;
	}

	float DownX;
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            	// Raw screen X keeps the measured distance unaffected by this view moving under
            	// the finger.
            	DownX=event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

            	float Movex = event.getRawX()-DownX;
                // Once the finger is more than the touch slop left or right of the down point,
                // parents are asked to stop intercepting.
                if (Math.abs(Movex) > mDragHelper.getTouchSlop()) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            	DownX=0;
                break;
        }
        // Every event reaches the drag helper and true is returned, so once this view receives a
        // gesture it keeps all of it.
        mDragHelper.processTouchEvent(event);
        return true;
    }
}

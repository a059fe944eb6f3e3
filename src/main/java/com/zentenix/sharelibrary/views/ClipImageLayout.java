/*
 * Lets the user pan and zoom an image in a PhotoView that fills the layout. Over it sit a square
 * crop frame and a dimmed surround, and clip() returns the part of the image inside the frame.
 * onSizeChanged recomputes the frame, which both dispatchDraw and clip() read.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * 裁剪头像：图片可缩放移动，上面盖一个正方形框，clip() 取框内的图
 */
public class ClipImageLayout extends FrameLayout {

    private final PhotoView mImageView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private final float mDp;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, used for the 40dp margin and the 2dp border.
        mDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mImageView = new PhotoView(context);
        // 铺满整个区域，保证框内都有图
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getClipImageView() {
        return mImageView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square takes the smaller of the height and the width minus 40dp, centered. For
        // example, 1080×1920 at 3 px/dp gives size min(960, 1920) = 960, left 60, top 480.
        int size = Math.min(w - (int) (40 * mDp), h);
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        mFrame.set(left, top, left + size, top + size);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the overlay on top of the image.
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // 框外半透明遮罩
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, w, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
        // 白色边框
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDp);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mFrame, mPaint);
    }

    /** 框内的图片 */
    public Bitmap clip() {
        // Only the PhotoView is drawn into the bitmap, so the mask and border are left out. The
        // crop is exactly the frame's size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mImageView.draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
    }
}

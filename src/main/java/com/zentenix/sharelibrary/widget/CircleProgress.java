/*
 * Draws a full ring in the ring colour and, over it, a green arc whose sweep follows mProgress.
 * setProgress only stores the value and invalidates; onDraw recomputes the geometry from the
 * current size each time.
 */
package com.zentenix.sharelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zentenix.sharelibrary.R;

/**
 * 圆环进度（0-100）
 */
public class CircleProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStroke;
    private int mProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The half-stroke inset keeps the stroke inside the view: a 100 px square with an 8 px
        // stroke gives radius 46, so the outer edge lands on 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mStroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(getResources().getColor(R.color.lib_ring));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.lib_green));
        // Starting at -90 puts the arc's start at the top; progress 25 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
    }
}

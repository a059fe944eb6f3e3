/*
 * Shows an image cut to a circle centered in the view, with a radius of half the shorter side.
 * onDraw draws the image into an offscreen layer, then clears everything outside the circle before
 * the layer is composited.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：画完图片后把圆外的部分擦掉
 */
public class RoundImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutside = new Path();
    private int mPosition;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The inverse fill makes the path cover the area outside the circle, so the CLEAR paint
        // erases only that area.
        mOutside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /** 所在列表的位置 */
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mOutside.reset();
        mOutside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer makes cleared pixels transparent instead of erasing whatever was
        // drawn beneath this view.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(mOutside, mPaint);
        canvas.restoreToCount(count);
    }
}

/*
 * Hosts the inflated bar layout inside this FrameLayout, fills the centre title from the tbTitle
 * attribute or setTpTitle, and forwards clicks on the left area to the one registered
 * OnTopBarListener.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentenix.sharelibrary.R;

/**
 * 标题栏：左边返回，中间标题（布局里用 app:tbTitle，或代码 setTpTitle）
 */
public class TopBar extends FrameLayout implements View.OnClickListener {

    private TextView mTitle;
    private OnTopBarListener mListener;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the inflated views children of the bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.lib_top_bar, this, true);
        mTitle = (TextView) findViewById(R.id.lib_top_bar_title);
        findViewById(R.id.lib_top_bar_left).setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        // Without a tbTitle attribute, or when built in code with null attrs, getString yields
        // null and the title shows empty.
        mTitle.setText(a.getString(R.styleable.TopBar_tbTitle));
        a.recycle();
    }

    public void setOnTopBarListener(OnTopBarListener listener) {
        mListener = listener;
    }

    public void setTpTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onLeftClick(v);
        }
    }

    public interface OnTopBarListener {
        void onLeftClick(View v);
    }
}

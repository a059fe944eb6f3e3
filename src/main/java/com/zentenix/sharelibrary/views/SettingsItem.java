/*
 * A settings row that inflates its layout into itself and exposes the result text and the arrow's
 * visibility. The title is read once from the siTitle attribute at construction.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentenix.sharelibrary.R;

/**
 * 设置行：标题（app:siTitle）、结果、箭头
 */
public class SettingsItem extends LinearLayout {

    private TextView mResult;
    private View mArrow;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot true, the layout's views become children of this row, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.lib_settings_item, this, true);
        mResult = (TextView) findViewById(R.id.lib_si_result);
        mArrow = findViewById(R.id.lib_si_arrow);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
        ((TextView) findViewById(R.id.lib_si_title)).setText(a.getString(R.styleable.SettingsItem_siTitle));
        a.recycle();
    }

    public void setResult(CharSequence result) {
        mResult.setText(result);
    }

    public CharSequence getResult() {
        return mResult.getText();
    }

    public void setArrowVisVisibility(boolean visible) {
        // GONE takes the arrow out of the layout, not just out of sight.
        mArrow.setVisibility(visible ? VISIBLE : GONE);
    }
}

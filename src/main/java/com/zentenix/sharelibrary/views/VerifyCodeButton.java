/*
 * Drives a button through loading, a 60-second countdown and back to its default text. One
 * main-looper Handler reposts mTick each second, and the listener hears every shown second and the
 * end. showLoading disables it, startTiming counts down, and reset restores it at any point.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.zentenix.sharelibrary.R;

/**
 * 获取验证码按钮：发送中 -> 60 秒倒计时 -> 可再次获取
 */
public class VerifyCodeButton extends Button {

    private static final int TOTAL_SECONDS = 60;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Captured once in the constructor; reset restores this text even after a later setText.
     */
    private CharSequence mDefaultText;
    private int mSeconds;
    // 倒计时结束或重置后能否点击（由输入的手机号决定）
    private boolean mEnableClick = true;
    private OnTimingListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSeconds--;
            // Counting from 60, the labels run 60 down to 1; the tick that brings the count to 0
            // resets instead, so onTimingEnd fires after the default text and enabled state are
            // back.
            if (mSeconds > 0) {
                showSeconds();
                mHandler.postDelayed(this, 1000);
            } else {
                reset();
                if (mListener != null) {
                    mListener.onTimingEnd();
                }
            }
        }
    };

    public VerifyCodeButton(Context context) {
        this(context, null);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.lib_verify_get);
        }
        mDefaultText = getText();
    }

    public void setOnTimingListener(OnTimingListener listener) {
        mListener = listener;
    }

    public void setEnableClick(boolean enableClick) {
        mEnableClick = enableClick;
    }

    /** 正在请求验证码 */
    public void showLoading() {
        setEnabled(false);
        setText(R.string.lib_verify_loading);
    }

    public void startTiming() {
        // Removing a pending tick first keeps a second call from running two countdowns at once.
        mHandler.removeCallbacks(mTick);
        mSeconds = TOTAL_SECONDS;
        setEnabled(false);
        showSeconds();
        mHandler.postDelayed(mTick, 1000);
    }

    public void reset() {
        mHandler.removeCallbacks(mTick);
        setText(mDefaultText);
        // Ends enabled only if the last setEnableClick allowed it, so an invalid phone number
        // keeps it disabled.
        setEnabled(mEnableClick);
    }

    private void showSeconds() {
        setText(getContext().getString(R.string.lib_verify_timing, mSeconds));
        if (mListener != null) {
            mListener.onTiming(mSeconds);
        }
    }

    public interface OnTimingListener {
        void onTiming(int secondsLeft);

        void onTimingEnd();
    }
}

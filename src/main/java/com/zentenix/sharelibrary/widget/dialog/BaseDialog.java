/*
 * Builder collects a message or custom view, up to two buttons, cancelability, a dismiss listener
 * and bottom placement. create turns them into a BaseDialog with the lib_dialog layout, and show
 * is create followed by show. Each button is bound through bindButton, which hides it when no text
 * was given, and the whole button bar is hidden when neither button has text.
 */
package com.zentenix.sharelibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentenix.sharelibrary.R;

/**
 * 通用对话框：消息或自定义内容，确定/取消按钮，可从底部弹出
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context mContext;
        /**
         * 0 is passed straight to Dialog, which then uses the context's default dialog theme.
         */
        private final int mTheme;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnDismissListener mDismissListener;
        /**
         * Defaults to true, matching Dialog's own default.
         */
        private boolean mCancelable = true;
        private boolean mFromBottom;
        private View mView;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Builder setMessage(int messageId) {
            // getText keeps any styling in the string resource, unlike getString.
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** 自定义内容，代替消息 */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** 从底部弹出，铺满宽度 */
        public Builder isShowFromBottom(boolean fromBottom) {
            mFromBottom = fromBottom;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(mContext, mTheme);
            // Must come before setContentView; Android rejects window features requested after
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the layout root's own layout params are dropped and the
            // window's sizing applies.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.lib_dialog, null);
            TextView message = (TextView) layout.findViewById(R.id.lib_dialog_message);
            // A custom view wins over any message: the message text is hidden and mMessage is
            // ignored.
            if (mView != null) {
                message.setVisibility(View.GONE);
                FrameLayout content = (FrameLayout) layout.findViewById(R.id.lib_dialog_content);
                content.setVisibility(View.VISIBLE);
                content.addView(mView);
            } else {
                message.setText(mMessage);
            }
            // The non-short-circuit |= makes sure the negative button is bound or hidden even when
            // the positive one already returned true.
            boolean hasButton = bindButton(dialog, layout, R.id.lib_dialog_positive, mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            hasButton |= bindButton(dialog, layout, R.id.lib_dialog_negative, mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With both texts null, both buttons are gone and this also hides their container.
            if (!hasButton) {
                layout.findViewById(R.id.lib_dialog_buttons).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(mCancelable);
            dialog.setOnDismissListener(mDismissListener);
            Window window = dialog.getWindow();
            // A transparent window background means only what the layout itself draws appears.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With mFromBottom false, the theme decides the window's position and size.
            if (mFromBottom) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /** 按钮点击：先回调，再关闭对话框 */
        private boolean bindButton(final BaseDialog dialog, View layout, int id, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Returns whether the button is shown. A null listener still leaves a button that only
            // dismisses, and the listener runs before dismiss, so it sees the dialog still open.
            TextView button = (TextView) layout.findViewById(id);
            if (text == null) {
                button.setVisibility(View.GONE);
                return false;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return true;
        }
    }
}

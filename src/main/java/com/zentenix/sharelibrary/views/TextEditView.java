/*
 * A row with an optional title, an EditText and a clear button, configured from tevTitle, hint and
 * inputType. The row is its own TextWatcher and click listener. Each text change goes to the
 * EditInputChanger and then updates the clear button. Clicking the button empties the text, which
 * runs the same path.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentenix.sharelibrary.R;

/**
 * 标题 + 输入框 + 清除按钮。布局属性：app:tevTitle、android:hint、android:inputType
 */
public class TextEditView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private TextView mTitle;
    private EditText mEdit;
    private ImageView mClear;
    /**
     * False by default, so the clear button stays hidden until setClearVisible(true).
     */
    private boolean mClearVisible;
    private EditInputChanger mChanger;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lib_text_edit_view, this, true);
        mTitle = (TextView) findViewById(R.id.lib_tev_title);
        mEdit = (EditText) findViewById(R.id.lib_tev_edit);
        mClear = (ImageView) findViewById(R.id.lib_tev_clear);
        // 内部输入框同一个id，不保存状态，免得同屏几个输入框互相覆盖
        mEdit.setSaveEnabled(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextEditView);
        setTitle(a.getString(R.styleable.TextEditView_tevTitle));
        mEdit.setHint(a.getString(R.styleable.TextEditView_android_hint));
        // Without inputType in XML, the field is plain text.
        mEdit.setInputType(a.getInt(R.styleable.TextEditView_android_inputType, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        mEdit.addTextChangedListener(this);
        mClear.setOnClickListener(this);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        // A null or empty title hides the title view along with its space.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setConten(String content) {
        mEdit.setText(content);
        // Puts the cursor at the end of the new text.
        mEdit.setSelection(mEdit.length());
    }

    public String getContent() {
        return mEdit.getText().toString();
    }

    /** 有内容时是否显示清除按钮 */
    public void setClearVisible(boolean visible) {
        mClearVisible = visible;
        updateClear();
    }

    public void setTextChanged(EditInputChanger changer) {
        mChanger = changer;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner field and button follow this row, so disabling the row stops both typing and
        // clearing.
        mEdit.setEnabled(enabled);
        mClear.setEnabled(enabled);
    }

    private void updateClear() {
        // Shown only when setClearVisible enabled it and the field is not empty.
        mClear.setVisibility(mClearVisible && mEdit.length() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // The resulting text change reaches the changer as an empty string and hides the button.
        mEdit.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Receives the full new text, before afterTextChanged updates the clear button.
        if (mChanger != null) {
            mChanger.onTextChanged(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClear();
    }

    public interface EditInputChanger {
        void onTextChanged(CharSequence s);
    }
}

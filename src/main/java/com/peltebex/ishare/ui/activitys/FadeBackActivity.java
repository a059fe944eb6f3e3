/*
 * Collects written feedback and posts it to the server. setRootView sets the layout and gives
 * IShareHttp this activity as its context. initWidget builds the request headers from the stored
 * preferences and registers the activity as the text field's TextWatcher, so the submit button
 * follows whether any text is present. On a 200 reply a dialog that cannot be cancelled thanks the
 * user, and confirming it clears the field, hides the keyboard and closes the screen.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.utils.EncodeUtil;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Response;

import utils.IShareHttp;

public class FadeBackActivity extends BaseActivity implements TextWatcher {

    private TopBar mTopBar;
    private EditText mFadeEdit;
    private Button mSubmit;
    private Map<String, String> mHeader;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_fadeback);
        setNavigationbar(R.id.navigationbar_view);
        IShareHttp.setContext(this);
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        // mSharedPreferences comes from BaseActivity, and the headers are built once here and
        // reused for each post.
        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        mTopBar = (TopBar) bindView(R.id.topbar);
        mTopBar.setOnTopBarListener(this);
        mFadeEdit = (EditText) bindView(R.id.fadeback_edit);
        mFadeEdit.addTextChangedListener(this);
        mSubmit = (Button) bindView(R.id.submit);
    }

    public void onClickView(View view) {
        feedContent();
    }

    /**
     * 发送意见反馈
     */
    private void feedContent() {
        String oriStr = mFadeEdit.getText().toString().trim();
        // Text made only of whitespace counts as empty after trim, so nothing is sent and the user
        // sees the empty-feedback message.
        if (oriStr.equals("")) {
            mSubmit.setEnabled(false);
            // Clearing the field also fires onTextChanged, which keeps the submit button disabled.
            mFadeEdit.setText("");
            dialog(R.string.faback_empty);
        } else {
            // The text is encoded twice with EncodeUtil before it goes into the form body as the
            // content parameter.
            String feedStr = EncodeUtil.encode(EncodeUtil.encode(oriStr));
            IShareHttp.postResponse("http://app.vendor.example/api.do", mHeader, "&op=5555&content=" + feedStr, new HttpCallback<Response>(this) {
                @Override
                public boolean onSuccess(Response t) {
                    // Only HTTP 200 shows the thank-you dialog; any other code leaves the screen
                    // as it is, with the text still in the field.
                    if (HttpURLConnection.HTTP_OK == t.code()) {
                        BaseDialog.Builder bulider = new BaseDialog.Builder(FadeBackActivity.this);
                        bulider.setMessage(FadeBackActivity.this.getString(R.string.think_fadeback));
                        bulider.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFadeEdit.setText("");
                                hideInput();
                                FadeBackActivity.this.finish();
                            }
                        });
                        bulider.setCancelable(false);
                        BaseDialog d = bulider.create();
                        d.show();
                    }
                    return false;
                }

            });
        }
    }

    @Override
    public void onLeftClick(View v) {
        this.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any length above zero, even only spaces, enables submit; feedContent is what rejects
        // blank text.
        boolean isEnabled = (mFadeEdit.getText().length() > 0);
        if (isEnabled) {
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}

/*
 * Runs the first sign-up step: the user enters a phone number, requests a verification code, types
 * it and moves on. The phone field's listener enables the timer button only for numbers ShareUtils
 * accepts as mobile numbers. The two fields together gate the next button. On every click except
 * the agreement link, a valid number is copied into the host activity. Next also copies the code,
 * after which the base class forwards the click to the activity, which switches steps.
 */
package com.peltebex.ishare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.ProtocolActivity;
import com.peltebex.ishare.ui.activitys.SignUpActivity;
import com.zentenix.sharelibrary.BaseFragment;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.views.VerifyCodeButton;

import okhttp3.Call;

import utils.IShareHttp;
import utils.Url;

/**
 * 注册第一步：手机号和验证码
 */
public class FragmentSignUpHome extends BaseFragment implements TextEditView.EditInputChanger {

    /**
     * The host must be SignUpActivity, or the cast in inflaterView throws ClassCastException.
     */
    private SignUpActivity mActivity;
    private TextEditView mPhoneEdit;
    private TextEditView mCodeText;
    private VerifyCodeButton mTimerButton;
    private Button mNextBt;

    /**
     * Locks the phone field for the whole countdown and unlocks it when the countdown ends.
     */
    private VerifyCodeButton.OnTimingListener mTimingListener = new VerifyCodeButton.OnTimingListener() {

        @Override
        public void onTiming(int times) {
            mPhoneEdit.setEnabled(false);
        }

        @Override
        public void onTimingEnd() {
            mPhoneEdit.setEnabled(true);
        }
    };

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast here because BaseFragment calls inflaterView before initWidget, and initWidget
        // already reads mActivity.
        mActivity = (SignUpActivity) getActivity();
        return inflater.inflate(R.layout.fragment_signup_home, container, false);
    }

    @Override
    protected void initWidget(View parent) {
        super.initWidget(parent);
        TopBar topBar = bindView(R.id.topbar);
        topBar.setOnTopBarListener(this);
        topBar.setTpTitle(getString(R.string.signup_title));
        mPhoneEdit = bindView(R.id.signup_phone);
        mPhoneEdit.setTitle(getString(R.string.signup_phone));
        mCodeText = bindView(R.id.signup_code);
        mCodeText.setTitle(getString(R.string.signup_code));
        mCodeText.setTextChanged(this);
        mTimerButton = bindView(R.id.signup_timer);
        mTimerButton.setOnClickListener(this);
        // Timer and next buttons start disabled, and only the text-change listeners below enable
        // them.
        mTimerButton.setEnabled(false);
        mTimerButton.setOnTimingListener(mTimingListener);
        TextView agreement = bindView(R.id.tv_agreement);
        agreement.setOnClickListener(this);
        mNextBt = bindView(R.id.btn_signup_next);
        mNextBt.setOnClickListener(this);
        mNextBt.setEnabled(false);
        // The phone listener first enables the timer button only for a valid mobile number, then
        // reruns the shared next-button check that the code field uses directly.
        mPhoneEdit.setTextChanged(new TextEditView.EditInputChanger() {

            @Override
            public void onTextChanged(CharSequence content) {
                boolean isPhone = ShareUtils.isMobileNO(mPhoneEdit.getContent());
                mTimerButton.setEnableClick(isPhone);
                mTimerButton.setEnabled(isPhone);
                FragmentSignUpHome.this.onTextChanged(content);
            }
        });
        // Refills the number when the user comes back from the second step, because this view is
        // rebuilt from scratch.
        if (mActivity.getPhoneNumber() != null) {
            mPhoneEdit.setConten(mActivity.getPhoneNumber());
        }
    }

    @Override
    public void onTextChanged(CharSequence content) {
        // Only checks that both fields are non-empty; the phone format is checked again on click,
        // so a non-empty invalid number still enables next, and clicking it shows the phone error
        // dialog.
        mNextBt.setEnabled(mPhoneEdit.getContent().length() > 0 && mCodeText.getContent().length() > 0);
    }

    @Override
    public void onClick(View view) {
        // Handled before the phone check, so the agreement opens even with an empty or invalid
        // phone field.
        if (view.getId() == R.id.tv_agreement) {
            startActivity(new Intent(mActivity, ProtocolActivity.class));
            return;
        }
        // Shared check for the timer and next buttons; on failure nothing is stored in the
        // activity.
        if (!ShareUtils.isMobileNO(mPhoneEdit.getContent())) {
            dialog(R.string.phone_number_error);
            return;
        }
        // Stored before the branch so getCode can read the number back from the activity when it
        // builds the query.
        mActivity.setPhoneNumber(mPhoneEdit.getContent());
        mActivity.hideInput();
        if (view.getId() == R.id.signup_timer) {
            getCode();
        } else if (view.getId() == R.id.btn_signup_next) {
            // 验证码随注册(1004)一起校验
            mActivity.setCode(mCodeText.getContent());
            // BaseFragment.onClick forwards the view to the host's fragmentClick, which opens the
            // second step.
            super.onClick(view);
        }
    }

    /**
     * OP:1002 获取注册验证码 type=1
     */
    private void getCode() {
        mTimerButton.showLoading();
        // Success starts the countdown, and both error paths reset the button so the user can ask
        // again.
        IShareHttp.getResponseString(Url.VERIFICATION_URL, "&type=1&phone=" + mActivity.getPhoneNumber(), new HttpCallback<String>(mActivity) {

            @Override
            public void onError(String titleString, Call call, Exception e) {
                resetTimer();
                dialog(R.string.get_verify_code_fail_title, R.string.get_verify_code_fail);
            }

            @Override
            public boolean onSuccess(String response) {
                // The countdown starts only after the server accepts, so a failed request never
                // locks the phone field.
                mTimerButton.startTiming();
                dialog(R.string.verify_code_send_success);
                return true;
            }

            @Override
            public void onMoreError(Activity context, String errorString) {
                resetTimer();
                // Three server error codes get their own message; any other code goes to the base
                // handler.
                if ("10004".equals(errorString)) {
                    dialog(R.string.account_already_exist);
                } else if ("30004".equals(errorString)) {
                    dialog(R.string.verification_code_exceeds_the_limit);
                } else if ("30005".equals(errorString)) {
                    dialog(R.string.verification_code_sent_too_frequently);
                } else {
                    super.onMoreError(context, errorString);
                }
            }
        });
    }

    /**
     * Returns the button to a clickable, enabled state after a failed request.
     */
    private void resetTimer() {
        mTimerButton.reset();
        mTimerButton.setEnabled(true);
        mTimerButton.setEnableClick(true);
    }
}

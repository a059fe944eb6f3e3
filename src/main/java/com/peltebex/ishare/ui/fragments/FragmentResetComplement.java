/*
 * Final step of a password reset: the user types a new password into a field, and the Complete
 * button is enabled only while the field has text. A click checks that the length is 6 to 12
 * characters, then resetPassword posts the phone number and code held by the host
 * ForgetPasswordActivity together with a Base64-encoded password. On success the saved password is
 * cleared and a dialog that cannot be dismissed leads to LoginActivity in a new task.
 */
package com.peltebex.ishare.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.ForgetPasswordActivity;
import com.peltebex.ishare.ui.activitys.LoginActivity;
import com.zentenix.sharelibrary.BaseFragment;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import utils.IShareHttp;
import utils.Url;

public class FragmentResetComplement extends BaseFragment implements TextEditView.EditInputChanger {
    private Button mCompleteBt;
    private TopBar mTopBar;

    private TextEditView mSetPassword;
    private ForgetPasswordActivity mActivity;
    private AppConfig mSharedPreference;

    @Override
    protected View inflaterView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {


        // The host must be ForgetPasswordActivity or this cast throws; the phone number and code
        // used in the request are read from it.
        mActivity = (ForgetPasswordActivity) getActivity();
        mSharedPreference = AppConfig.getInstance();
        return inflater.inflate(R.layout.fragment_reset_pw_complete, container, false);
    }

    @Override
    protected void initWidget(final View parentView) {
        super.initWidget(parentView);
        mTopBar = (TopBar) bindView(R.id.topbar4);
        // onLeftClick finishes the whole host activity rather than stepping back one page.
        mTopBar.setOnTopBarListener(this);

        mCompleteBt = (Button) bindView(R.id.btn_reset_complete);
        mCompleteBt.setOnClickListener(this);
        mSetPassword = (TextEditView) bindView(R.id.reset_pw_text);
        // Every text change calls onTextChanged, which keeps the button's enabled state in step
        // with the field.
        mSetPassword.setTextChanged(this);
    }

    @Override
    public void onLeftClick(View v) {
        mActivity.finish();
    }

    @Override
    public void onTextChanged(CharSequence seq) {
        // Only emptiness is checked here; the length limits are enforced when the button is
        // clicked.
        final boolean enable = mSetPassword.getContent().length() > 0 ? true : false;

        if (enable) {
            mCompleteBt.setEnabled(true);
        } else {
            mCompleteBt.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_complete:
                // Both limits are inclusive: 6 and 12 characters pass, while 5 or 13 show
                // pw_length_error and send no request.
                if (mSetPassword.getContent().length() < 6 || mSetPassword.getContent().length() > 12) {
                    dialog(R.string.pw_length_error);
                } else {
                    resetPassword();
                }
                break;

            default:
                break;
        }
    }

    private void resetPassword() {
        mActivity.hideInput();
         // The encoded value is the phone number, then the fixed literal, then the typed password,
         // joined in that order; for example, phone 123 and password abcdef encode "123", the
         // literal and "abcdef" as one string.
         String password =         new String(Base64.encode((mActivity.getPhoneNumber() + "peltebex-g@od"
                + mSetPassword.getContent()).getBytes(),Base64.DEFAULT));

        // The parameter string starts with "&" and is passed unchanged to postString.
        String params = "&phone=" + mActivity.getPhoneNumber()
                + "&os=1"
                + "&code=" + mActivity.getCode()
                + "&password=" + password;
        IShareHttp.postString(Url.FORGET_PASSWORD_URL
                , params
                , new HttpCallback<String>(mActivity) {

                    @Override
                    public boolean onSuccess(String response) {
                        // Clear the saved password after a successful reset
                        mSharedPreference.setPassword("");
                        mSharedPreference.restorePw(false);
                        BaseDialog.Builder bulider = new BaseDialog.Builder(mActivity);
                        bulider.setMessage(R.string.password_modified_success);
                        bulider.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSharedPreference.setPhone(mActivity.getPhoneNumber());

                                Intent toMain = new Intent(mActivity,
                                        LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // current task, so LoginActivity is left alone on it and Back
                                // cannot return to the reset screens.
                                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(toMain);
                                mActivity.finish();
                            }

                        });
                        // Because the dialog cannot be cancelled, the positive button is the only
                        // way out, and it performs the save and navigation.
                        bulider.setCancelable(false);
                        BaseDialog dialog = bulider.create();
                        dialog.show();

                        return false;
                    }
                    @Override
                    public void onMoreError(Activity context, String errorCode) {
                        // Error code 10009 gets its own password_style_error dialog; every other
                        // code falls through to the default HttpCallback handling.
                        if("10009".equals(errorCode)) {
                           FragmentResetComplement.this.dialog(R.string.password_style_error);
                        }else{
                            super.onMoreError(context,errorCode);
                        }
                    }
                }
        );
    }
}

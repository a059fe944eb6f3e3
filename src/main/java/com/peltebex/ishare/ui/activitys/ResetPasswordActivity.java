/*
 * Lets a logged-in user change the password. Each of the three fields reports edits to
 * onTextChanged, which enables the reset button only when all of them have text. A tap on the
 * button checks the new password locally, then posts the phone and both encoded passwords. On
 * success the stored password is cleared, and a dialog that can't be dismissed sends the user to
 * login in a new task. The button stays disabled while the request runs, and each of the three
 * overridden callbacks turns it back on.
 */
package com.peltebex.ishare.ui.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import java.util.Map;

import okhttp3.Call;

import utils.IShareHttp;
import utils.Url;

/*重置密码界面*/
public class ResetPasswordActivity extends BaseActivity implements TextEditView.EditInputChanger {

    private Button mBtn;
    private TextEditView mOldPassword, mNewPassword, mConfirPassword;
    private TopBar mTopBar;
    private Map<String, String> mHeader;
    private TextView mForgetText;

    /**
     * Inflates the layout and its navigation bar, and gives IShareHttp this activity as its
     * context.
     */
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_reset_password);
        setNavigationbar(R.id.navigationbar_view);
        IShareHttp.setContext(this);
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Headers are built once from shared preferences and reused for the reset request.
        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        mTopBar = bindView(R.id.topbar);
        mTopBar.setOnTopBarListener(this);
        mTopBar.setTpTitle(getString(R.string.reset_password));
        mOldPassword = bindView(R.id.old_pw_text);
        mNewPassword = bindView(R.id.new_pw_text);
        mConfirPassword = bindView(R.id.confirm_pw_text);
        mForgetText = bindView(R.id.tv_forget);
        mForgetText.setOnClickListener(this);
        mBtn = bindView(R.id.btn_reset);
        mBtn.setOnClickListener(this);
        mOldPassword.setTextChanged(this);
        mNewPassword.setTextChanged(this);
        mConfirPassword.setTextChanged(this);
    }

    /**
     * The button is enabled only when all three fields are non-empty. For example, filling in old
     * and new but leaving confirm empty keeps it disabled.
     */
    @Override
    public void onTextChanged(CharSequence s) {
        boolean enable1 = mOldPassword.getContent().length() > 0 ?
                true : false;
        boolean enable2 = mNewPassword.getContent().length() > 0 ?
                true : false;
        boolean enable3 = mConfirPassword.getContent().length() > 0 ?
                true : false;
        if (enable1 && enable2 &&
                enable3)
            mBtn.setEnabled(true);
        else
            mBtn.setEnabled(false);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                gotoForgetPw();
                break;
            case R.id.btn_reset:
                String old = mOldPassword.getContent();
                String newpw = mNewPassword.getContent();
                String confirmpw = mConfirPassword.getContent();
                // Checks run in order, and only the first failure is shown. The new password must
                // be 6 to 12 characters, so a 5-character one stops here. Then new must equal
                // confirm, and then new must differ from old.
                if (newpw.length() < 6 || newpw.length() > 12) {
                    dialog(R.string.pw_length_error);
                } else if (!TextUtils.equals(newpw, confirmpw))
                    dialog(R.string.pw_not_same);
                else if (TextUtils.equals(old, newpw))
                    dialog(R.string.pw_not_change);
                else {
                    // Disabling the button stops repeated taps from sending duplicate requests
                    // while this one is pending.
                    resetPassword(old, newpw);
                    mBtn.setEnabled(false);
                    mBtn.setClickable(false);
                }
                break;
        }
    }

    private void gotoForgetPw() {
        // The stored phone is passed under the extra key phoneNumber to the forgot-password page.
        String phoneNumber = mSharedPreferences.getPhone();
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        startActivity(intent);
    }

    private void resetPassword(String oldpass, String newpass) {
        // Each password is prefixed with the stored phone and a fixed string, then Base64-encoded
        // with DEFAULT flags, which add a line break to the output.
        String oldpass1 = new String(Base64.encode((mSharedPreferences.getPhone() + "peltebex-g@od" + oldpass).getBytes(), Base64.DEFAULT));
        String newpass1 = new String(Base64.encode((mSharedPreferences.getPhone() + "peltebex-g@od" + newpass).getBytes(), Base64.DEFAULT));
        // The request body is built by plain concatenation and carries the phone, the encoded old
        // password and the encoded new password.
        String param = "&phone=" + mSharedPreferences.getPhone() + "&oldPass=" +
                oldpass1 + "&newPass=" + newpass1;

        IShareHttp.postString(Url.RESET_PASSWORD_URL, mHeader,
                param, new HttpCallback<String>(this) {
                    @Override
                    public boolean onSuccess(String response) {
                        mBtn.setEnabled(true);
                        mBtn.setClickable(true);
                        // The remembered password is reset and cleared, because the old one no
                        // longer matches the account.
                        mSharedPreferences.restorePw(false);
                        mSharedPreferences.setPassword("");

                        BaseDialog.Builder bulider = new BaseDialog.Builder(ResetPasswordActivity.this);
                        bulider.setMessage(R.string.password_be_changed);
                        bulider.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSharedPreferences.putBoolean("is_login", false);
                                Intent toMain = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every existing activity, so
                                // pressing back from login cannot return to the screens of the old
                                // session.
                                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(toMain);
                                finish();
                            }
                        });
                        // The dialog can't be cancelled, so its only exit is the button that
                        // forces a fresh login.
                        bulider.setCancelable(false);
                        BaseDialog dialog = bulider.create();
                        dialog.show();
                        return false;
                    }

                    @Override
                    public void onMoreError(Activity context, String errorMessage) {
                        mBtn.setEnabled(true);
                        mBtn.setClickable(true);
                        // Two server codes show the old-password error and one shows the
                        // password-style error. Any other code goes to the base handler.
                        if ("40002".equals(errorMessage) || "10000".equals(errorMessage))
                            ResetPasswordActivity.this.dialog(R.string.old_password_error);
                        else if ("10009".equals(errorMessage)) {
                            ResetPasswordActivity.this.dialog(R.string.password_style_error);
                        } else {
                            super.onMoreError(context, errorMessage);
                        }
                    }

                    @Override
                    public void onError(String errorMessage, Call call, Exception e) {
                        // The base error handling runs first, then the button is restored so the
                        // user can try again.
                        super.onError(errorMessage, call, e);
                        mBtn.setEnabled(true);
                        mBtn.setClickable(true);
                    }
                });
    }
}

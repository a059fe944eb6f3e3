/*
 * Signs a user in with phone and password. initWidget prefills the fields from the saved
 * preferences, and the login button is enabled only while both fields hold text. A click checks
 * the phone format before login() posts the salted, Base64-encoded password. A successful response
 * is stored as a UserInfo row and as sign-in data in the preferences, the password is remembered
 * for the next visit, and the screen is replaced by MainActivity. The button is disabled while the
 * request runs and is re-enabled by each callback.
 */
package com.peltebex.ishare.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.dao.UserInfo;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.views.TextEditView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utils.IShareHttp;
import utils.Url;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements TextEditView.EditInputChanger {

    private TextEditView mPhone;
    private TextEditView mPassword;
    private Button mBtnLogin;
    private DaoHelper mHelper;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_login);
        setNavigationbar(R.id.navigationbar_view);
        // Hands this activity to IShareHttp before any request from this screen is posted.
        IShareHttp.setContext(this);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mHelper = DaoHelper.getInstance(this);
        mPhone = bindView(R.id.login_phone);
        mPhone.setTitle(getString(R.string.login_phone));
        mPhone.setTextChanged(this);
        mPassword = bindView(R.id.login_password);
        mPassword.setTitle(getString(R.string.login_password));
        mPassword.setTextChanged(this);
        mBtnLogin = bindView(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        TextView signUp = bindView(R.id.tv_sign_up);
        signUp.setOnClickListener(this);
        TextView forget = bindView(R.id.tv_forget_pw);
        forget.setOnClickListener(this);
        // 上次的手机号，记住密码时连密码一起填上
        if (mSharedPreferences.getPhone() != null) {
            mPhone.setConten(mSharedPreferences.getPhone());
        }
        // The password is refilled only when the remember flag is set; a successful login below
        // always sets it to true.
        if (mSharedPreferences.isRestorePw()) {
            mPassword.setConten(mSharedPreferences.getPassword());
        }
        // The handler ignores its argument, so null is fine; this sets the button state for the
        // prefilled values, e.g. disabled when no phone was saved.
        onTextChanged(null);
    }

    @Override
    public void onTextChanged(CharSequence s) {
        // Only emptiness is checked here; a short value such as "123" still enables the button and
        // is rejected on click by the phone-format check.
        mBtnLogin.setEnabled(mPhone.getContent().length() > 0 && mPassword.getContent().length() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // An empty password cannot reach this point because the button stays disabled
                // until both fields have text.
                if (!ShareUtils.isMobileNO(mPhone.getContent())) {
                    dialog(R.string.phone_number_error);
                } else {
                    hideInput();
                    login(mPhone.getContent(), mPassword.getContent());
                }
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.tv_forget_pw:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                // Passes the typed phone, possibly empty, so the recovery screen can start with
                // it.
                intent.putExtra("phoneNumber", mPhone.getContent());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * OP:1001 登录，密码与注册时一样加盐后Base64
     */
    private void login(final String phone, final String pw) {
        // Blocks a second tap from sending a parallel request; the success, server-error and
        // network-error callbacks below turn it back on.
        mBtnLogin.setEnabled(false);
        // Phone, a fixed salt and the password are joined before encoding, so the same password
        // yields different values for different phones.
        String password = new String(Base64.encode((phone + "peltebex-g@od" + pw).getBytes(), Base64.DEFAULT));
        String params = "&os=" + 1 + "&phone=" + phone + "&password=" + password;
        IShareHttp.postZip(Url.LOGIN_URL, params, true, new HttpCallback<String>(this) {

            @Override
            public boolean onSuccess(String t) {
                Debug.log("login success and response = " + t);
                mBtnLogin.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(t);
                    // Every getter below throws JSONException on a missing key before anything is
                    // saved, so the catch leaves the user on this screen with the button enabled.
                    long id = obj.getLong("id");
                    String token = obj.getString("token");
                    String uname = obj.getString("name");
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUid(id);
                    userInfo.setName(uname);
                    userInfo.setAvatar(obj.getString("avatar"));
                    userInfo.setGender(Integer.parseInt(obj.getString("gender")));
                    userInfo.setPhone(phone);
                    mHelper.addUserInfo(userInfo);
                    // Stores the session (id, token, name, phone) and turns remember-password on,
                    // which initWidget reads on the next visit.
                    mSharedPreferences.setSignInfo(id, token, uname, phone, true);
                    mSharedPreferences.restorePw(true);
                    mSharedPreferences.setPassword(pw);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onMoreError(Activity context, String errorString) {
                mBtnLogin.setEnabled(true);
                // These two server codes get their own messages; any other code falls through to
                // the shared handling in HttpCallback.
                if ("10001".equals(errorString)) {
                    dialog(R.string.login_password_wrong);
                } else if ("10005".equals(errorString)) {
                    dialog(R.string.login_phone_not_register);
                } else {
                    super.onMoreError(context, errorString);
                }
            }

            @Override
            public void onError(String titleString, Call call, Exception e) {
                mBtnLogin.setEnabled(true);
                super.onError(titleString, call, e);
            }
        });
    }
}

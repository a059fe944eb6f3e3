/*
 * Runs a two-step sign-up in one container. It shows the phone-and-code fragment first and keeps
 * the phone number and code that this fragment hands over through the setters. When that
 * fragment's next button is clicked, it swaps in the second fragment, and on completion it opens
 * the main screen in a new task. Fragments reach it through the fragment click listener, so the
 * stored values last only as long as this activity instance.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.fragments.FragmentSignUpComplement;
import com.peltebex.ishare.ui.fragments.FragmentSignUpHome;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.BaseFragment;

import utils.IShareHttp;

/**
 * 注册：先手机号和验证码，再设置密码
 */
public class SignUpActivity extends BaseActivity implements BaseFragment.BaseFragmentListener {

    /**
     * Set in initWidget, so it is null until onCreate reaches that hook.
     */
    public DaoHelper mHelper;
    private String mPhoneNumber;
    private String mCode;

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public void setRootView() {
        super.setRootView();
        // The HTTP helper gets its context in setRootView, which runs before initWidget adds the
        // first fragment that can send requests.
        IShareHttp.setContext(this);
        setContentView(R.layout.activity_sign_up);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mHelper = DaoHelper.getInstance(this);
        // On recreation the fragment manager restores the current step itself, so adding a home
        // fragment here would replace a restored second step with a new first step.
        if (savedInstanceState == null) {
            // Not added to the back stack, so Back from this first step leaves the activity.
            changeFragment(R.id.sign_up_content, new FragmentSignUpHome(), 2, false);
        }
    }

    @Override
    public void fragmentClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signup_next:
                // Added to the back stack, so Back returns to the phone step, whose fresh view
                // refills the phone field from getPhoneNumber.
                changeFragment(R.id.sign_up_content, new FragmentSignUpComplement(), 1, true);
                break;
            case R.id.btn_sign_complete:
                // 注册成功即登录，清掉登录页
                Intent toMain = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task before MainActivity starts, so
                // Back from the main screen cannot return to this flow.
                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(toMain);
                finish();
                break;
            default:
                break;
        }
    }
}

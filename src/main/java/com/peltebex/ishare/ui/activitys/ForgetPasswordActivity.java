/*
 * Hosts the password reset flow in one fragment container and keeps the phone number and
 * verification code that the fragments can read and set through the getters and setters.
 * setRootView takes an optional phoneNumber extra, keeping it only if ShareUtils.isMobileNO
 * accepts it, gives IShareHttp this activity as its context and sets the layout. initWidget builds
 * the request headers and, on first creation, shows FragmentResetPwHome.
 */
package com.peltebex.ishare.ui.activitys;

import android.os.Bundle;
import android.view.View;

import com.peltebex.ishare.R;
import com.peltebex.ishare.ui.fragments.FragmentResetComplement;
import com.peltebex.ishare.ui.fragments.FragmentResetPwHome;
import com.peltebex.ishare.ui.fragments.FragmentRestPwVerfi;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.BaseFragment;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.utils.ShareUtils;

import java.util.Map;

import utils.IShareHttp;

public class ForgetPasswordActivity extends BaseActivity implements BaseFragment.BaseFragmentListener {

    private FragmentResetPwHome mFragmentHome;
    private FragmentRestPwVerfi mFragmentRestPwVerfi;
    private FragmentResetComplement mCompleteFragment;
    private String mCode;
    private String mPhoneNumber;
    public Map<String, String> mHeader;

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored phone number is reset to an empty string when the screen is destroyed.
        setPhoneNumber("");
    }

    @Override
    public void setRootView() {
        super.setRootView();
        String phoneNumber = this.getIntent().getStringExtra("phoneNumber");
        if (phoneNumber != null && ShareUtils.isMobileNO(phoneNumber)) {
            setPhoneNumber(phoneNumber);
        }
        IShareHttp.setContext(this);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        // On recreation the system restores the fragment already shown, so adding the home
        // fragment again would stack a second copy.
        if (savedInstanceState == null) {
            mFragmentHome = new FragmentResetPwHome();
            changeFragment(mFragmentHome);
        }
    }

    /**
     * Fragment clicks are not handled here.
     */
    @Override
    public void fragmentClick(View view) {

    }

    /**
     * 替换fragment
     *
     * @param targetFragment
     *            目标fragment
     */
    private void changeFragment(BaseFragment targetFragment) {
        // Passes flag 2 and back false; each overload ends in BaseActivity.changeFragment with
        // reset_pw_content as the container.
        changeFragment(targetFragment, 2);
    }

    private void changeFragment(BaseFragment targetFragment, int flag) {
        changeFragment(targetFragment, flag, false);
    }

    private void changeFragment(BaseFragment targetFragment, int flag, boolean back) {
        super.changeFragment(R.id.reset_pw_content, targetFragment, flag, back);
    }

}

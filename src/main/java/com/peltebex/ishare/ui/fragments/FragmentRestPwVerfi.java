/*
 * Fragment whose view is an empty plain View built from the host activity, with no layout or
 * widgets.
 */
package com.peltebex.ishare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.sharelibrary.BaseFragment;

/**
 * 找回密码的验证页(未使用，ForgetPasswordActivity只声明了字段)
 */
public class FragmentRestPwVerfi extends BaseFragment {

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return new View(getActivity());
    }
}

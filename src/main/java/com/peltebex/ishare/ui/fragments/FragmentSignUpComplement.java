/*
 * Second sign-up step, where the user enters a password twice and finishes registration. Both
 * password fields report edits back here, and the complete button is enabled only while both hold
 * text. A click checks that the two entries match and that the length is 6 to 12. It then posts
 * the phone number and code from SignUpActivity, plus the encoded password, to the
 * register-complete URL. A successful JSON reply is saved as a UserInfo and as sign-in settings,
 * and the activity is told to move on.
 */
package com.peltebex.ishare.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.SignUpActivity;
import com.zentenix.sharelibrary.BaseFragment;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.UserInfo;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.TopBar;

import org.json.JSONException;
import org.json.JSONObject;

import utils.IShareHttp;
import utils.Url;

public class FragmentSignUpComplement extends BaseFragment implements TextEditView.EditInputChanger {

	private SignUpActivity mActivity;
	private TextEditView mPassword;
	private TextEditView mPasswordConfirm;
	private Button mBtnComplete;
	private TopBar mTopBar;
	private AppConfig mSharedPreferences;
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The cast assumes the host is SignUpActivity; mActivity supplies the phone number and
		// code and is used by every later handler.
		mActivity= (SignUpActivity) getActivity();
		mSharedPreferences = AppConfig.getInstance();
		return View.inflate(mActivity, R.layout.fragment_signup_complete, null);
	}
	@Override
	protected void initWidget(View parentView) {
		mTopBar = (TopBar) bindView(R.id.topbar2);
		mTopBar.setOnTopBarListener(this);
		mPassword = (TextEditView) bindView(R.id.txt_edit_passward);
		mPasswordConfirm = (TextEditView) bindView(R.id.txt_edit_repassward);
		mPassword.setTextChanged(this);
		mPasswordConfirm.setTextChanged(this);
		mBtnComplete=(Button) bindView(R.id.btn_sign_complete);
		// This button is the only view given this click listener here, so onClick does not check
		// which view was clicked.
		mBtnComplete.setOnClickListener(this);
	}
	@Override
	public void onLeftClick(View v) {
		mActivity.finish();
	}
	@Override
	public void onTextChanged(CharSequence s) {
		// The callback's text argument is ignored and both fields are re-read, so an edit to
		// either field updates the button; for example "abc" and "" leave it disabled.
		boolean password = mPassword.getContent().length()>0;
		boolean passwordConfirm = mPasswordConfirm.getContent().length()>0;
			
		if(password && passwordConfirm){
			mBtnComplete.setEnabled(true);
		}else{
			mBtnComplete.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {
		// Equality is checked before length, so mismatched entries show the mismatch message even
		// when both are also too short.
		if(!mPassword.getContent().equals(mPasswordConfirm.getContent())){
			dialog(R.string.password_error_notequal);
			return;
		}
		// Accepted lengths are 6 through 12 inclusive: 5 characters is rejected, 12 is accepted.
		if(mPassword.getContent().length()<6||mPassword.getContent().length()>12){
			dialog(R.string.pw_length_error);
			return;
		}
		signComplete();
		// The keyboard is hidden right after the request starts, without waiting for the reply.
		mActivity.hideInput();
	}
	private void signComplete() {
		String tag = "FragmentSignUp";
		Log.i(tag, "signComplete is called and getPhoneNumber = "+mActivity.getPhoneNumber());
		// phone number, fixed salt and password, Base64-encoded
		String encodedPassword=new String(Base64.encode((mActivity.getPhoneNumber()+"peltebex-g@od"+mPasswordConfirm.getContent()).getBytes(), Base64.DEFAULT));
		Log.i(tag, "signComplete is called");
		String params = "&os=" + 1 + "&phone=" + mActivity.getPhoneNumber() + "&code=" + mActivity.getCode()+"&password="+encodedPassword;
		IShareHttp.postString(Url.REGISTER_COMPLETE, params, new HttpCallback<String>(mActivity){

			@Override
			public boolean onSuccess(String t) {
				Log.i(tag," sign success and response = "+t);
				try {
					// A result of "10004" only shows the account_already_exist dialog; any other
					// result is read as a success reply with id, token, name, avatar and gender
					// fields.
					String result = ParseJsonData.getResult(t);
					if("10004".equals(result)){
						dialog(R.string.account_already_exist);
						
					}else{
						JSONObject obj = new JSONObject(t);
						// All fields are read before anything is stored, so a missing field ends
						// in the catch block with nothing saved.
						long id = obj.getLong("id");
						String token = obj.getString("token");
						String uname = obj.getString("name");
						String avatar=obj.getString("avatar");
						String gender=obj.getString("gender");
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(id);
						userInfo.setName(uname);
						Log.i(tag, " id = "+id+" and name = "+uname+" and avatar = "+avatar+" and gender = "+gender);
						userInfo.setAvatar(avatar);
						// Gender arrives as a string and goes through Integer.parseInt, so it must
						// be a decimal integer.
						userInfo.setGender(Integer.parseInt(gender));
						userInfo.setPhone(mActivity.getPhoneNumber());
						mActivity.mHelper.addUserInfo(userInfo);
						mSharedPreferences.setSignInfo(id, token, uname, mActivity.getPhoneNumber(),true);
						// Together with the empty password on the next line, this clears any
						// remembered password after the sign-in info is stored.
						mSharedPreferences.restorePw(false);
						mSharedPreferences.setPassword("");
						// Passing the button hands control back to the activity to advance past
						// this step.
						mActivity.fragmentClick(mBtnComplete);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				return false;
			}
			
			@Override
			public void onMoreError(Activity context, String errContent) {
				// An error content of "10009" shows password_style_error; every other error goes
				// to HttpCallback's default handling.
				if("10009".equals(errContent)){
					dialog(R.string.password_style_error);
				}else{
					super.onMoreError(context, errContent);
				}
			}
		});

	}

}

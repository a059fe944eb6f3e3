/*
 * Drives a password-reset screen. The user enters a phone number, requests an SMS or voice
 * verification code, then types a new password twice and submits it to the server. Text-change
 * callbacks enable the timer button only for a valid mobile number, and the submit button only
 * when the phone, code and password fields are filled. The VerifyCodeButton countdown swaps the
 * code field for a voice-code link and locks phone editing while it runs. A broadcast receiver
 * turns connectivity changes into NetWorkEvent posts, which this fragment also receives to show or
 * hide a no-network notice. Both registrations are undone in onDestroy.
 */
package com.peltebex.ishare.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.ForgetPasswordActivity;
import com.peltebex.ishare.ui.activitys.LoginActivity;
import com.zentenix.sharelibrary.BaseFragment;
import com.zentenix.sharelibrary.bean.NetWorkEvent;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.views.VerifyCodeButton;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.IShareHttp;
import utils.Url;

/**
 * Fragment reset password home page
 */
public class FragmentResetPwHome extends BaseFragment implements TextEditView.EditInputChanger {

    private TextEditView mSetPasswordConfirm;
    String notice;
    /**
     * Latches to true the first time a countdown reaches the voice threshold, so later ticks skip
     * the visibility swap.
     */
    boolean isShowed = false;
    private BroadcastReceiver mNetStateReceiver;
    /**
     * Last value from HttpUtils.getNetworkType, sent onward inside a NetWorkEvent.
     */
    private int mNetType;

    public VerifyCodeButton.OnTimingListener mTimingListener = new VerifyCodeButton.OnTimingListener() {

        @Override
        public void onTiming(int times) {
            // Nothing changes while more than 30 remain. With a 60-tick countdown, ticks 60 to 31
            // leave the code field showing, and at 30 the voice link replaces it.
            if (times <= 30) {
                if (!isShowed) {
                    mVoice.setVisibility(View.VISIBLE);
                    mCodeText.setVisibility(View.GONE);
                    isShowed = true;
                }
            }
            // Runs on every tick, so the phone number stays fixed while a code sent to it is
            // pending.
            mResetEdit.setEnabled(false);
        }

        @Override
        public void onTimingEnd() {
            mVoice.setVisibility(View.GONE);
            mCodeText.setVisibility(View.VISIBLE);
            mResetEdit.setEnabled(true);
        }
    };
    String mPhoneNumber;
    private TextView mTxtNotice;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to ForgetPasswordActivity, which supplies the stored phone
        // number, setPhoneNumber and hideInput. Hosting it in another activity throws
        // ClassCastException.
        mActivity = (ForgetPasswordActivity) getActivity();
        mSharedPreference = AppConfig.getInstance();
        return inflater.inflate(R.layout.fragment_reset_pw, container, false);
    }

    @Override
    protected void initData() {

        super.initData();
        // Pairs with the unregister call in onDestroy. EventBus needs at least one @Subscribe
        // method, which onEventMainThread provides.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget(View parent) {
        super.initWidget(parent);
        mTxtNotice = bindView(R.id.reset_tv_notice);
        mTimerButton = (VerifyCodeButton) bindView(R.id.reset_pw_timer1);
        mTimerButton.setOnClickListener(this);
        // Stays disabled until the phone field passes ShareUtils.isMobileNO, either through the
        // listener below or the prefill further down.
        mTimerButton.setEnabled(false);
        mTimerButton.setOnTimingListener(mTimingListener);
        mTimerButton.setOnClickListener(this);
        mCodeText = bindView(R.id.reset_pw_verfi);
        mCodeText.setTextChanged(this);
        mSetPassword = (TextEditView) bindView(R.id.reset_pw_text);
        mSetPassword.setTextChanged(this);
        mSetPasswordConfirm = (TextEditView) bindView(R.id.reset_pw_text_confirm);
        mSetPasswordConfirm.setTextChanged(this);
        mVoice = bindView(R.id.tv_voice);
        mVoice.setOnClickListener(this);
        mTopBar = (TopBar) bindView(R.id.topbar);
        mResetEdit = bindView(R.id.reset_pw_edit);
        mRestBt = bindView(R.id.btn_reset_home_next);
        // The phone field gets its own listener instead of this fragment's onTextChanged, because
        // only the phone number decides whether a code can be requested.
        mResetEdit.setTextChanged(new TextEditView.EditInputChanger() {

            @Override
            public void onTextChanged(CharSequence content) {
                if (!ShareUtils.isMobileNO(mResetEdit.getContent())) {
                    mTimerButton.setEnableClick(false);
                    mTimerButton.setEnabled(false);
                } else {
                    mTimerButton.setEnableClick(true);
                    mTimerButton.setEnabled(true);
                }
            }
        });
        mTopBar.setOnTopBarListener(this);
        mRestBt.setOnClickListener(this);
        // Prefills the phone field from the activity only when the stored number is a valid mobile
        // number, and enables the code button straight away.
        if (mActivity.getPhoneNumber() != null) {
            if(ShareUtils.isMobileNO(mActivity.getPhoneNumber())) {
                mResetEdit.setConten(mActivity.getPhoneNumber());
                mTimerButton.setEnabled(true);
                mTimerButton.setEnableClick(true);
            }
        }

        // Only CONNECTIVITY_ACTION produces an event. The refresh action added to the filter below
        // still reaches onReceive, but the action check skips it.
        mNetStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, " intent.action is " + intent.getAction());
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    mNetType = HttpUtils.getNetworkType(mActivity);
                    Log.i(TAG, "Connective onReceive is called and type = " + mNetType);
                    // 發送網絡連接類型的EVENT
                    EventBus.getDefault().post(new NetWorkEvent(mNetType));
                }
            }
        };
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.zentenix.ishare.refresh.data");
        // The receiver is registered on the activity, so it must be unregistered through the same
        // activity.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 註冊廣播
        mActivity.registerReceiver(mNetStateReceiver, filter);
    }

    private static final String TAG = "FragmentResetPwHome";

    private ForgetPasswordActivity mActivity;
    private TextEditView mResetEdit;
    private TextEditView mCodeText;
    private TextEditView mSetPassword;
    private Button mRestBt;
    private VerifyCodeButton mTimerButton;
    private TextView mVoice;
    private TopBar mTopBar;
    private AppConfig mSharedPreference;

    @Override
    public void onClick(View view) {
        // Every click is gated on a valid phone number. An invalid one shows a dialog and returns
        // before super.onClick and the switch run. A valid one is saved on the activity.
        boolean flag = ShareUtils.isMobileNO(mResetEdit.getContent());
        if (flag) {
            mActivity.setPhoneNumber(mResetEdit.getContent());
            mActivity.hideInput();
        } else {
            dialog(R.string.phone_number_error);
            return;
        }
        super.onClick(view);

        switch (view.getId()) {

            case R.id.reset_pw_timer1:
                mPhoneNumber = mResetEdit.getContent();
                // Joins the label and the masked phone into the notice. The span below colors
                // characters 5 to 7, because the end index 8 is exclusive.
                notice = getString(R.string.txt_reset_label) + "\n\n" + ShareUtils.getEncodePhone(mPhoneNumber);
                SpannableStringBuilder spb = new SpannableStringBuilder(notice);
                spb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_light_green)), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The code is requested for mPhoneNumber, which was captured just above from the
                // phone field.
                getCodeForSetPassword();
                break;

            case R.id.btn_reset_home_next:
                // Equality is checked first, so the two length bounds together mean 6 to 12
                // characters. For example, 8 characters passes, while 5 or 13 shows
                // pw_length_error.
                if (mSetPassword.getContent().equals(mSetPasswordConfirm.getContent())) {
                    if (mSetPassword.getContent().length() >= 6 && mSetPasswordConfirm.getContent().length() <= 12) {
                        resetPassword();
                    } else {
                        dialog(R.string.pw_length_error);
                    }
                } else {
                    dialog(R.string.password_error_notequal);
                }
                break;

            case R.id.tv_voice:
                // Voice codes are requested only when a network connection is present.
                if (HttpUtils.hasNetWorkConection(mActivity)) {
                    getVoiceCode();
                } else {
                    dialog(R.string.net_error_check);
                    return;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onLeftClick(View leftView) {
        mActivity.finish();
    }

    @Override
    public void onTextChanged(CharSequence content) {

        // Enables submit when the phone, code and first password fields are non-empty. The
        // confirmation field is compared only when submit is clicked.
        boolean count1 = mResetEdit.getContent().length() > 0;
        boolean count2 = mCodeText.getContent().length() > 0;
        boolean count3 = mSetPassword.getContent().length() > 0;
        if (count1 && count2 && count3) {
            mRestBt.setEnabled(true);
        } else {
            mRestBt.setEnabled(false);
        }
    }

    /**
     * Acquisition authentication code
     */
    private void getCodeForSetPassword() {
        // Get the authentication code loading
        mTimerButton.showLoading();
        // Sends type=3 with the phone as query parameters. The loading state shown above stays
        // until one of the callbacks resets or starts the button.
        IShareHttp.getResponseString(Url.VERIFICATION_URL, "&type=3&phone=" + mPhoneNumber, new HttpCallback<String>(mActivity) {

            @Override
            public void onError(String titleString, Call call, Exception e) {
                // Resets and re-enables the button so the user can retry the request.
                mTimerButton.reset();
                mTimerButton.setEnabled(true);
                mTimerButton.setEnableClick(true);
                // An empty exception text shows a title and a message. Otherwise only the title is
                // shown.
                if (TextUtils.isEmpty(e.toString())) {
                    dialog(R.string.get_verify_code_fail_title, R.string.get_verify_code_fail);
                } else {
                    String title = getString(R.string.get_verify_code_fail_title);
                    dialog(title);
                }
            }

            @Override
            public boolean onSuccess(String response) {
                // The countdown starts only after the server accepts the request, so onTiming and
                // onTimingEnd begin from here.
                mTimerButton.startTiming();
                dialog(R.string.verify_code_send_success);
                return true;
            }

            @Override
            public void onMoreError(Activity context, String errorString) {
                mTimerButton.reset();
                mTimerButton.setEnabled(true);
                mTimerButton.setEnableClick(true);
                // Matches specific server error strings to their own dialogs. Anything else falls
                // back to the HttpCallback default handling.
                if ("30004".equals(errorString)) {
                    dialog(R.string.verification_code_exceeds_the_limit);
                } else if ("30005".equals(errorString)) {
                    dialog(R.string.verification_code_sent_too_frequently);
                } else if ("30006".equals(errorString)) {
                    dialog(R.string.verification_code_exceeds_the_limit_to_voice);
                } else {
                    super.onMoreError(context, errorString);
                }
            }
        });
    }

    /**
     * reset password
     */
    private void resetPassword() {
        mActivity.hideInput();
        // Stops any running countdown before the reset request is sent.
        mTimerButton.reset();

        // Joins the phone, a fixed literal and the new password, then Base64-encodes the bytes.
        // For example, phone 13800000000 and password abc123 encode the string 13800000000 +
        // literal + abc123. Base64.DEFAULT adds line breaks to the output.
        String pw = mResetEdit.getContent().toString() + "peltebex-g@od" + mSetPassword.getContent();
        String password = new String(Base64.encode(pw.getBytes(), Base64.DEFAULT));

        // Uses the same type=3 as the code request, plus os=1, the code and the encoded password.
        String params = "&type=3&phone=" + mResetEdit.getContent().toString() + "&os=1&code=" + mCodeText.getContent() + "&password=" + password;

        IShareHttp.postString(Url.FORGET_PASSWORD_URL, params, new HttpCallback<String>(mActivity) {

            @Override
            public boolean onSuccess(String response) {
                try {
                    // The result field selects the outcome. 30001 and 30002 show the voice link
                    // again so the user can request another code, 10004 only shows a dialog, and
                    // any other value counts as success.
                    String result = ParseJsonData.getResult(response);
                    if ("30001".equals(result)) {
                        dialog(R.string.code_pass_time);
                        mVoice.setVisibility(View.VISIBLE);
                        mCodeText.setVisibility(View.GONE);
                    } else if ("30002".equals(result)) {
                        dialog(R.string.code_error_check);
                        mVoice.setVisibility(View.VISIBLE);
                        mCodeText.setVisibility(View.GONE);
                    } else if ("10004".equals(result)) {
                        dialog(R.string.account_already_exist);
                    } else {
                        // Clears the saved password and its restore flag before confirming, so
                        // stale credentials are not reused after the change.
                        mSharedPreference.setPassword("");
                        mSharedPreference.restorePw(false);
                        BaseDialog.Builder bulider = new BaseDialog.Builder(mActivity);
                        bulider.setMessage(R.string.password_modified_success);
                        bulider.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the phone for the login screen. NEW_TASK together with
                                // CLEAR_TASK empties the back stack, so Back cannot return to the
                                // reset flow.
                                mSharedPreference.setPhone(mActivity.getPhoneNumber());
                                Intent toMain = new Intent(mActivity, LoginActivity.class);
                                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(toMain);
                                mActivity.finish();
                            }
                        });
                        // Without a cancel option, the positive button is the only way forward to
                        // the login screen.
                        bulider.setCancelable(false);
                        BaseDialog dialog = bulider.create();
                        dialog.show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onMoreError(Activity context, String errorString) {
                Log.d("hool", errorString.toString());
                // Only 10009 gets its own dialog. Other errors go to the default HttpCallback
                // handling.
                if ("10009".equals(errorString)) {
                    dialog(R.string.password_style_error);
                } else {
                    super.onMoreError(context, errorString);
                }
            }

        });

    }

    /**
     * Voice verification code
     */
    private void getVoiceCode() {
        // Shows the code field again so the user can enter the code that arrives by voice call.
        mVoice.setVisibility(View.GONE);
        mCodeText.setVisibility(View.VISIBLE);
        String phone = mResetEdit.getContent();
        // Skips the request when the phone field returns null.
        if (phone != null) {
            IShareHttp.getResponse(Url.VOICE_URL, "&type=3&phone=" + mResetEdit.getContent(), new HttpCallback<Response>(mActivity) {

                @Override
                public boolean onSuccess(Response response) {
                    dialog(R.string.verify_code_send_success);
                    return false;
                }
            });
        }

    }

    @Subscribe
    public void onEventMainThread(NetWorkEvent netWorkEvent) {
        switch (netWorkEvent.getType()) {
            case ConnectivityManager.TYPE_MOBILE:

                mTxtNotice.setVisibility(View.GONE);
                break;
            case ConnectivityManager.TYPE_WIFI:

                mTxtNotice.setVisibility(View.GONE);
                break;
            // no network connection
            case -1:

                // A type of -1, marked above as no network connection, shows the notice. Mobile
                // and Wi-Fi hide it, and other types leave it unchanged.
                mTxtNotice.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made during setup, the EventBus subscription and the
        // activity-level receiver.
        EventBus.getDefault().unregister(this);
        mActivity.unregisterReceiver(mNetStateReceiver);
    }

}

/*
 * Invites a person to the current album by phone number through request op 2006, or opens
 * QrCodeActivity. The title is the alias or name passed in the intent, and the invite button is
 * enabled only while the typed text passes ShareUtils.isMobileNO. A "1" result clears the field
 * and confirms, "10005" and "40003" show their own messages, and network errors show
 * net_error_check.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.utils.ToastUtils;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.TopBar;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import utils.Url;

/**
 * 邀请成员：按手机号邀请，或出示群二维码
 */
public class InvatationActivity extends BaseActivity implements TextEditView.EditInputChanger {

    public static final String Tag = InvatationActivity.class.getSimpleName();

    private TextEditView mPhone;
    private Button mInvite;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_invitation);
        setNavigationbar(R.id.navigationbar_view);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        TopBar topBar = bindView(R.id.topbar);
        topBar.setOnTopBarListener(this);
        // 有别名显示别名，否则显示群名称
        String title = getIntent().getStringExtra("AlbumAliasName");
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("AlbumName");
        }
        topBar.setTpTitle(title);
        mPhone = bindView(R.id.invite_phone);
        mPhone.setTitle(getString(R.string.invite_phone));
        mPhone.setTextChanged(this);
        mInvite = bindView(R.id.btn_invite);
        mInvite.setOnClickListener(this);
        // Starts disabled until onTextChanged sees a valid number.
        mInvite.setEnabled(false);
        Button qrCode = bindView(R.id.btn_invite_qr);
        qrCode.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s) {
        // Re-checks the field's content on each change, so the button turns off as soon as the
        // number becomes invalid.
        mInvite.setEnabled(ShareUtils.isMobileNO(mPhone.getContent()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
                hideInput();
                invite(mPhone.getContent());
                break;
            case R.id.btn_invite_qr:
                // The QR path needs no typed number and sends no request here.
                startActivity(new Intent(this, QrCodeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * OP:"2006" 邀请成员 GID:群组ID PHONE:手机号
     */
    private void invite(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "2006");
        // The album id comes from shared preferences, not from the intent that supplied the title.
        params.put("gid", mSharedPreferences.getGroupId() + "");
        params.put("phone", phone);
        params.put("appkey", "YOUR_APP_KEY");
        params.put("sign", Url.SIGN);

        OkHttpUtils.post().url(Url.ADD_GROUP_MEMBER).tag(Tag).headers(OkHttpUtils.getHeaders(mSharedPreferences))
                .params(params).build().execute(new IShareCallback() {

                    @Override
                    public void onResponse(String response) {
                        Debug.log(Tag + " " + response);
                        String rt = ParseJsonData.getResult(response);
                        if ("1".equals(rt)) {
                            // Clearing the field on success readies it for another number; other
                            // results keep the typed number.
                            mPhone.setConten("");
                            ToastUtils.show(R.string.invite_success);
                        } else if ("10005".equals(rt)) {
                            // Other result codes show no message.
                            ToastUtils.show(R.string.invite_not_register);
                        } else if ("40003".equals(rt)) {
                            ToastUtils.show(R.string.invite_already_member);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(R.string.net_error_check);
                    }
                });
    }
}

/*
 * Lets the user edit the current album's name and saves it through request op 2103. The old name
 * arrives in the intent under GroupManagActivity.GroupName, and save stays disabled until the text
 * differs from it. On a "1" result the new name is written to the local Album row and shared
 * preferences and returned to the caller in the result intent; cancel finishes with result code
 * 256 instead.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.utils.ToastUtils;
import com.zentenix.sharelibrary.views.TextEditView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import utils.Url;

/**
 * 修改群名称(群主)
 */
public class GoupManagerNameActivity extends BaseActivity implements TextEditView.EditInputChanger {

    /**
     * Used both as the request tag and as the prefix of log lines.
     */
    public static final String Tag = GoupManagerNameActivity.class.getSimpleName();

    private DaoHelper mHelper;
    private TextEditView mGroupName;
    /**
     * Original name, compared with the field on every edit.
     */
    private String mGroupNameStr;
    private TextView mSave;
    private Map<String, String> mHeader;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_group_manager_name);
        setNavigationbar(R.id.navigationbar_view);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mHelper = DaoHelper.getInstance(this);
        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        mGroupNameStr = getIntent().getStringExtra(GroupManagActivity.GroupName);
        TextView cancel = bindView(R.id.title_cancel);
        cancel.setOnClickListener(this);
        mSave = bindView(R.id.title_modify);
        mSave.setOnClickListener(this);
        mGroupName = bindView(R.id.txt_edit_group_name);
        mGroupName.setTitle(getString(R.string.groupname_title));
        mGroupName.setClearVisible(true);
        mGroupName.setTextChanged(this);
        mGroupName.setConten(mGroupNameStr);
        // Disabled after filling the field so the unchanged name cannot be saved, even if setting
        // the content fired onTextChanged.
        mSave.setEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence s) {
        // 与原名称不同才能保存
        mSave.setEnabled(!TextUtils.equals(s.toString(), mGroupNameStr));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                setResult(256);
                finish();
                break;
            case R.id.title_modify:
                // Connectivity is checked first, so an offline tap shows a toast and sends
                // nothing.
                if (HttpUtils.hasNetWorkConection(this)) {
                    updateGroupName(mGroupName.getContent());
                } else {
                    ToastUtils.show(R.string.no_network_link);
                }
                break;
            default:
                break;
        }
    }

    /**
     * OP:"2103" 修改群名称 GID:群组ID NAME:新名称
     */
    public void updateGroupName(final String name) {
        // The album id comes from shared preferences, not the intent, so they must already hold
        // the album being managed.
        final long gid = mSharedPreferences.getGroupId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "2103");
        params.put("gid", gid + "");
        params.put("name", name);
        params.put("appkey", "YOUR_APP_KEY");
        params.put("sign", Url.SIGN);

        OkHttpUtils.post().url(Url.UPDATE_GROUP_NAME).tag(Tag).headers(mHeader).params(params).build()
                .execute(new IShareCallback() {

                    @Override
                    public void onResponse(String response) {
                        Debug.log(Tag + " " + response);
                        String rt = ParseJsonData.getResult(response);
                        if ("1".equals(rt)) {
                            // Only id and name are set, so updateAlbum keeps the stored alias and
                            // uid.
                            Album album = new Album();
                            album.setId(gid);
                            album.setName(name);
                            mHelper.updateAlbum(album);
                            mSharedPreferences.setGroupName(name);
                            Intent intent = new Intent();
                            intent.putExtra(GroupManagActivity.GroupName, name);
                            // The caller gets the new name under the same GroupName key it sent,
                            // with RESULT_CODE_MANAGER_NAME.
                            setResult(Constants.RESULT_CODE_MANAGER_NAME, intent);
                            finish();
                        } else if ("40003".equals(rt)) {
                            ToastUtils.show(R.string.album_already_exist);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failures are only logged; the screen stays open and save can be
                        // tapped again.
                        Debug.log(Tag + " onError " + e.toString());
                    }
                });
    }
}

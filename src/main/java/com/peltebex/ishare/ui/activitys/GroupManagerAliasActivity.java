/*
 * Lets the user rename the current group's alias. The screen shows the alias passed in the
 * "groupaliasname" extra and enables Save only while the edited text differs from it. Save posts
 * the new alias with the group id from AppConfig. On a "1" result the alias is written to the
 * local album row and to AppConfig, and it is returned to the caller before the screen finishes.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.views.TextEditView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import utils.IShareHttp;
import utils.Url;

/**
 * 修改群备注名称
 */
public class GroupManagerAliasActivity extends BaseActivity implements TextEditView.EditInputChanger{

	private DaoHelper mHelper;
	public  static final String Tag = GroupManagerAliasActivity.class.getSimpleName();
	
	private TextEditView mGroupAliasName;
	private String mGroupAliasNameStr;
	private TextView mSave;
	private TextView mCancel;
	
	private long mCurrentGroupId;
	private AppConfig mSharedPreferences;
	private Map<String, String> mHeader;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager_alias);
		// initView runs before mHelper, mSharedPreferences and mHeader are set. That works only
		// because those fields are first read on a click or a server response, so new code in
		// initView must not use them.
		initView();
		mHelper =DaoHelper.getInstance(this);
        mSharedPreferences=AppConfig.getInstance();
        mCurrentGroupId = mSharedPreferences.getGroupId();
        setNavigationbar(R.id.navigationbar_view);
		mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        
        IShareHttp.setContext(this);
    }
	
	 /**
     * 初始化控件
     */
    public void initView() {
        mGroupAliasName = (TextEditView) bindView(R.id.txt_edit_group_name);
        
        // The extra may be absent. Then the stored original is null, and TextUtils.equals treats
        // any typed text as a change.
        mGroupAliasNameStr = this.getIntent().getStringExtra("groupaliasname");
        mGroupAliasName.setTitle(mGroupAliasNameStr);
		mGroupAliasName.setClearVisible(true);
		mGroupAliasName.setTextChanged(this);
		
		mCancel = (TextView) bindView(R.id.title_cancel);
		mCancel.setOnClickListener(this);
		
		mSave = (TextView) bindView(R.id.title_modify);
		mSave.setOnClickListener(this);
    }
	
	@Override
	public void onTextChanged(CharSequence s) {
		String nakeName=s.toString();
		// The comparison holds both ways. With original "Home", typing "Home2" enables Save, and
		// deleting the "2" disables it again.
		if(!TextUtils.equals(nakeName, mGroupAliasNameStr)){
			mSave.setEnabled(true);
		}else{
			mSave.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_cancel:
			// Cancel returns result code 256 with no intent, so the caller can tell it apart from
			// RESULT_CODE_ALIAS_NAME.
			this.setResult(256);
			this.finish();
			break;
		case R.id.title_modify:
			// 进行网络请求，如果有网络，服务器保存数据，
	        // 本地也要保存，如果没网络，提示
			if (HttpUtils.hasNetWorkConection(this)) {
				// 存储
				String alias = mGroupAliasName.getContent().toString();
				
				// The text is sent exactly as typed, with no trimming or empty check.
				updateGroupAlias(alias);
			}else{
				Toast.makeText(this, getString(R.string.no_network_link), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * OP:"2102" 更新群的昵称
	 * APPKEY:应用KEY
	 * GID：群组ID
	 * Sign:验证密匙
	 * ALIAS:群的新的昵称
	 */
	public void updateGroupAlias(final String alias) {
		Map<String , String> params = new HashMap<String, String>();
		params.put("op", "2102");
		params.put("gid", mCurrentGroupId + "");
		params.put("alias", alias);
		params.put("appkey", "YOUR_APP_KEY");
		params.put("sign", Url.SIGN);
		
		// Requests are tagged with Tag, and the headers come from AppConfig as captured in
		// onCreate.
		OkHttpUtils
		.post()
		.url(Url.UPDATE_GROUP_ALAIS_NAME)
		.tag(Tag)
		.headers(mHeader)
		.params(params)
		.build()
		.execute(new IShareCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.d(Tag, response.toString());
				String rt = ParseJsonData.getResult(response);
				// The update counts as saved only when the parsed result is "1". The
				// equalsIgnoreCase makes no difference for that digit.
				if(rt!=null&&rt.equalsIgnoreCase("1")){
					// The Album carries only the group id and the new alias. It is passed to
					// updateAlbum so the local copy matches the server before preferences change.
					Album album=new Album();
					album.setId(mSharedPreferences.getGroupId());
					album.setAlias(alias);
					mHelper.updateAlbum(album);
	        		mSharedPreferences.setGroupAlaisName(alias);
					mSharedPreferences.setIsUpdateGroupName(true);
					Intent intent = new Intent(GroupManagerAliasActivity.this , GroupManagActivity.class);
	        		intent.putExtra("alias", alias);
	        		// The caller reads the new alias from the "alias" extra. The
	        		// GroupManagActivity component on the intent plays no part in delivering the
	        		// result.
	        		GroupManagerAliasActivity.this.setResult(Constants.RESULT_CODE_ALIAS_NAME, intent);
	        		GroupManagerAliasActivity.this.finish();
				}
				// "40003" shows the already-exists message and keeps the screen open so another
				// name can be entered. Any other result shows nothing; onError shows the network
				// notice.
				if ("40003".equals(rt)) {
					Toast.makeText(GroupManagerAliasActivity.this, getString(R.string.album_already_exist), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(GroupManagerAliasActivity.this, getString(R.string.net_error_check), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}

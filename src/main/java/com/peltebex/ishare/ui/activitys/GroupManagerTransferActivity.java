/*
 * Lists the current group's members other than the signed-in user, sorted by initial letter, and
 * transfers group admin rights to the one picked. Members are read from the local database: first
 * the group's album ids, then the persons of those albums. removeSelf drops the user, stores the
 * list in mList and mAllPerson, and calls startThread. startThread tags and sorts the list, copies
 * it into mModels and posts add_data so the handler refreshes the adapter. Typing filters mModels
 * out of mList. A confirmed pick posts the transfer, and on success the new owner is recorded in
 * AppConfig and the local album.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltebex.ishare.R;
import com.peltebex.ishare.adapter.AZListViewAdapter;
import com.peltebex.ishare.bean.PinyinComparator;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.CharacterParser;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.views.ClearEditText;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import utils.IShareHttp;
import utils.Url;

/**
 * 群转让管理员
 */
public class GroupManagerTransferActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private AZListViewAdapter mAdapter;
	private LayoutInflater inflater;
	public static final String Tag = GroupManagerTransferActivity.class
			.getSimpleName();
	private View emptyView;

	/**
	 * mList and mAllPerson end up as the same list object once removeSelf runs. mModels is a
	 * separate list that the adapter displays and that every refresh clears and refills.
	 */
	private List<Person> mList; // 原始完整数据

	private List<Person> mModels; // 过滤完成数据
	
	private BaseDialog mDialog;

	private long mCurrentGroupId;

	private Map<String, String> mHeader;

	private DaoHelper mHelper;

	private AppConfig mSharedPreferences;

	private List<Person> mAllPerson; // 群成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_main);
		
		 TopBar mTopbar = (TopBar) findViewById(R.id.topbar);
		 mTopbar.setOnTopBarListener(this);

		mSharedPreferences = AppConfig.getInstance();

		ClearEditText clearEditText = (ClearEditText) findViewById(R.id.username);
		clearEditText.addTextChangedListener(new MyTextWatcher());

		emptyView = findViewById(R.id.empty_view);

		ListView mListView = (ListView) findViewById(R.id.transfer_list);

		mModels = new ArrayList<Person>();

		mAllPerson = new ArrayList<Person>();

		getIntent();

		mCurrentGroupId = mSharedPreferences.getGroupId();

		mHelper = DaoHelper.getInstance(this);

		mAdapter = new AZListViewAdapter(this, mModels);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);
		
		// 解析拼音
		characterParser = CharacterParser.getInstance();
		// 排序
		pinyinComparator = new PinyinComparator();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
		// Both branches read members from the local database in the same way, so the network state
		// does not change what is shown here.
		if (HttpUtils.hasNetWorkConection(this)) {
			
			// 从本地查询群成员 根据群ID查找群相册，然后根据每一个相册查找相应的人员
			List<Long> photoAlbums = mHelper.selectPhotoAlbums(mCurrentGroupId);

			List<Person> persons = mHelper.selectIdPersons(photoAlbums);
			
			removeSelf(persons);

			if (mList != null && mList.size() > 0) {

				startThread();

			}
		


		} else {
			// 从本地查询群成员 根据群ID查找群相册，然后根据每一个相册查找相应的人员
			List<Long> photoAlbums = mHelper.selectPhotoAlbums(mCurrentGroupId);

			List<Person> persons = mHelper.selectIdPersons(photoAlbums);

			removeSelf(persons);

			if (mList != null && mList.size() > 0) {

				startThread();

			}
			
		}

		setNavigationbar(R.id.navigationbar_view);

		IShareHttp.setContext(this);

	}

	/**
	 * Null or empty input leaves mList untouched, which keeps it null on first load and so skips
	 * onCreate's startThread call.
	 */
	private void removeSelf(List<Person> persons) {

		if (persons != null && persons.size() > 0) {

			Person self = null;

			for (Person person : persons) {

				// If the user's id appears more than once, self ends up as the last match, and
				// remove(Object) takes out only one matching entry.
				if (person.getId() == mSharedPreferences.getuId()) {

					self = person;
				}
			}

			if (self != null) {
				persons.remove(self);
			}
			
			// List.equals compares size and then elements in order with their equals. At first
			// load mModels is empty, so any non-empty list passes, and a later list identical to
			// the displayed one skips the refresh.
			if(!persons.equals(mModels)){

			mAllPerson = persons;

			mList = persons;

			startThread();
			
			}
		}

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	public void SearchData(String filterStr) {

		// An empty filter restores the full list through the handler instead of matching every
		// item.
		if (filterStr == null || TextUtils.isEmpty(filterStr)) { // 用户未输入信息

			mhandler.sendEmptyMessage(add_data);

		} else {
			mModels.clear();

			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					Person m = mList.get(i);
					String name = m.getName();
					// A member with no name is found by the phone, as startThread sorts it.
					if (TextUtils.isEmpty(name)) {
						name = m.getPhone();
					}

					// A member matches when the raw name contains the filter (case-sensitive) or
					// its spelling from CharacterParser contains it ignoring case. For example,
					// filter "ab" matches a spelling containing "AB".
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).toUpperCase()
									.indexOf(filterStr.toUpperCase()) != -1) {
						mModels.add(m);
						
						Log.i("tests", "==内容=="
								+ characterParser.getSelling(name)
										.toUpperCase());
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(mModels, pinyinComparator);

			// The empty view is shown only when the filter matched nothing. The adapter is then
			// given the empty list.
			if (mModels.size() <= 0) {
				emptyView.setVisibility(View.VISIBLE); // 显示无搜索结果图片
			} else {
				emptyView.setVisibility(View.GONE); // 隐藏无搜索结果图片

			}

			mAdapter.setdata(mModels);
		}
	}
	
	private final int add_data=1;
	/**
	 * The Handler is built with no Looper, so it uses the looper of the thread that creates the
	 * activity. Messages posted from callbacks are therefore handled on that thread.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case add_data:

				if (mList == null) {

					emptyView.setVisibility(View.VISIBLE); // 无搜索结果图片

				} else {
					emptyView.setVisibility(View.GONE); // 隐藏无搜索结果图片

					// mList is reset to the full member list before copying, so the display
					// returns to every member.
					mList = mAllPerson;
					mModels.clear();
					mModels.addAll(mList);
				}

				mAdapter.setdata(mModels);

				break;

			}
		};
	};

	/**
	 * Despite the name, this runs synchronously on the caller's thread and needs mList to be
	 * non-null.
	 */
	public void startThread() {
		
		for (Person person : mList) {

			String name = person.getName();
			
			if(name==null||"".equalsIgnoreCase(name)){
				name = person.getPhone();
			}

			String pySelling = characterParser.getSelling(name);
			// The sort letter is the first character of the spelling, upper-cased. An A–Z letter
			// is kept, and anything else, such as a digit from a phone number, becomes "#".
			String sortName = pySelling.substring(0, 1).toUpperCase();
			
			
			if (sortName.matches("[A-Z]")) {
				person.setSortLetters(sortName);

			} else {
				person.setSortLetters("#");
			}

		}

		// 根据a-z进行排序源数据
		Collections.sort(mList, pinyinComparator);

		mModels.clear();
		mModels.addAll(mList);

		mhandler.sendEmptyMessage(add_data);
	}

	/**
	 * 根据EditText输入的内容动态过滤数据
	 * 
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			SearchData(s.toString());
			Log.i(Tag, "==调用了没有==" + s.toString());

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		diaLog(position);
	}

	/**
	 * position indexes mModels, the list the adapter shows, so it picks the right person even
	 * while a filter is active.
	 */
	protected void diaLog(final int position) {
		BaseDialog.Builder builder = new BaseDialog.Builder(this);
		builder.setMessage(getString(R.string.Are_you_sure_you_want_to_transfer_permissions));

		builder.setPositiveButton(getString(R.string.notice_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (HttpUtils.hasNetWorkConection(GroupManagerTransferActivity.this)) {

							// If the picked id is the user's own id, the transfer is not sent. The
							// dialog is dismissed in every branch.
							long uid = mModels.get(position).getId();
							
							if (uid == mSharedPreferences.getuId()) {

									Toast.makeText(GroupManagerTransferActivity.this, "===自己人===", Toast.LENGTH_SHORT).show();

							} else {

								updateGroupAdmin(uid);
							}

						} else {

							Toast.makeText(GroupManagerTransferActivity.this,
									"网路链接失败", Toast.LENGTH_SHORT).show();
						}
					
							dialog.dismiss();

					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * Asks the server (op "2005") for the group's members. On a "1" result it parses the "item"
	 * array and passes it through removeSelf, which refreshes the list only if it differs from the
	 * one displayed.
	 */
	private void getGroupFriends() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "2005");
		params.put("gid", mCurrentGroupId + "");
		params.put("sign", Url.SIGN);
		params.put("appkey", "YOUR_APP_KEY");

		Log.e(Tag, "开始请求:" + mHeader.size());
		for (String key : mHeader.keySet()) {

			Log.i(Tag, "key:" + key);
		}

		OkHttpUtils.post().url(Url.GET_GROUP_MEMBER_DETAILS).tag(Tag)
				.headers(mHeader).params(params).build()
				.execute(new IShareCallback() {

					@Override
					public void onResponse(String response) {

						Log.e(Tag, "获取的结果:" + response);

						String rt = ParseJsonData.getResult(response);

						if (rt != null && "1".equalsIgnoreCase(rt)) {

							List<Person> persons = ParseJsonData
									.ParseToArray(response, "item", Person.class);
							
							removeSelf(persons);

						}

					}

					@Override
					public void onError(Call call, Exception e) {

						Log.e(Tag, "get group friends is orrer " + e.getMessage());
					}

				});
	}
	
	/**
	 * OP:"2101" 群主转让管理员权限(需原管理员人操作)
	 * UID:群成员ID
	 * APPKEY:应用KEY
	 * GID：群组ID
	 * Sign:验证密匙
	 */
	public void updateGroupAdmin(final long uid) {
		Log.i(Tag, "修改转让相册管理员");
		Map<String , String> params = new HashMap<String, String>();
		params.put("op", "2101");
		params.put("gid", String.valueOf(mCurrentGroupId));
		params.put("uid", String.valueOf(uid));
		params.put("appkey", "YOUR_APP_KEY");
		params.put("sign", Url.SIGN);

		// The headers are rebuilt from AppConfig here rather than taken from mHeader.
		Map<String, String> heads = OkHttpUtils.getHeaders(mSharedPreferences);
		
		OkHttpUtils
					.post()
					.url(Url.MANAGER_PERMISSION_TRANSFER)
					.tag(Tag)
					.headers(heads)
					.params(params)
					.build()
					.execute(new IShareCallback() {

						@Override
						public void onResponse(String response) {

							Log.e(Tag, "==内容==" + response);

							String rt = ParseJsonData.getResult(response);

							// Only a "1" result changes state. Any other result, and onError, only
							// log, and the screen stays open.
							if (rt != null && "1".equalsIgnoreCase(rt)) {

								// The new owner is stored both in AppConfig and in the local album
								// row keyed by the current group id. Then the caller is told with
								// RESULT_CODE_GROUP_TRANSFER.
								mSharedPreferences.setGroupUId(uid);
								
								Album album = new Album();
								
								album.setId(mSharedPreferences.getGroupId());
								album.setUid(uid);
								
								mHelper.updateAlbum(album);

								Intent intent = new Intent(GroupManagerTransferActivity.this,
										GroupManagActivity.class);
								GroupManagerTransferActivity.this.setResult(
										Constants.RESULT_CODE_GROUP_TRANSFER, intent);
								GroupManagerTransferActivity.this.finish();

							}

						}

						@Override
						public void onError(Call call, Exception e) {
							Log.e(Tag," update group adnim "+e.getMessage());
						}
					});
	}

}

/*
 * Screen for managing one shared album. It shows rows for the album's name, alias, permission
 * transfer and quitting, plus a grid of the album's members. onResume loads the members from the
 * local DaoHelper tables, sorts them, puts the album owner first and hands them to
 * PhotoManagerAdapter. getGroupFriends then fetches the members from the server, rewrites the
 * local tables and redraws the grid only when memberIsEqual finds a difference. isManager compares
 * the album's uid with the stored user id, and it decides which settings rows are visible and
 * whether the adapter's reduce mode is open.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.IShareApp;
import com.peltebex.ishare.R;
import com.peltebex.ishare.adapter.PhotoManagerAdapter;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.dao.PhotoAlbum;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.CollectionUtiles;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.views.RoundImageView;
import com.zentenix.sharelibrary.views.SettingsItem;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.RefreshableView;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Call;

import utils.IShareHttp;
import utils.Url;

/**
 * Described:GroupManagActivity
 * 相册管理界面
 *
 */
public class GroupManagActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TopBar mTopBar;
    private AppConfig mSharedPreferences;

    private SettingsItem mGroupName;
    private SettingsItem mGroupAliasName;
    private SettingsItem mPermission;
    private Button mSettingQuit;

    private GridView mGrid;

    private String mCurrentAlbumName;
    private String mCurrentAlbumId;

    /**
     * Album id read from AppConfig in initWidget, not from the intent; every DAO query and both
     * server requests are keyed by it.
     */
    private long mCurrentGroupId;
    private DaoHelper mHelper;
    private PhotoManagerAdapter mAdapter;

    private Intent intent;
    private CollectionUtiles.ComparatorPerson comparator;

    public final String Tag = GroupManagActivity.class.getSimpleName();

    public final static String GroupName = "groupname";
    public final static String GroupAliasName = "groupaliasname";
    public final static String CurrentGroupId = "CurrentGroupId";
    /**
     * Last member list parsed from the server response; memberIsEqual sorts it in place before it
     * is redrawn.
     */
    private List<Person> persons;

    private Map<String, String> mHeader;
    private boolean clearCache;

    private RoundImageView roundImageView;

    private Person person;

    private RefreshableView refreshableView;
    private final int AGAIN_GET_GROUP_LIST = 0;
    private final int AGAIN_QUIT_GROUP = 1;

    private ProgressBar pbLoadingData;

    private long mSavedTime;

    /**
     * Set by onResume when no local members exist; onWindowFocusChanged consumes it to start the
     * first pull-to-refresh once views are measured.
     */
    private boolean refresh;

    /**
     * Members currently shown, owner first; onItemClick maps grid positions through this list, so
     * it must stay in the adapter's order.
     */
    List<Person> lists = new ArrayList<>();


    /**
     * Local snapshot taken by onResume; getGroupFriends compares the server list against it to
     * decide whether to redraw.
     */
    List<Person> databaseList = new ArrayList<>();

    /**
     * Keeps a second member dialog from opening while one is already shown; the dismiss listener
     * clears it.
     */
    private Boolean isShowDialog = false;

    /**
     * AppConfig key; when true, initData wipes Glide's memory and disk caches and onDestroy resets
     * it to false.
     */
    public static final String GLIDE_CLEAR_CACHE = "glide_clear_cache";

    /**
     * Stays false until getGroupIsAdminId runs, so the adapter built in onCreate always starts in
     * non-manager mode.
     */
    private boolean isManager;


    /**
     * Supplies the layout whose views initWidget binds by id.
     */
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_group_manager);

    }

    /**
     * onCreate uses mSharedPreferences and mGrid after super.onCreate, so they must already be
     * bound here by the time its own body runs.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mTopBar = bindView(R.id.topbar);
        // The top bar reports its left button to onLeftClick, which goes through onBackPressed so
        // the result intent is still set.
        mTopBar.setOnTopBarListener(this);

        intent = getIntent();

        mCurrentAlbumName = intent.getStringExtra("GMalbumName");

        mSharedPreferences = AppConfig.getInstance();
        // Group id comes from AppConfig, not the intent that started this screen.
        mCurrentGroupId = mSharedPreferences.getGroupId();


        mGroupName = bindView(R.id.group_name);
        mGroupName.setOnClickListener(this);

        mGroupAliasName = bindView(R.id.group_alias_name);
        mGroupAliasName.setOnClickListener(this);

        mPermission = bindView(R.id.goup_permissions);
        mPermission.setOnClickListener(this);

        mSettingQuit = bindView(R.id.setting_quit);
        mSettingQuit.setOnClickListener(this);

        mGrid = bindView(R.id.group_manager_grid_photo);

        refreshableView = bindView(R.id.refreshable_view);


    }

    /**
     * 是否是管理员
     */
    public void ism(boolean isAdmin, Album currentGroup) {
        if (isAdmin) {
            mGroupName.setVisibility(View.VISIBLE);
            mPermission.setVisibility(View.VISIBLE);
            mGroupAliasName.setVisibility(View.GONE);
            mGroupName.setArrowVisVisibility(true);
            mGroupName.setEnabled(true);

        } else {
            mGroupName.setVisibility(View.VISIBLE);
            mPermission.setVisibility(View.GONE);
            mGroupAliasName.setVisibility(View.VISIBLE);
            mGroupAliasName.setResult(currentGroup != null ? currentGroup.getAlias() : "");
            mGroupName.setArrowVisVisibility(false);
            mGroupName.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationbar(R.id.navigationbar_view);
        mHelper = DaoHelper.getInstance(this);

        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);

        // lists is still empty here, so managerAtFirst returns it unchanged and the grid starts
        // blank until setrefreshAdapter supplies data.
        mAdapter = new PhotoManagerAdapter(mSharedPreferences.getGroupName(), mSharedPreferences.getBoolean(GLIDE_CLEAR_CACHE, false), this, managerAtFirst(lists), isManager, mHeader);

        mGrid.setAdapter(mAdapter);

        mGrid.setOnItemClickListener(this);

        comparator = new CollectionUtiles.ComparatorPerson();

        // IShareHttp is given this activity as its context before any request in this screen is
        // sent.
        IShareHttp.setContext(this);

        initData();
    }


    /**
     * Clears Glide caches when the flag is set and registers the pull-to-refresh listener.
     */
    private void initData() {
        // The adapter created in onCreate read the same flag.
        clearCache = mSharedPreferences.getBoolean(GLIDE_CLEAR_CACHE, false);
        if (clearCache) {
            // clearMemory runs on the calling thread, while the disk wipe goes to a new thread as
            // Glide requires.
            Glide.get(IShareApp.context).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This method must be called on a background thread.
                    Glide.get(IShareApp.context).clearDiskCache();
                }
            }).start();
        }
        mCurrentAlbumId = intent.getStringExtra("GMalbumId");


        /**
         * 下拉刷新的listener
         */
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    Thread.sleep(1000);
                    //刷新数据的方法
                    new GetDataTask().execute();
                } catch (Exception e) {
                    // Any exception here, including an interrupted sleep, is only printed;
                    // GetDataTask then never runs, so finishRefreshing is not called for that
                    // pull.
                    e.printStackTrace();
                }
            }
        }, 0);


    }


    /**
     * Reloads members every time the screen comes forward: online it reads persons by album id and
     * also asks the server; offline it reads member ids from the PhotoAlbum join table and then
     * those persons.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // May be null when the album is not stored locally; getGroupIsAdminId then keeps the
        // previous isManager value.
        Album currentGroup = mHelper.getAlbumOne(mCurrentGroupId);


        if (HttpUtils.hasNetWorkConection(this)) {

            //拿到相册人员数据
            List<Person> oldPersons = mHelper.getAllPersonsByAid(mCurrentGroupId);
            Debug.log("---------开始查询 从关联表里面获取 的人员 -------- mCurrentGroupId " + mCurrentGroupId + "    persons:" + oldPersons.size());
            // databaseList points to the same list that is sorted and shown below, so later
            // comparisons see it already sorted.
            databaseList = oldPersons;
            if (oldPersons != null && oldPersons.size() > 0) {

                // isManager has to be set before setrefreshAdapter, which passes it to the
                // adapter.
                getGroupIsAdminId(currentGroup);

                Collections.sort(oldPersons, comparator);

                setrefreshAdapter(oldPersons);
            } else {
                // Nothing local to show yet; the request is deferred to onWindowFocusChanged,
                // which runs after the views are laid out.
                refresh = true;//抛到界面初始化以后 再去请求http
            }

            //从网络获取数据并更新
            getGroupFriends();

        } else {

            // Offline path: member ids come from the join rows written by getGroupFriends, so an
            // album never fetched online shows no one.
            List<Long> personsId = mHelper.selectPhotoAlbums(mCurrentGroupId);
            List<Person> oldPersons = mHelper.selectIdPersons(personsId);

            databaseList = oldPersons;

            if (oldPersons != null && oldPersons.size() > 0) {

                getGroupIsAdminId(currentGroup);

                Collections.sort(oldPersons, comparator);

                setrefreshAdapter(oldPersons);
            } else {
                refresh = true;//抛到界面初始化以后 再去请求http
            }
        }


        //刷新的时候 替换相册的标题名字
        if (mSharedPreferences.getGroupAlaisName() != null
                &&
                mSharedPreferences.getGroupAlaisName() != ""
                &&
                mSharedPreferences.getGroupAlaisName().length() != 0
                && !isManager) {

            //当有别名时显示别名
            mTopBar.setTpTitle(mSharedPreferences.getGroupAlaisName());
            // Title choice: a non-manager with a non-empty alias sees the alias; otherwise an
            // empty group name shows the "no album" and "not named" strings; otherwise the group
            // name is used.
            mGroupName.setResult(mSharedPreferences.getGroupName());

            mGroupAliasName.setResult(mSharedPreferences.getGroupAlaisName());

        } else if (TextUtils.isEmpty(mSharedPreferences.getGroupName())) {

            mTopBar.setTpTitle(getString(R.string.no_album));
            mGroupName.setResult(getString(R.string.not_named));

        } else {

            mTopBar.setTpTitle(mSharedPreferences.getGroupName());
            mGroupName.setResult(mSharedPreferences.getGroupName());

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent transferIntent = new Intent();

        switch (v.getId()) {

            //重命名相册名称
            case R.id.group_name:
                // This local intent hides the field of the same name; only the rename screen
                // receives the current name.
                Intent intent = new Intent(this, GoupManagerNameActivity.class);
                intent.putExtra(GroupName, mGroupName.getResult().toString());
                startActivityForResult(intent, Constants.REQUEST_CODE_GROUP_NAME);

                break;

            //设置相册别名
            case R.id.group_alias_name:

                Intent aliasIntent = new Intent(this, GroupManagerAliasActivity.class);
                aliasIntent.putExtra(GroupAliasName, mGroupAliasName.getResult().toString());
                startActivityForResult(aliasIntent, Constants.REQUEST_CODE_GROUP_ALIAS_NAME);

                break;

            //转让权限
            case R.id.goup_permissions:
                transferIntent.setClass(this, GroupManagerTransferActivity.class);
                // The transfer screen receives the album id under the CurrentGroupId key.
                transferIntent.putExtra(CurrentGroupId, mCurrentGroupId);
                startActivityForResult(transferIntent, Constants.REQUEST_CODE_GROUP_TRANSFER);

                break;

            case R.id.setting_quit:
                dialog();
                break;

        }

    }

    /**
     * Confirmation before leaving the album; Yes starts the asynchronous quit and dismisses at
     * once, without waiting for the server.
     */
    protected void dialog() {
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_to_quit));


        builder.setPositiveButton(getString(R.string.notice_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //执行退出 相册 的方法
                        quit();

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
     * 得到相册群友的详细信息 然后旧数据替换新数据
     */

    private void getGroupFriends() {
        // Posts op "2005" for this album with sign, appkey and AppConfig headers; the call is
        // tagged with Tag.
        Map<String, String> params = new HashMap<>();
        params.put("op", "2005");
        params.put("gid", mCurrentGroupId + "");

        params.put("sign", Url.SIGN);

        params.put("appkey", "YOUR_APP_KEY");

        OkHttpUtils
                .post()
                .url(Url.GET_GROUP_MEMBER_DETAILS)
                .tag(Tag)
                .headers(mHeader)
                .params(params)
                .build()
                .execute(new IShareCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                        Log.e(Tag, "get group friends is orrer " + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response) {

                        // A result of "90004" returns RESULT_CODE_GROUPMANAGER_NOT_EXIST with the
                        // album name to MainActivity and closes the screen, unless it is already
                        // finishing.
                        String rt = ParseJsonData.getResult(response);

                        if ("90004".equals(rt)) {
                            if (!isFinishing()) {

                                Intent intent = new Intent(GroupManagActivity.this, MainActivity.class);
                                intent.putExtra("albumName", mSharedPreferences.getGroupName());

                                setResult(Constants.RESULT_CODE_GROUPMANAGER_NOT_EXIST, intent);
                                finish();
                            }

                        } else {

                            if (!TextUtils.isEmpty(response)) {

                                // Members are parsed from the "item" array, and the raw response
                                // is cached in AppConfig even if that array turns out empty.
                                persons = ParseJsonData
                                        .ParseToArray(response, "item",
                                                Person.class);
                                mSharedPreferences.setGroupFriendsString(response);

                                // An empty or unparsable list leaves the local tables and the grid
                                // unchanged.
                                if (persons != null && persons.size() > 0) {

                                    if (persons != null) {

                                        //先删除老数据
                                        mHelper.deletePhotoAlbumByAid(mCurrentGroupId);


                                        //然后再把新数据插入
                                        mHelper.addPersons(persons, mCurrentGroupId);


                                        /**
                                         * 这里存放数据在关联表里面
                                         */

                                        for (Person p : persons) {
                                            PhotoAlbum pa = new PhotoAlbum();
                                            pa.setAid(mCurrentGroupId);
                                            pa.setPid(p.getId());
                                            mHelper.addPhotoAlbum(pa);


                                            // A member flagged isadmin "1" becomes the album's uid
                                            // in the local table, and isManager is recomputed from
                                            // that updated album.
                                            if ("1".equals(p.getIsadmin())) {
                                                if (mHelper != null) {

                                                    Album album1 = mHelper.getAlbumOne(mCurrentGroupId);
                                                    if (album1 != null) {
                                                        album1.setUid(p.getId());
                                                        mHelper.addAlbum(album1);


                                                        getGroupIsAdminId(album1);

                                                        Debug.log("当前相册信息 " + album1.getName() + "   这里插入了人员   " + persons.size() + "    个 ");
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    // Example: onResume found no local members, so databaseList is
                                    // empty; any non-empty server list is then unequal and the
                                    // grid is redrawn.
                                    boolean isequel = memberIsEqual(databaseList, persons);
                                    Debug.log(
                                            "databaseList " + databaseList.size()
                                                    + "    persons:" + persons.size() + "    服务器下来的数据跟本地是否一样" + isequel);

                                    /**
                                     * 如果数据不相等 那么就更新相册详情界面
                                     */

                                    if (!isequel) {

                                        Collections.sort(persons, comparator);
                                        setrefreshAdapter(persons);

                                    }
                                }

                            }

                        }

                    }
                });

    }

    /**
     * 此方法是把管理员置前  给跳过 照片管理的
     *
     * @param oldPersons
     * @return
     */
    //拿到相册内所有人员
    public List<Person> managerAtFirst(List<Person> oldPersons) {
        //如果是空返回空

        if (oldPersons == null || oldPersons.size() == 0) {
            return oldPersons;
        }

        // With no stored album, no member matches, and the result is the input order copied.
        Album nowAlbum = mHelper.getAlbumOne(mCurrentGroupId);

        // A fresh Person marks "no manager found"; it is added only once a match has filled its
        // name and id.
        Person manager = new Person();

        List<Person> newOldPersons = new ArrayList<>();

        //去除管理员 并且将管理员添加到 老数据的第一位
        ListIterator<Person> it = oldPersons.listIterator();
        while (it.hasNext()) {

            Person nowP = it.next();
            //把管理员去除
            if (nowAlbum != null && nowAlbum.getUid() == nowP.getId()) {
                //把管理员
                manager = nowP;
                Log.d("GroupManagActivity", " 管理员 :" + nowP.toString());
            } else {
                newOldPersons.add(nowP);
            }

        }

        //如果管理员在集合里

        if (manager.getName() != null && manager.getId() != null) {
            //把管理员 置前
            newOldPersons.add(0, manager);
        }


        Log.d("GroupManagActivity", "newMember:" + oldPersons);

        return newOldPersons;

    }


    /**
     * 判断得到的人员列表数据跟之前的人员列表数据是否相等
     *
     * @param listA
     * @param listB
     */
    public boolean memberIsEqual(List<Person> listA, List<Person> listB) {
        boolean isequel = true;//当前集合是否一样

        //如果有一方是空 如果另一方也是空的话返回真 如果不是空就是假了
        if (listA == null || listB == null) {

            if (listA == null && listB == null) {
                return true;
            } else {
                return false;
            }

        }


        if (listA.size() == listB.size()) {


            Collections.sort(listA, comparator);

            Collections.sort(listB, comparator);

            for (int i = 0; i < listA.size(); i++) {
                String aname = listA.get(i).getName();
                Long aid = listA.get(i).getId();
                String aisAdmin = listA.get(i).getIsadmin();

                String bname = listB.get(i).getName();
                Long bid = listB.get(i).getId();
                String bisAdmin = listB.get(i).getIsadmin();

                Debug.log("A 集合   :" + aname + "    " + aid + "    " + aisAdmin
                        + "     B集合     :    " + bname + "    " + bid + "    " + bisAdmin
                );

                // The first differing pair ends the loop with false; for example, the same members
                // where only one isadmin value differs still count as a change.
                if (TextUtils.equals(aname, bname) && aid.equals(bid) && TextUtils.equals(aisAdmin, bisAdmin)) {

                } else {
                    isequel = false;

                    Debug.log("-----------------------对比不一样--------------------------");

                    return isequel;

                }

            }
        } else {
            isequel = false;
        }

        return isequel;
    }


    /**
     * Shows a bottom dialog for one member with an avatar from AppConfig.headerPath, or a
     * placeholder, plus the name and masked phone; the member is kept in person.
     */
    public void showDialog(Person person) {

        this.person = person;

        if (!isShowDialog) {

            BaseDialog.Builder dialog = new BaseDialog.Builder(this,R.style.DialogStyle);
            dialog.setCancelable(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.new_main, null);


            roundImageView = (RoundImageView) view.findViewById(R.id.roundimage);

            if (!TextUtils.isEmpty(person.getAvatarName())) {
                Glide.with(this)
                        .load(new File(AppConfig.headerPath, person.getAvatarName()))
                        .placeholder(R.drawable.ic_person_background)
                        .into(roundImageView);
            } else {
                roundImageView.setImageResource(R.drawable.ic_person_background);
            }

            TextView name = (TextView) view.findViewById(R.id.name);

            TextView email = (TextView) view.findViewById(R.id.email);
            String pname = person.getName();

            if (TextUtils.isEmpty(pname)) {
                // An empty name falls back to the pname string resource.
                pname = (String) getResources().getText(R.string.pname);
            }
            name.setText(pname);
            String phone = person.getPhone();
            // The phone is shown masked: "13812345678" becomes "138****5678". One with fewer than 7
            // characters is shown as it is.
            if (phone != null && phone.length() >= 7) {
                email.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            } else {
                email.setText(phone);
            }


            dialog.setView(view);

            dialog.isShowFromBottom(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                isShowDialog = false;
                                            }
                                        }
            );


            dialog.show();
            // Set only after show; the dismiss listener above clears it again so the next tap can
            // open a dialog.
            isShowDialog = true;
        }


    }


    /**
     * Uses isManager as it stands, so the caller must run getGroupIsAdminId first. lists is
     * replaced by the owner-first copy that the adapter receives.
     */
    public void setrefreshAdapter(List<Person> manList) {

        mAdapter.setIsOpenReduce(isManager);
        lists = managerAtFirst(manList);
        mAdapter.setdata(lists);
    }


    /**
     * Sets isManager when the album's uid equals the logged-in user id; a null album keeps the old
     * value but still updates the row visibility through ism.
     */
    public void getGroupIsAdminId(Album album) {

        if (album != null) {
            if (album.getUid() == mSharedPreferences.getuId()) {
                isManager = true;
            } else {
                isManager = false;
            }
        }
        ism(isManager, album);
    }


    /**
     * Posts op "2008" for this album. Result "1" deletes the album, its join rows and its beans by
     * id, sets the stored group id to -1, and returns refreshdata=true to MainActivity. Any other
     * result or an error only logs, and the screen stays open.
     */
    private void quit() {
        Map<String, String> params = new HashMap<>();
        params.put("op", "2008");
        params.put("gid", String.valueOf(mCurrentGroupId));

        params.put("sign", Url.SIGN);

        params.put("appkey", "YOUR_APP_KEY");

        OkHttpUtils
                .post()
                .url(Url.QUIT_GROUP)
                .tag(Tag)
                .headers(mHeader)
                .params(params)
                .build()
                .execute(new IShareCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Debug.log(" onError is called and exception = " + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {

                        String result = ParseJsonData.getResult(response);
                        Log.d("ishare", response);
                        if ("1".equals(result)) {
                            //退出成功需要去 删除 本地数据
                            mHelper.deleteAlbum(mCurrentGroupId);
                            mHelper.deletePhotoAlbumByAid(mCurrentGroupId);
                            mHelper.deleteAllBeansByGid(mCurrentGroupId);

                            mSharedPreferences.setGroupId(-1L);
                            Intent intent = new Intent(GroupManagActivity.this, MainActivity.class);
                            intent.putExtra("refreshdata", true);

                            setResult(Constants.result_code_groupmanager_quite, intent);
                            finish();
                        }
                    }
                });

    }


    @Override
    public void onLeftClick(View v) {
        // Routed through onBackPressed so the title extra and result code are set on this path
        // too.
        this.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case Constants.REQUEST_CODE_GROUP_NAME://设置重命名名称
                if (resultCode == Constants.RESULT_CODE_MANAGER_NAME) {
                    if (data != null) {

                        mGroupName.setResult(mSharedPreferences.getGroupName());

                    }
                }
                break;

            case Constants.REQUEST_CODE_GROUP_ALIAS_NAME://设置别名

                if (resultCode == Constants.RESULT_CODE_ALIAS_NAME) {

                    // An empty alias extra shows the "not named" string instead of the stored
                    // alias.
                    if (!data.getStringExtra("alias").equals("")) {

                        mGroupAliasName.setResult(mSharedPreferences.getGroupAlaisName());

                    } else {

                        mGroupAliasName.setResult(getString(R.string.not_named));

                    }
                }
                break;
            case Constants.REQUEST_CODE_GROUP_TRANSFER:
                if (resultCode == Constants.RESULT_CODE_GROUP_TRANSFER) {
                    getGroupFriends();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // lists is already owner-first, so this reordering keeps the same order and positions
        // match what the adapter shows.
        List<Person> pp = managerAtFirst(lists);
        Person perosn = pp.get(position);
        showDialog(perosn);

    }


    /**
     * Backs the pull-to-refresh gesture.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            // getGroupFriends only starts an asynchronous request; its own callback applies the
            // new members.
            getGroupFriends();

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Redraws from lists as it stands and stops the pull indicator, which must be finished
            // or it keeps showing.
            setrefreshAdapter(lists);
            // 通知listview 数据已经改变

            refreshableView.finishRefreshing();
            super.onPostExecute(result);
        }

    }


    /**
     * Clears the cache-wipe flag so the next opening of this screen keeps Glide's caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出时重置清除glide缓存的标记
        mSharedPreferences.putBoolean(GLIDE_CLEAR_CACHE, false);
    }

    /**
     * Returns the title MainActivity should show with result_code_groupmanager: the alias for a
     * non-manager when it is non-empty, otherwise the group name.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(GroupManagActivity.this, MainActivity.class);
        if (mSharedPreferences.getGroupAlaisName() != null
                &&
                mSharedPreferences.getGroupAlaisName().length() > 0
                && !isManager) {
            intent.putExtra("titelpname", mSharedPreferences.getGroupAlaisName());
        } else {
            intent.putExtra("titelpname", mSharedPreferences.getGroupName());
        }

        setResult(Constants.result_code_groupmanager, intent);
        finish();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //要操作View对象,必须要等到onWindowFocusChanged()的时候,onResume()只是到了onMeassure个阶段
        if (hasFocus && refresh) {
            if (HttpUtils.hasNetWorkConection(this)) {
                refreshableView.firstRefresh();
                Log.d("GroupManagActivity", "执行到这里了");
                refresh = false;
            }
        }
    }
}

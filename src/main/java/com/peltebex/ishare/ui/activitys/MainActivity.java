/*
 * Shows the share feed of the selected album, ten items per page, and handles album switching,
 * photo posting, avatar changes, comments, voice clips and the new-activity banner. On start it
 * registers for the polling service's broadcast, starts that service and fetches the album list.
 * loadGroups rewrites the album table and calls switchGroup, which saves the chosen album in the
 * preferences and calls loadFeed(1). loadFeed stores shares and comments through saveFeed, keeps
 * mShareBeans in step with the adapter and falls back to stored shares when offline.
 */
package com.peltebex.ishare.ui.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltebex.ishare.R;
import com.peltebex.ishare.adapter.ShareItemAdapter;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.service.RefreshService;
import com.peltebex.ishare.widget.WaitDialog;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.bean.ShareItem;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.dao.RefreshItem;
import com.zentenix.sharelibrary.dao.ShareBean;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.FileCallBack;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback2;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.DensityUtils;
import com.zentenix.sharelibrary.utils.EncodeUtil;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.utils.ToastUtils;
import com.zentenix.sharelibrary.views.LoadMoreListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import utils.IShareHttp;
import utils.PollingUtils;
import utils.Url;

/**
 * 主界面：当前相册的分享列表，切换相册，发图，评论，语音，菜单和新动态提示
 */
public class MainActivity extends BaseActivity implements ShareItemAdapter.InterfaceComment,
        LoadMoreListView.ILoadMoreCallback {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Sent as the ps parameter of every feed request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The two pick codes decide in onActivityResult whether a picked image goes to the share
     * preview or to cropping.
     */
    private static final int REQUEST_PICK_SHARE = 1;
    private static final int REQUEST_PICK_AVATAR = 2;
    private static final int REQUEST_CROP = 3;

    public int mScreenW, mScreenH;
    /**
     * Built once in initWidget from the saved sign-in data and reused by every request here.
     */
    public Map<String, String> mHeader;

    private TextView mTitle;
    private TextView mTip;
    private LoadMoreListView mListView;
    private ShareItemAdapter mAdapter;
    private WaitDialog mWaitDialog;
    private DaoHelper mHelper;
    private MediaPlayer mPlayer;

    /** 当前显示的分享，与适配器里的一致 */
    private List<ShareBean> mShareBeans = new ArrayList<ShareBean>();
    /**
     * Last page that returned at least one share; onLoadMore asks for the page after it.
     */
    private int mPage = 1;
    /**
     * True while the album list request runs; onResume checks it so coming back to the screen does
     * not start a second request.
     */
    private boolean mGroupsLoading;
    /** 去发图了：回到本界面时刷新第一页 */
    private boolean mPostPending;
    /**
     * onPause copies mPostPending here and clears it. The pick result arrives just before an
     * onResume, and the preview opens after that, so the refresh waits for the next onResume, when
     * the user returns from posting.
     */
    private boolean mPostLeft;

    /**
     * Each broadcast from the polling service recounts the stored new items for the banner.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTip();
        }
    };

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_main);
        setNavigationbar(R.id.navigationbar_view);
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mScreenW = DensityUtils.getScreenW(this);
        mScreenH = DensityUtils.getScreenH(this);
        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        mHelper = DaoHelper.getInstance(this);
        mWaitDialog = new WaitDialog(this);

        mTitle = bindView(R.id.main_title);
        mTip = bindView(R.id.main_tip);
        mListView = bindView(R.id.main_list);
        mTitle.setOnClickListener(this);
        mTip.setOnClickListener(this);
        bindView(R.id.main_menu).setOnClickListener(this);
        bindView(R.id.main_group).setOnClickListener(this);
        bindView(R.id.main_add).setOnClickListener(this);

        mAdapter = new ShareItemAdapter(mSharedPreferences.getuId(), this);
        mAdapter.setInterfaceComment(this);
        mListView.setAdapter(mAdapter);
        mListView.setLoadCallback(this);

        // Shows the album saved in the preferences at once, before the album list arrives.
        showTitle(mSharedPreferences.getGroupAlaisName(), mSharedPreferences.getGroupName());
        registerReceiver(mReceiver, new IntentFilter(RefreshService.BROADCASTACTION));
        startPolling();
        loadGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IShareHttp.setContext(this);
        updateTip();
        // Reloads albums when the preferences flag a changed album name or when the saved album id
        // is no longer in the table, unless a load is already running. Otherwise it reloads page 1
        // only when returning from posting.
        if (!mGroupsLoading && (mSharedPreferences.isUpdateGroupName()
                || mHelper.getAlbumOne(mSharedPreferences.getGroupId()) == null)) {
            loadGroups();
        } else if (mPostLeft) {
            loadFeed(1);
        }
        // Cleared on every resume so the post refresh runs only once.
        mPostLeft = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPostLeft = mPostPending;
        mPostPending = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Both styles are stopped because startPolling started only one of them, depending on the
        // network at that moment.
        PollingUtils.stopPollingService(this, RefreshService.class, Constants.REFRESH_STYLE_WIFI);
        PollingUtils.stopPollingService(this, RefreshService.class, Constants.REFRESH_STYLE_MOBILE);
        // Cancels the album, feed and voice requests, which are built with TAG.
        OkHttpUtils.getInstance().cancelTag(TAG);
        stopVoice();
        if (mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /** Wi-Fi下30秒，其他50秒轮询一次新动态 */
    private void startPolling() {
        // The network type is read once at start; later network changes do not switch the polling
        // interval.
        if (HttpUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            PollingUtils.startPollingService(this, Constants.REFRESH_FRE_BY_WIFI, RefreshService.class, Constants.REFRESH_STYLE_WIFI);
        } else {
            PollingUtils.startPollingService(this, Constants.REFRESH_FRE_BY_MOBILE, RefreshService.class, Constants.REFRESH_STYLE_MOBILE);
        }
    }

    /** 新动态条数（RefreshService存在库里） */
    private void updateTip() {
        int count = 0;
        // Sums the counts of all stored items, e.g. items of 2 and 3 show 5 in the banner; a total
        // of 0 hides it.
        for (RefreshItem item : mHelper.getRefreshItems()) {
            count += item.getCount();
        }
        if (count > 0) {
            mTip.setText(getString(R.string.main_new_tip, count));
            mTip.setVisibility(View.VISIBLE);
        } else {
            mTip.setVisibility(View.GONE);
        }
    }

    private void showTitle(String alias, String name) {
        // Alias takes precedence over name, and with both empty the no-album text is shown; e.g.
        // alias "" and name "Trip" gives "Trip".
        String title = TextUtils.isEmpty(alias) ? name : alias;
        mTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.no_album) : title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title:
                chooseGroup();
                break;
            case R.id.main_group:
                startActivityForResult(new Intent(this, GroupManagActivity.class), Constants.REQUEST_CODE_GROUPMANAGER);
                break;
            case R.id.main_add:
                pickImage(REQUEST_PICK_SHARE);
                break;
            case R.id.main_menu:
                showMenu();
                break;
            case R.id.main_tip:
                // Hidden at once; updateTip on return shows it again only if the stored counts are
                // still above zero.
                mTip.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, NewMsgActivity.class), Constants.REQUEST_CODE_NEW_MESSAGE);
                break;
            default:
                break;
        }
    }

    private void showMenu() {
        new AlertDialog.Builder(this).setItems(R.array.main_menu_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MainActivity.this, FadeBackActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, ResetPasswordActivity.class));
                        break;
                    case 3:
                        pickImage(REQUEST_PICK_AVATAR);
                        break;
                    case 4:
                        startActivity(new Intent(MainActivity.this, DownloadActivity.class));
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /** 从系统相册选一张图 */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /** 选中的图复制到缓存目录，返回文件路径 */
    private String copyToCache(Uri uri) {
        // The name includes the current time, so each pick gets a new file in AppConfig.cachePath.
        File file = new File(AppConfig.cachePath, "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Debug.log("copyToCache is called and exception = " + e.toString());
            // Any failure, such as an unreadable uri or a missing folder, yields null, which
            // onActivityResult treats as a cancelled pick.
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a child screen that returns no data ends here, whatever its result
        // code.
        if (data == null) {
            return;
        }
        // Every RESULT_OK result is treated as an image pick and copied to the cache first.
        if (resultCode == RESULT_OK) {
            String path = copyToCache(data.getData());
            if (path == null) {
                return;
            }
            if (requestCode == REQUEST_PICK_SHARE) {
                // 预览界面的选择栏 -> SharePhotosActivity
                Intent intent = new Intent(this, PreviewImageActivity.class);
                intent.putExtra(PreviewImageActivity.KEY_URLS, new String[]{path});
                intent.putExtra(PreviewImageActivity.KEY_SHOW_SELECT_TAB, true);
                startActivity(intent);
                // Marks that the user went on to post, so the feed reloads after returning (see
                // mPostLeft).
                mPostPending = true;
            } else if (requestCode == REQUEST_PICK_AVATAR) {
                Intent intent = new Intent(this, CropImageActivity2.class);
                intent.putExtra(CropImageActivity2.KEY_PATH, path);
                startActivityForResult(intent, REQUEST_CROP);
            }
            return;
        }
        switch (resultCode) {
            case Constants.RESULT_CODE_NEW_MESSAGE:
                Album album = mHelper.getAlbumOne(data.getIntExtra("refreshgid", -1));
                if (album != null) {
                    switchGroup(album);
                } else {
                    // 新加入的相册还不在库里：记下它，重新取相册列表后切换过去
                    mSharedPreferences.setGroupId(data.getIntExtra("refreshgid", -1));
                    loadGroups();
                }
                break;
            case Constants.result_code_groupmanager:
                // Only the title changes; the feed is left as it is.
                showTitle(null, data.getStringExtra("titelpname"));
                break;
            case Constants.result_code_groupmanager_quite:
            case Constants.RESULT_CODE_GROUPMANAGER_NOT_EXIST:
                // After leaving an album or learning it no longer exists, the list is reloaded.
                // The stored id then misses, and the first album, or none, is chosen.
                loadGroups();
                break;
            case 3:
                uploadAvatar(new File(data.getStringExtra(CropImageActivity2.KEY_RESULT_PATH)));
                break;
            default:
                break;
        }
    }

    /** 1007 上传裁剪好的头像 */
    private void uploadAvatar(File file) {
        IShareHttp.postFile(Url.UPLOAD_AVATAR_URL, mHeader, file, new IShareCallback2() {
            @Override
            public void onSuccess(String response) {
                // Any result other than "1" is reported as a failure and nothing else changes.
                if (!"1".equals(ParseJsonData.getResult(response))) {
                    ToastUtils.show(R.string.main_avatar_fail);
                    return;
                }
                ToastUtils.show(R.string.main_avatar_success);
                // 头像地址不变，换签名后重新加载
                AppConfig.getInstance().updateAvatarSign();
                // Redraws the rows so avatars are loaded again with the new signature.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /** 2001 用户的相册存入数据库，选定当前相册 */
    private void loadGroups() {
        // Set before the request; onAfter clears it once the request is over.
        mGroupsLoading = true;
        OkHttpUtils.get().url(Url.GROUP_LIST_URL).headers(mHeader).tag(TAG).build().execute(new IShareCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Debug.log("loadGroups onError is called and exception = " + e.toString());
                // On failure, the feed of the album already stored in the preferences is still
                // loaded.
                loadFeed(1);
            }

            @Override
            public void onAfter() {
                mGroupsLoading = false;
            }

            @Override
            public void onResponse(String response) {
                Debug.log("loadGroups is called and response = " + response);
                // A result other than "1" leaves the old table and the old selection untouched.
                if (!"1".equals(ParseJsonData.getResult(response))) {
                    return;
                }
                List<Album> albums = ParseJsonData.ParseToArray(response, "item", Album.class);
                // The table is replaced as a whole, so albums the user has left disappear.
                mHelper.deleteAllAlbum();
                if (albums != null) {
                    mHelper.addAlbums(albums);
                }
                mSharedPreferences.setIsUpdateGroupName(false);
                Album current = mHelper.getAlbumOne(mSharedPreferences.getGroupId());
                // Keeps the stored album if it is still listed, otherwise takes the first one;
                // with an empty list current stays null and switchGroup clears the screen.
                if (current == null && albums != null && albums.size() > 0) {
                    current = albums.get(0);
                }
                switchGroup(current);
            }
        });
    }

    /** 点标题：从用户的相册里选一个 */
    private void chooseGroup() {
        final List<Album> albums = mHelper.getAllAlbums();
        if (albums.isEmpty()) {
            return;
        }
        String[] names = new String[albums.size()];
        for (int i = 0; i < names.length; i++) {
            Album album = albums.get(i);
            // names is filled in the same order as albums, so the tapped index selects the
            // matching album.
            names[i] = TextUtils.isEmpty(album.getAlias()) ? album.getName() : album.getAlias();
        }
        new AlertDialog.Builder(this).setTitle(R.string.main_switch_group)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchGroup(albums.get(which));
                    }
                }).show();
    }

    /** 当前相册存入AppConfig，显示它的分享 */
    private void switchGroup(Album album) {
        // With no album, id -1 and empty texts are stored and the list is emptied; no feed request
        // is made.
        if (album == null) {
            mSharedPreferences.setGroupId(-1L);
            mSharedPreferences.setGroupName("");
            mSharedPreferences.setGroupAlaisName("");
            mSharedPreferences.setGroupCode("");
            showTitle(null, null);
            mShareBeans.clear();
            mAdapter.setDatas(mShareBeans);
            return;
        }
        mSharedPreferences.setGroupId(album.getId());
        mSharedPreferences.setGroupName(album.getName());
        mSharedPreferences.setGroupAlaisName(album.getAlias());
        mSharedPreferences.setGroupUId(album.getUid());
        mSharedPreferences.setGroupCode(album.getCode());
        showTitle(album.getAlias(), album.getName());
        loadFeed(1);
    }

    @Override
    public void onLoadMore() {
        loadFeed(mPage + 1);
    }

    /** 3000 第page页的分享和评论；没有网络时显示库里的 */
    private void loadFeed(final int page) {
        // The album id is captured now so that a response arriving after a switch can be
        // recognised and dropped.
        final long gid = mSharedPreferences.getGroupId();
        if (!HttpUtils.hasNetWorkConection(this)) {
            // Offline, only page 1 reads the shares stored for this album; a later page just ends
            // the load-more state.
            if (page == 1) {
                mShareBeans.clear();
                mShareBeans.addAll(mHelper.getShareBeansByGid(gid));
                mAdapter.setDatas(mShareBeans);
            }
            mListView.loadCompleted();
            return;
        }
        // e.g. gid 7 and page 2 append &gid=7&ps=10&pi=2 to the share list URL.
        String url = ShareUtils.plusString(Url.SHARE_LIST_URL, "&gid=" + gid + "&ps=" + PAGE_SIZE + "&pi=" + page);
        OkHttpUtils.get().url(url).headers(mHeader).tag(TAG).build().execute(new IShareCallback() {
            @Override
            public void onBefore(Request request) {
                // The wait dialog is shown for first pages only, and not once the activity is
                // finishing.
                if (page == 1 && !isFinishing()) {
                    mWaitDialog.show(getString(R.string.main_loading));
                }
            }

            @Override
            public void onAfter() {
                if (mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                mListView.loadCompleted();
            }

            @Override
            public void onError(Call call, Exception e) {
                Debug.log("loadFeed onError is called and exception = " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                // 期间换了相册：丢掉旧相册的结果
                if (gid != mSharedPreferences.getGroupId() || !"1".equals(ParseJsonData.getResult(response))) {
                    return;
                }
                // saveFeed writes to the database for every page, not only for page 1.
                List<ShareBean> beans = saveFeed(response);
                if (page == 1) {
                    mShareBeans.clear();
                }
                // An empty page leaves mPage unchanged, so the next load-more asks for the same
                // page again; e.g. full pages 1 and 2 and an empty page 3 keep mPage at 2.
                if (beans.size() > 0) {
                    mPage = page;
                }
                mShareBeans.addAll(beans);
                mAdapter.setDatas(mShareBeans);
            }
        });
    }

    /** 分享后面跟着它的评论（评论没有gid），都存入数据库 */
    private List<ShareBean> saveFeed(String response) {
        List<ShareBean> beans = new ArrayList<ShareBean>();
        List<ShareItem> items = ParseJsonData.ParseToArray(response, "item", ShareItem.class);
        if (items == null) {
            return beans;
        }
        for (ShareItem item : items) {
            // Items with a gid are shares; items without one are comments tied to a share by tid.
            if (item.gid != null) {
                ShareBean bean = new ShareBean(Long.valueOf(item.id));
                bean.setGid(Long.parseLong(item.gid));
                bean.setUid(item.uid);
                bean.setName(item.uname);
                bean.setPhone(item.phone);
                bean.setAvatar(item.avatar);
                // Full avatar address: base URL, then the avatar path, then the default
                // parameters.
                bean.setAvatarname(Url.BASE_URL + item.avatar + Url.PARAMDEFAULTS);
                bean.setImage(item.image);
                bean.setSummary(item.summary);
                bean.setCreatetime(item.createtime);
                bean.setIsFavorite(item.isFavorite);
                bean.setVoice(item.voice);
                bean.setDuration(item.duration);
                bean.setSize(item.size);
                // 服务器给的是全部评论：先清掉旧的
                mHelper.deleteCommentsByTid(bean.getId());
                mHelper.addShareBean(bean);
                beans.add(bean);
            } else {
                Comment comment = new Comment(Long.valueOf(item.id));
                comment.setTid(Long.parseLong(item.tid));
                comment.setUid(item.uid);
                comment.setUname(item.uname);
                comment.setContent(item.content);
                comment.setCreatetime(item.createtime);
                mHelper.addComment(comment);
            }
        }
        return beans;
    }

    /** ShareItemAdapter删掉一条分享时调用 */
    public void removeCacheDate(int position) {
        // Must get the same position the adapter removed, so both lists keep the same length and
        // order.
        mShareBeans.remove(position);
    }

    /** 评论：输入内容后发出（3002），成功后显示在该分享下 */
    @Override
    public void comment(final int position, final ShareBean bean) {
        final EditText edit = new EditText(this);
        edit.setHint(R.string.main_comment_hint);
        new AlertDialog.Builder(this).setTitle(R.string.main_comment).setView(edit)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input sends nothing.
                        String text = edit.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            sendComment(position, bean, text);
                        }
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    private void sendComment(final int position, final ShareBean bean, String text) {
        // The text is URL-encoded twice, and the same double-encoded string is stored in the local
        // comment.
        final String content = EncodeUtil.encode(EncodeUtil.encode(text));
        IShareHttp.postString(Url.ADD_COMMENT_URL, mHeader, "&tid=" + bean.getId() + "&content=" + content,
                new HttpCallback<String>(this) {
                    @Override
                    public boolean onSuccess(String response) {
                        // id, uname and createtime come from the response; uid is the signed-in
                        // user and tid is the share's id.
                        JSONObject json = JSON.parseObject(response);
                        Comment comment = new Comment(json.getLong("id"));
                        comment.setTid(bean.getId());
                        comment.setUid(String.valueOf(mSharedPreferences.getuId()));
                        comment.setUname(json.getString("uname"));
                        comment.setContent(content);
                        comment.setCreatetime(json.getString("createtime"));
                        mHelper.addComment(comment);
                        mAdapter.addComment(comment, position);
                        return true;
                    }
                });
    }

    /** 语音：下载到缓存目录后用MediaPlayer播放 */
    @Override
    public void voicePlay(String vid, long fileSize, final ImageView playBtn) {
        // The cache name is the md5 of vid, so the same clip always maps to the same file.
        String name = ParseJsonData.md5Encode(vid);
        File file = new File(AppConfig.cachePath, name);
        // A cached file is reused only if its length equals fileSize; e.g. a download cut off at 4
        // of 10 KB is fetched again.
        if (file.exists() && file.length() == fileSize) {
            playVoice(file, playBtn);
            return;
        }
        OkHttpUtils.get().url(Url.BASE_URL + vid + Url.PARAMDEFAULTS).headers(mHeader).tag(TAG).build()
                .execute(new FileCallBack(AppConfig.cachePath, name) {
                    @Override
                    public void onError(Call call, Exception e) {
                        Debug.log("voicePlay onError is called and exception = " + e.toString());
                    }

                    @Override
                    public void onResponse(File response) {
                        playVoice(response, playBtn);
                    }
                });
    }

    private void playVoice(File file, final ImageView playBtn) {
        // Releases any clip still playing, so at most one MediaPlayer exists.
        stopVoice();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playBtn.setSelected(false);
                    stopVoice();
                }
            });
            // prepare runs synchronously on this thread; if any step fails, the player is released
            // and the button is not marked as playing.
            mPlayer.prepare();
            mPlayer.start();
            playBtn.setSelected(true);
        } catch (Exception e) {
            Debug.log("playVoice is called and exception = " + e.toString());
            stopVoice();
        }
    }

    private void stopVoice() {
        if (mPlayer != null) {
            // Nulling the field makes repeated calls harmless, e.g. onCompletion followed by
            // onDestroy.
            mPlayer.release();
            mPlayer = null;
        }
    }
}

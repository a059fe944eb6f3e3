/*
 * Lists the user's favourite images, paged from the server with the local database as a fallback,
 * and lets the user select several and delete them. initWidget prepares the cache folders, the
 * adapter, the list and its listeners, then starts LoadDatasTask for a refresh. The task runs
 * refreashData or loadMoreData in the background. With a network these call getFavoriteItems,
 * whose callback parses one page, merges it into mTotal, stores it through DaoHelper and posts the
 * adapter update through mHandler. Offline, mTotal is filled from the database and onPostExecute
 * shows it.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.R;
import com.peltebex.ishare.adapter.FavoriteAdapter;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.adapter.MultiChoiceBaseAdapter;
import com.zentenix.sharelibrary.adapter.base.OnSelectedStateChangeListener;
import com.zentenix.sharelibrary.bean.ShareItem;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.FavoriteItem;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.views.LoadMoreListView;
import com.zentenix.sharelibrary.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import utils.FileCache;
import utils.Url;

public class FavoriteActivity extends BaseActivity implements LoadMoreListView.ILoadMoreCallback, FavoriteAdapter.IUpdateSelect {

    public final static String TAG = FavoriteActivity.class.getSimpleName();
    private TextView mTitleBack;
    private Button mTitleSelect;
    private Button mDelete;
    /**
     * True while the checkboxes are shown; item taps then toggle checks instead of opening a
     * preview.
     */
    private boolean isSelect;
    public File mCache;
    public File mHeaderCache;
    public Map<String, String> mHeader;
    private FavoriteAdapter mAdapter;
    private LoadMoreListView mListView;
    private DaoHelper mHelper;
    /**
     * The list handed to the adapter: a refresh replaces it, and a load-more adds to it.
     */
    private List<FavoriteItem> mTotal = new ArrayList<FavoriteItem>();
    private LoadingDialog mLoading;
    /**
     * The last page asked for, starting at 1. It goes up before a load-more request and back down
     * when that request fails or returns nothing, so the same page is asked for again.
     */
    private int mCurrentPage = 1;
    /**
     * Created with the activity on the main thread, so posted Runnables touch views from that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by refreashData; decides whether a later load-more asks the server or only rereads the
     * database.
     */
    private boolean isLoadingDataFromNetWork;
    /**
     * Holds only the items parsed from the latest page, which is also what gets written to the
     * database.
     */
    private List<FavoriteItem> mResult = new ArrayList<FavoriteItem>();
    private TextView mEmptyView;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_favorite);
        setNavigationbar(R.id.navigationbar_view);
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mCache = new File(AppConfig.cachePath);
        mHeaderCache = new File(AppConfig.headerPath);
        // If either path exists but is not a directory, it is deleted and recreated as one; mkdir
        // creates only the last level of the path.
        if (!mHeaderCache.exists()) {
            mHeaderCache.mkdir();
        } else if (!mHeaderCache.isDirectory()) {
            mHeaderCache.delete();
            mHeaderCache.mkdir();
        }
        if (!mCache.exists()) {
            mCache.mkdir();
        } else if (!mCache.isDirectory()) {
            mCache.delete();
            mCache.mkdir();
        }
        mLoading = new LoadingDialog(this);
        // The saved-state bundle goes to the adapter, paired with mAdapter.save in
        // onSaveInstanceState.
        mAdapter = new FavoriteAdapter(this, savedInstanceState);
        mAdapter.setIUpdate(this);
        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
        mHelper = DaoHelper.getInstance(this);
        mTitleBack = (TextView) bindView(R.id.title_back);
        mTitleSelect = (Button) bindView(R.id.title_select);
        mDelete = (Button) bindView(R.id.btn_delete);
        mTitleBack.setOnClickListener(this);
        mTitleSelect.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mListView = (LoadMoreListView) bindView(R.id.favorite_listview);
        mListView.setLoadCallback(this);
        mAdapter.setAdapterView(mListView);
        mAdapter.showActionMode(false);
        mAdapter.setOnItemClickListener(new ItemClick(mAdapter));
        mAdapter.setOnSelectedStateChangeListener(new OnSelectedStateChangeListener() {

            @Override
            public void onSelectedStateChanged(int checkedItemCount) {
                // Delete is enabled only while at least one row is checked.
                if (checkedItemCount != 0) {
                    mDelete.setEnabled(true);
                } else {
                    mDelete.setEnabled(false);
                }
            }
        });
        mEmptyView = (TextView) bindView(R.id.empty_view);
        mListView.setEmptyView(mEmptyView);
        new LoadDatasTask().execute(Constants.LOAD_REFREASH);
    }

    /**
     * 刷新数据
     */
    private int refreashData() {
        // -1 means a request was started; its items reach the adapter from the HTTP callback, not
        // from onPostExecute.
        int state = -1;
        if (HttpUtils.hasNetWorkConection(this)) {
            isLoadingDataFromNetWork = true;
            // A refresh always asks for page 1.
            getFavoriteItems(1, Constants.LOAD_REFREASH);
        } else {
            // Offline, mTotal becomes the stored rows for the current user id, and the no-network
            // state lets onPostExecute show them.
            mTotal.clear();
            isLoadingDataFromNetWork = false;
            mTotal.addAll(mHelper.getAllFavoriteByUidDesc(mSharedPreferences.getuId()));
            state = Constants.TIP_ERROR_NO_NETWORK;
        }
        return state;
    }

    /**
     * 加载更多数据
     */
    private int loadMoreData() {
        int state = -1;
        // Paging from the server continues only if the last refresh used the network; otherwise
        // the database is reread and no-more is reported.
        if (isLoadingDataFromNetWork) {
            mCurrentPage++;
            getFavoriteItems(mCurrentPage, Constants.LOAD_MORE);
        } else {
            mTotal.clear();
            mTotal.addAll(mHelper.getAllFavoriteByUidDesc(mSharedPreferences.getuId()));
            state = Constants.TIP_LOAD_NO_MORE;
        }
        return state;
    }

    /**
     * 通过网络取得收藏栏的图片
     */
    private void getFavoriteItems(int pageNo, final int type) {
        // Asks for 10 items per page, e.g. after page 1 a load-more sends ps=10&pi=2.
        String url = ShareUtils.plusString(Url.GET_FAVORITE_URL, "&ps=10&pi=" + pageNo);
        // The TAG lets onDestroy cancel the request if it is still open.
        OkHttpUtils.get().headers(mHeader).url(url).tag(TAG).build().execute(new IShareCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // the page that was not loaded is asked for again next time
                if (Constants.LOAD_MORE == type) {
                    mCurrentPage--;
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mEmptyView.setVisibility(View.GONE);
                        mLoading.show();
                    }
                });
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The empty view comes back only if the adapter still has no rows once the request
                // ends.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mAdapter.getSize() <= 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        mLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                try {
                    // 1: one more page, added to mTotal; 2: the first page, in place of mTotal
                    mResult.clear();
                    // A null or empty parse result takes the else branch below.
                    List<ShareItem> shareItems = ParseJsonData.ParseToArray(response, "item", ShareItem.class);
                    Debug.log("getFavoriteItems is called and response = " + response);
                    if (shareItems != null && shareItems.size() != 0) {
                        ShareItem bean = null;
                        long id = 0;
                        for (int i = 0, size = shareItems.size(); i < size; i++) {
                            bean = shareItems.get(i);
                            // Items without an id are skipped. A non-numeric id makes parseLong
                            // throw, and the catch below then drops this page and leaves mTotal as
                            // it was.
                            if (!TextUtils.isEmpty(bean.id)) {
                                id = Long.parseLong(bean.id);
                                FavoriteItem item = new FavoriteItem(id);
                                item.setUid(mSharedPreferences.getuId());
                                item.setCreatetime(bean.createtime);
                                item.setFavorite(bean.image);
                                item.setAvatar(bean.avatar);
                                item.setName(bean.uname);
                                // The avatar address is BASE_URL, then the avatar value, then
                                // PARAMDEFAULTS.
                                item.setAvatarname(Url.BASE_URL + bean.avatar + Url.PARAMDEFAULTS);
                                mResult.add(item);
                            }
                        }

                        if (Constants.LOAD_MORE == type) {
                            mTotal.addAll(mResult);
                        } else {
                            mTotal.clear();
                            mTotal.addAll(mResult);
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mAdapter.setDatas(mTotal);
                            }
                        });
                        // Only the new page is stored, not all of mTotal.
                        mHelper.addFavorites(mResult);
                    } else {
                        // An empty page undoes the page increment, and the list falls back to what
                        // the database holds.
                        if (Constants.LOAD_MORE == type) {
                            mCurrentPage--;
                        }
                        List<FavoriteItem> datas = mHelper.getAllFavoriteByUidDesc(mSharedPreferences.getuId());
                        mTotal.clear();
                        mTotal.addAll(datas);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mAdapter.setDatas(mTotal);
                            }
                        });
                    }
                } catch (Exception e) {
                    Debug.log("getFavoriteItems is called and exception is " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The select button is usable only when there are rows to select.
        if (mAdapter.getCount() <= 0) {
            mTitleSelect.setEnabled(false);
        } else {
            mTitleSelect.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the requests still tagged TAG when the screen goes away.
        OkHttpUtils.getInstance().cancelTag(TAG);
        // Glide's clearMemory must run on the main thread, hence the check.
        if (AppConfig.isInMainThread()) {
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_back:
            this.finish();
            break;
        case R.id.title_select:
            // Either branch is followed by flipping isSelect and redrawing, so each tap switches
            // selection mode on or off.
            if (isSelect) {
                cancleAll(mAdapter);
            } else {
                mAdapter.setCheckVisible(true);
                mDelete.setVisibility(View.VISIBLE);
                mTitleSelect.setText(getString(R.string.favorite_cancel));

            }
            mAdapter.notifyDataSetChanged();
            isSelect = !isSelect;
            break;
        case R.id.btn_delete:
            removeSelect();
            break;
        default:
            break;
        }
    }

    private class ItemClick implements AdapterView.OnItemClickListener {

        private MultiChoiceBaseAdapter adapter;

        public ItemClick(MultiChoiceBaseAdapter adapter) {
            this.adapter = adapter;
        }

        // 浏览图片
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // In selection mode a tap toggles the row's check.
            if (isSelect) {
                boolean isChecked = adapter.isChecked(position);
                adapter.setItemChecked(position, !isChecked);
            } else {
                // Opens the preview only if FileCache knows a cached file name for the image;
                // otherwise the tap does nothing.
                String favorite = FileCache.getInstance().getFromCache(mTotal.get(position).getFavorite());
                if (favorite != null) {
                    File photoFile = new File(mCache, favorite);
                    Intent intent = new Intent(FavoriteActivity.this, PreviewImageActivity.class);
                    // The preview screen receives the path as a one-element String array under
                    // photo_url.
                    intent.putExtra("photo_url", new String[] { photoFile.getAbsolutePath() });
                    FavoriteActivity.this.startActivity(intent);
                }
            }
        }
    }

    /**
     * 批量删除选中的图片
     */
    private void removeSelect() {
        // The adapter drops the checked rows, then selection mode is left and the controls are
        // reset.
        mAdapter.removeSelected();
        isSelect = false;
        cancleAll(mAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAdapter.save(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with checked rows clears the selection and consumes the key instead of closing the
        // screen; with no checked rows it behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter.getCount() == 0) {
                return super.onKeyDown(keyCode, event);
            }
            if (mAdapter.getCheckedItemCount() > 0) {
                cancleAll(mAdapter);
                isSelect = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重置listview的item状态
     *
     * @param adapter
     */
    private void cancleAll(MultiChoiceBaseAdapter adapter) {
        mDelete.setVisibility(View.GONE);
        mTitleSelect.setText(getString(R.string.favorite_select));
        // With an empty list the select button is disabled and the checks are left as they are;
        // otherwise the checkboxes are hidden and each row is unchecked.
        if (mAdapter.getCount() == 0) {
            mTitleSelect.setEnabled(false);
        } else {
            adapter.setCheckVisible(false);
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.setItemChecked(i, false);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, nothing is loaded and the list's loading footer is simply ended.
        if (HttpUtils.hasNetWorkConection(this)) {
            new LoadDatasTask().execute(Constants.LOAD_MORE);
        } else {
            mListView.loadCompleted();
        }
    }

    @Override
    public void updateSelect(boolean enable) {
        mTitleSelect.setEnabled(enable);
    }

    /**
     * 异步线程加载数据
     *
     */
    class LoadDatasTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs the load off the main thread, so the database reads in refreashData and
            // loadMoreData happen there too.
            Integer returnValue = -1;
            switch (params[0]) {
            case Constants.LOAD_MORE:
                returnValue = loadMoreData();
                break;
            case Constants.LOAD_REFREASH:
                returnValue = refreashData();
                break;
            default:
                break;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The offline and no-more states carry database rows already placed in mTotal; a
            // network load has nothing to show here yet.
            switch (result) {
            case Constants.TIP_ERROR_NO_NETWORK:
            case Constants.TIP_LOAD_NO_MORE:
                // 从本地数据库加载收藏
                mAdapter.setDatas(mTotal);
                break;
            case Constants.TIP_LOAD_MORE:
                mAdapter.setDatas(mTotal);
                mHelper.addFavorites(mResult);
                break;
            }
            // The list's loading state is always ended here, even when a network page is still on
            // its way.
            mListView.loadCompleted();
        }
    }

}

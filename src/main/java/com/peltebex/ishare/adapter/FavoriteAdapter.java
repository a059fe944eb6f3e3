/*
 * Shows the user's favorites as rows of photo, name and relative time with multi-select
 * checkboxes, and removes checked ones through the server. getView shows a photo only when
 * IShareApp's file cache maps the item's favorite value to a file that exists in
 * FavoriteActivity.mCache. Otherwise it calls loadPhoto, which requests the favorite at screen
 * size, takes a file name from the final address, downloads the file, records the mapping and
 * refreshes, so getView runs again and finds the file. Every list change goes through dataChanged,
 * which also tells the IUpdateSelect listener whether any rows remain.
 */
package com.peltebex.ishare.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.IShareApp;
import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.FavoriteActivity;
import com.zentenix.sharelibrary.adapter.MultiChoiceBaseAdapter;
import com.zentenix.sharelibrary.adapter.ViewHolder;
import com.zentenix.sharelibrary.dao.FavoriteItem;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.FileCallBack;
import com.zentenix.sharelibrary.utils.DateHelper;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import utils.IShareHttp;
import utils.Url;

/**
 * 收藏列表：图片、名字、时间，可多选后取消收藏。
 * 图片先请求 3009 得到跳转地址，再下载到 FavoriteActivity.mCache，
 * 文件名以收藏项的 favorite 为键存进 FileCache（点击预览时从那里取）。
 */
public class FavoriteAdapter extends MultiChoiceBaseAdapter {

    /**
     * The constructor casts its context to FavoriteActivity, whose mCache directory and mHeader
     * request headers every image load and removal uses.
     */
    private final FavoriteActivity mActivity;
    private final DaoHelper mDaoHelper;
    private final DateHelper mDateHelper;
    // 与 FavoriteActivity 共用同一个列表，删除后点击的位置仍然对应
    private List<FavoriteItem> mDatas = new ArrayList<FavoriteItem>();
    // 正在下载的图片（favorite 值）
    private final Set<String> mLoading = new HashSet<String>();
    /**
     * Optional; dataChanged skips it while null, so it only hears about changes made after
     * setIUpdate.
     */
    private IUpdateSelect mIUpdate;

    public FavoriteAdapter(Context context, Bundle savedInstanceState) {
        super(savedInstanceState);
        mActivity = (FavoriteActivity) context;
        mDaoHelper = DaoHelper.getInstance(context);
        mDateHelper = DateHelper.getInstance(context);
    }

    public void setIUpdate(IUpdateSelect update) {
        mIUpdate = update;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so removals in unFavorite change that
     * same list.
     */
    public void setDatas(List<FavoriteItem> datas) {
        mDatas = datas;
        dataChanged();
    }

    public int getSize() {
        return mDatas.size();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public FavoriteItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the favorite's database key, the same value unFavorite sends as tid and
        // deletes locally.
        return mDatas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mActivity, convertView, parent, R.layout.favorite_item);
        FavoriteItem item = mDatas.get(position);
        holder.setText(R.id.favorite_name, item.getName());
        holder.setText(R.id.favorite_time, mDateHelper.getRencentTime(item.getCreatetime()));
        CheckBox check = holder.getView(R.id.favorite_check);
        check.setVisibility(isCheckVisible() ? View.VISIBLE : View.GONE);
        check.setChecked(isChecked(position));
        ImageView photo = holder.getView(R.id.favorite_photo);
        // A cached name whose file no longer exists falls through to a fresh download.
        String name = IShareApp.getFileCache().getFromCache(item.getFavorite());
        File file = name == null ? null : new File(mActivity.mCache, name);
        if (file != null && file.isFile()) {
            Glide.with(mActivity).load(file).centerCrop().into(photo);
        } else {
            // A recycled row may still hold another item's image or pending Glide load, so both
            // are cleared before this item's download starts.
            Glide.clear(photo);
            photo.setImageDrawable(null);
            loadPhoto(item.getFavorite());
        }
        return holder.getConvertView();
    }

    /** 取消收藏选中的项：服务器成功后从数据库和列表中删除 */
    public void removeSelected() {
        // Each checked position gets its own request; rows leave the list only when their own
        // response succeeds, not in this loop.
        for (int i = 0; i < mDatas.size(); i++) {
            if (isChecked(i)) {
                unFavorite(mDatas.get(i));
            }
        }
    }

    private void unFavorite(final FavoriteItem item) {
        IShareHttp.postResponse(Url.BASE_URL, mActivity.mHeader, "&op=3006&tid=" + item.getId(),
                new HttpCallback<Response>(mActivity) {
                    @Override
                    public boolean onSuccess(Response response) {
                        response.body().close();
                        mDaoHelper.removeFavorite(item.getId());
                        // Removes by equality, not by index, so earlier removals that shifted
                        // positions cannot remove the wrong row.
                        mDatas.remove(item);
                        dataChanged();
                        return true;
                    }
                });
    }

    private void dataChanged() {
        notifyDataSetChanged();
        if (mIUpdate != null) {
            // For example, once the last favorite is removed getSize() is 0 and the listener
            // receives false.
            mIUpdate.updateSelect(getSize() > 0);
        }
    }

    /** 3009 跳转到图片文件地址，再下载到缓存目录 */
    private void loadPhoto(final String favorite) {
        // Set.add returns false while this favorite is already downloading, so repeated getView
        // calls start one request; every exit path below removes it again.
        if (!mLoading.add(favorite)) {
            return;
        }
        // For example, a 1080 by 1920 screen appends "&width=1080&height=1920" to the favorite
        // value.
        String request = favorite + "&width=" + DensityUtils.getScreenW(mActivity)
                + "&height=" + DensityUtils.getScreenH(mActivity);
        IShareHttp.getResponse(Url.BASE_URL, mActivity.mHeader, request, new HttpCallback<Response>(mActivity) {
            @Override
            public boolean onSuccess(Response response) {
                // OkHttp's response request is the last one after redirects, so this is the
                // redirected address, fetched again below for the file itself.
                String url = response.request().url().toString();
                response.body().close();
                // 文件名：/s/、/m/ 或 /l/ 之后到 ? 为止
                Matcher m = Pattern.compile("(?<=/[sml]/).*?(?=\\?)").matcher(url);
                // Without a match there is no file name, so the load stops and the flag is cleared
                // so a later getView can retry.
                if (!m.find()) {
                    mLoading.remove(favorite);
                    return false;
                }
                // For an address ending "/m/a1.jpg?t=2" the match is "a1.jpg", used as both the
                // file name in mCache and the cached value.
                final String name = m.group(0);
                OkHttpUtils.get().url(url).build().execute(new FileCallBack(mActivity.mCache.getAbsolutePath(), name) {
                    @Override
                    public void onError(Call call, Exception e) {
                        Debug.log("FavoriteAdapter download " + name + " failed: " + e.toString());
                        // Deleting a partial file keeps getView's file check from treating it as a
                        // photo; clearing the flag lets the next getView retry.
                        new File(mActivity.mCache, name).delete();
                        mLoading.remove(favorite);
                    }

                    @Override
                    public void onResponse(File file) {
                        // The name is recorded only after the file is complete, so getView never
                        // points at an unfinished download.
                        IShareApp.getFileCache().addToCache(favorite, name);
                        mLoading.remove(favorite);
                        notifyDataSetChanged();
                    }
                });
                return true;
            }

            @Override
            public void onError(String message, Call call, Exception e) {
                // The flag is cleared before the default error handling so the image can be
                // requested again.
                mLoading.remove(favorite);
                super.onError(message, call, e);
            }
        });
    }

    /**
     * Receives true when the list has at least one item and false when it is empty, after each
     * setDatas and successful removal.
     */
    public interface IUpdateSelect {
        void updateSelect(boolean enable);
    }
}

/*
 * Runs a background refresh that asks the server for new-message counts and stores them locally.
 * onStartCommand maps the intent action "TYPE_WIFI" or "TYPE_MOBILE" to a network flag, records
 * the newest stored bean id in mCurrentMaxId, and starts LoadDatasTask. That task calls getDatas,
 * which sends a GET request carrying that id and the flag. While the request is in flight both
 * polling alarms are stopped; afterwards only the one for the same flag is restarted. A result of
 * "1" leads to doGetNumAndName, which writes each returned item as a RefreshItem and then sends
 * BROADCASTACTION.
 */
package com.peltebex.ishare.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.peltebex.ishare.bean.NewMessageItem;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.bean.ShareItem;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.dao.RefreshItem;
import com.zentenix.sharelibrary.dao.ShareBean;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.ShareUtils;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import utils.PollingUtils;
import utils.Url;

public class RefreshService extends Service {

    private static final String TAG = "RefreshService";

    /**
     * Action of the broadcast sent once new-message items have been written to the DAO; receivers
     * get no item data in this intent and must read it back from the database.
     */
    public static final String BROADCASTACTION = "com.zentenix.ishare.refresh.data";

    public static final int UPDATADATA = 16;

    public static final int GOTOBROADCAST = 32;

    /**
     * Counter that onStartCommand resets to 0 only when the starting intent carries "reset_num"
     * equal to 0.
     */
    private int mNumbs = 0;

    private String mAction;

    private DaoHelper mDaoHelper;

    /**
     * Newest stored bean id, refreshed on every start command and sent to the server as the tid
     * parameter, so only newer data is requested.
     */
    private int mCurrentMaxId;

    /**
     * Request headers built once in onCreate from AppConfig and reused for every refresh request.
     */
    private Map<String, String> mHeader;

    private AppConfig mSharedPreferences;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mDaoHelper = DaoHelper.getInstance(this);

        mSharedPreferences = AppConfig.getInstance();

        mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mAction = intent.getAction();

            // Read before the request is built, so each refresh asks relative to what is stored at
            // the moment of this start.
            mCurrentMaxId = mDaoHelper.getLastBeanId();

            // A missing extra yields -1, which leaves mNumbs unchanged; only an explicit 0 clears
            // it.
            int num = intent.getIntExtra("reset_num",-1);
            if (num == 0) mNumbs = num;

            int action = -1;
            // Only "TYPE_WIFI" and "TYPE_MOBILE" lead to a request. Any other action leaves
            // action at -1 and does nothing.
            switch (mAction) {
                case "TYPE_WIFI" :
                    action = 0;
                    break;
                case "TYPE_MOBILE" :
                    action = 1;
                    break;
            }

            // The flag passed on is inverted relative to the case number: "TYPE_WIFI" gives action
            // 0 and executes with 1, "TYPE_MOBILE" gives action 1 and executes with 0, matching
            // isWifi in getDatas.
            switch (action) {
                case 0 :
                    new LoadDatasTask().execute(1);
                    break;
                case 1 :
                    new LoadDatasTask().execute(0);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void getDatas(final int isWifi) {
        Log.i("IShare", "刷新 mCurrentMaxId = " + mCurrentMaxId);

        // For example mCurrentMaxId 42 and isWifi 1 append "&tid=42&iswifi=1" to the refresh URL.
        String url = ShareUtils.plusString(Url.AUTO_REFRESH_URL, "&tid=" + mCurrentMaxId + "&iswifi=" + isWifi);
        OkHttpUtils
                .get()
                .headers(mHeader)
                .url(url)
                .tag(TAG)
                .build()
                .execute(new IShareCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("IShare",
                                "MainActivity, Line 1172, and getShareItems onError is called and exception is " + e.toString());
                    }

                    @Override
                    public void onBefore(Request request) {
                        Log.i("IShare", "刷新之前 onBefore isWifi = " + isWifi);
                        // Both alarms are cancelled before the request so no further start command
                        // fires while this request is still pending.
                        PollingUtils.stopPollingService(RefreshService.this, RefreshService.class, "TYPE_MOBILE");
                        PollingUtils.stopPollingService(RefreshService.this, RefreshService.class, "TYPE_WIFI");
                    }

                    @Override
                    public void onAfter() {
                        Log.i("IShare", "刷新之后 onAfter isWifi = " + isWifi);
                        // Only the alarm for this request's flag is rescheduled: 0 restarts mobile
                        // polling at REFRESH_FRE_BY_MOBILE, 1 restarts Wi-Fi polling at
                        // REFRESH_FRE_BY_WIFI, and any other value leaves polling stopped.
                        if (isWifi == 0) PollingUtils.startPollingService(RefreshService.this, Constants.REFRESH_FRE_BY_MOBILE, RefreshService.class, "TYPE_MOBILE");
                        else if (0x01 == isWifi) {
                            PollingUtils.startPollingService(RefreshService.this, Constants.REFRESH_FRE_BY_WIFI, RefreshService.class, "TYPE_WIFI");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        String rt = ParseJsonData.getResult(response);
                        Log.i("IShare", "刷新 onResponse is called and response = " + response + " and rt = " + rt);
                        // Items are stored only when the parsed result is "1"; any other result is
                        // logged and dropped.
                        if("1".equals(rt))
                            doGetNumAndName(response, isWifi);
                    }
                });
    }

    /**
     * Parses the "item" array into NewMessageItem objects and stores one RefreshItem per item,
     * copying name, alias, count and gid. A null or empty list returns early, so no broadcast is
     * sent in that case.
     */
    private void doGetNumAndName(String response, int type) {
        List<NewMessageItem> items = ParseJsonData.ParseToArray(response,"item", NewMessageItem.class);
        Debug.log(" doGetNumAndName is called and response is " + response + " and type is " + type);
        if (items == null || items.size() == 0) return;

        int size = items.size();
        Debug.log(" size is " + size);

        for (int i =0 ; i < size; i++) {
            NewMessageItem item = items.get(i);

            boolean exist = mDaoHelper.existGid(item.gid);

            Debug.log(" exist is " + exist);
            // Both branches add the same RefreshItem; when the gid is already stored the old row
            // is deleted first, so the new count replaces the earlier entry instead of being added
            // next to it.
            if (exist) {
                mDaoHelper.deleteByGid(item.gid);

                RefreshItem refreshItem = new RefreshItem();
                refreshItem.setName(item.name);
                refreshItem.setAlias(item.alias);
                refreshItem.setCount(item.count);
                refreshItem.setGid(item.gid);

                mDaoHelper.addNewMessageItem(refreshItem);
             } else {
                RefreshItem refreshItem = new RefreshItem();
                refreshItem.setName(item.name);
                refreshItem.setAlias(item.alias);
                refreshItem.setCount(item.count);
                refreshItem.setGid(item.gid);

                mDaoHelper.addNewMessageItem(refreshItem);
            }
        }

        // Sent once after the whole loop, not per item.
        Intent intent = new Intent();
        intent.setAction(BROADCASTACTION);
        sendBroadcast(intent);
    }

    private void doGetByWif(String response) {
        List<ShareItem> items = ParseJsonData.ParseToArray(response,"item", ShareItem.class);
        Log.i("IShare",  " items = " + items);

        if (items == null || items.size() == 0) return;

        int size = items.size();

        for (int i = 0; i < size; i++) {
            ShareItem item = items.get(i);

            Log.i("IShare", " item's id is " + item.id);

            long beanId = Long.parseLong(item.id);

            if (item.gid != null) {
                long gid = Long.parseLong(item.gid);

                ShareBean bean = new ShareBean(beanId);
                bean.setCreatetime(item.createtime);
                bean.setSummary(item.summary);
                bean.setIsFavorite(item.isFavorite);
                bean.setGid(gid);
                bean.setAvatar(item.avatar);
                bean.setDuration(item.duration);
                bean.setSize(item.size);
                bean.setImage(item.image);
                bean.setUid(item.uid);
                bean.setPhone(item.phone);
                bean.setVoice(item.voice);
                bean.setName(item.uname);

                bean.setAvatarname(Url.BASE_URL + item.avatar + Url.PARAMDEFAULTS);

                mDaoHelper.addShareBean(bean);
            } else {
                long tid = Long.parseLong(item.tid);

                Comment comment = new Comment(beanId);
                comment.setTid(tid);
                comment.setUid(item.uid);
                comment.setUname(item.uname);
                comment.setContent(item.content);
                comment.setCreatetime(item.createtime);

                mDaoHelper.addComment(comment);
            }
        }

        mNumbs = size;

        Intent intent = new Intent();
        intent.setAction(BROADCASTACTION);

        intent.putExtra("jsonstr",mNumbs);
        sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Moves getDatas off the main thread; params[0] is the network flag, 1 for Wi-Fi and 0 for
     * mobile.
     */
    class LoadDatasTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            getDatas(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

}

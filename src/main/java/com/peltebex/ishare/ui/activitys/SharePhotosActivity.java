/*
 * Posts one picked image to the album stored in the preferences. initWidget reads the file path
 * from the select_url extra and shows a preview, and the send button uploads that file with the
 * summary. The button is disabled during the upload. Success shows a toast and closes the screen,
 * while a result other than "1" or a network error re-enables the button for another try.
 */
package com.peltebex.ishare.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback2;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.EncodeUtil;
import com.zentenix.sharelibrary.utils.ToastUtils;
import com.zentenix.sharelibrary.views.TopBar;

import java.io.File;

import okhttp3.Call;

import utils.AsyncLoadImage;
import utils.IShareHttp;
import utils.Url;

/**
 * 发布照片：预览选中的图片，写说明，发送到当前群
 */
public class SharePhotosActivity extends BaseActivity {

    private String mPath;
    private EditText mSummary;
    private Button mSend;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_share_photos);
        setNavigationbar(R.id.navigationbar_view);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        TopBar topBar = bindView(R.id.topbar);
        topBar.setOnTopBarListener(this);
        topBar.setTpTitle(getString(R.string.sharephoto_title));
        // The same path feeds both the preview and the uploaded File.
        mPath = getIntent().getStringExtra("select_url");
        ImageView image = bindView(R.id.share_photo_image);
        // The view's tag holds the same path that the async loader is given.
        image.setTag(mPath);
        new AsyncLoadImage().loadDrawable(image, mPath);
        mSummary = bindView(R.id.share_summary);
        mSend = bindView(R.id.btn_share_send);
        mSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share_send) {
            hideInput();
            sharePhoto();
        }
    }

    /**
     * OP:3004 上传照片，说明两次URL编码
     */
    private void sharePhoto() {
        // Prevents a second upload while this one is running.
        mSend.setEnabled(false);
        String summary = mSummary.getText().toString();
        // The summary is URL-encoded twice before it goes into the query; gid is whatever album
        // the preferences hold at send time.
        String url = Url.SHARE_PHOTO_URL + Url.PARAMDEFAULT + "&gid=" + mSharedPreferences.getGroupId()
                + "&summary=" + EncodeUtil.encode(EncodeUtil.encode(summary));
        IShareHttp.postFile(url, OkHttpUtils.getHeaders(mSharedPreferences), new File(mPath), new IShareCallback2() {

            @Override
            public void onSuccess(String response) {
                Debug.log("sharePhoto response = " + response);
                if ("1".equals(ParseJsonData.getResult(response))) {
                    ToastUtils.show(R.string.sharephoto_success);
                    finish();
                } else {
                    mSend.setEnabled(true);
                    ToastUtils.show(R.string.sharephoto_fail);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Re-enabled after the shared error handling so the user can send again.
                mSend.setEnabled(true);
            }
        });
    }
}

/*
 * Lets the user crop a local image by hand and hands the path of a compressed copy back to the
 * caller. onCreate reads the source path from the KEY_PATH extra and, if it names an existing
 * regular file, Glide loads it as a bitmap into the ClipImageLayout's image view. doClickView
 * handles the cancel and select buttons. Select clips the visible region, saves it, and returns
 * the saved path under KEY_RESULT_PATH.
 */
package com.peltebex.ishare.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.utils.FileUtils;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.utils.ToastUtils;
import com.zentenix.sharelibrary.views.ClipImageLayout;
import com.zentenix.sharelibrary.widget.dialog.LoadingDialog;

import java.io.File;

/**
 * 裁剪图片2 该界面为手动裁剪
 */
public class CropImageActivity2 extends Activity {
    private ClipImageLayout mClipImageLayout;
    public static final String GLIDE_CLEAR_CACHE = "glide_clear_cache";
    public static final String KEY_PATH = "crop_image_path";
    public static final String KEY_RESULT_PATH = "result_croped_image_path";
    private String mPath;
    private AppConfig mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);
        mSharedPreferences = AppConfig.getInstance();
        mPath = getIntent().getStringExtra(KEY_PATH);
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        // The caller must supply KEY_PATH: a missing extra leaves mPath null, and the File
        // constructor throws on null.
        File file = new File(mPath);
        if(file.exists()&&file.isFile()){
            Glide.with(this).load(file).asBitmap().into(mClipImageLayout.getClipImageView());
        }
    }

    public void doClickView(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_cancel:
                this.finish();
                break;
            case R.id.btn_select:
                if (HttpUtils.hasNetWorkConection(this)) {
                    // The flag is set in AppConfig only when a network connection is present and
                    // the crop goes ahead.
                    mSharedPreferences.putBoolean(GLIDE_CLEAR_CACHE, true);
                    LoadingDialog dialog = LoadingDialog.show(this);
                    Bitmap bitmap = mClipImageLayout.clip();
                    // The path of this saved copy is the only thing the caller gets back.
                    String path = FileUtils.compressImageAndSaveCache(this, bitmap, 300);
                    intent = new Intent();
                    intent.putExtra(KEY_RESULT_PATH, path);
                    // The result code is the literal 3, not RESULT_OK, so the caller must check
                    // for 3.
                    setResult(3, intent);
                    dialog.dismiss();
                    this.finish();
                } else {
                    // Without a network nothing is clipped or saved, and the screen stays open.
                    ToastUtils.show(this.getString(R.string.no_network_link));
                }
                break;
        }
    }
}

/*
 * Shows a QR code for the group code kept in shared preferences. When none is stored, it encodes
 * the invalid-code string instead. The bitmap and its ImageView are both sized to two thirds of
 * the screen width. The top bar's back button closes the page.
 */
package com.peltebex.ishare.ui.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.utils.CreateQRcodeScanBitmap;
import com.zentenix.sharelibrary.utils.DensityUtils;
import com.zentenix.sharelibrary.views.TopBar;

/**
 * 二维码页面
 */
public class QrCodeActivity extends BaseActivity {
    private ImageView mQrcodescan;
    private String mCuttentCode;

    //生成二维码图片需要的相关操作数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invitation_qr_code);
        setNavigationbar(R.id.navigationbar_view);
        TopBar mTopBar = bindView(R.id.topbar);
        mTopBar.setOnTopBarListener(this);
        mQrcodescan = bindView(R.id.qr_codescan_image);
        int ScreenWidth;
        Bitmap qrImage;
        ViewGroup.LayoutParams LP;
        mCuttentCode = mSharedPreferences.getGroupCode();

        // TextUtils.isEmpty treats null and empty the same, so either stored value leads to the
        // fallback text being encoded.
        if (TextUtils.isEmpty(mCuttentCode)){
            mCuttentCode = getString(R.string.Invalid_authentication_code);
        }

        ScreenWidth = DensityUtils.getScreenW(QrCodeActivity.this);
        if (TextUtils.isEmpty(mCuttentCode)){
            mCuttentCode = getString(R.string.Invalid_authentication_code);
        }
        // Integer arithmetic multiplies before dividing: a 1080 px wide screen gives 1080*2/3 =
        // 720 px for both the width and the height of the bitmap.
        qrImage = CreateQRcodeScanBitmap.createQRImage(mCuttentCode, ScreenWidth * 2 / 3, ScreenWidth * 2 / 3);
        // The view's layout size is set to the same square size as the generated bitmap.
        LP = mQrcodescan.getLayoutParams();
        LP.width = (ScreenWidth * 2 / 3);
        LP.height = (ScreenWidth * 2 / 3);
        mQrcodescan.setLayoutParams(LP);
        mQrcodescan.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mQrcodescan.setImageBitmap(qrImage);
    }

    /**
     * 控制左上角返回键
     */
    @Override
    public void onLeftClick(View v) {
        // Runs the base handling first and then finishes, so the left button closes this page.
        super.onLeftClick(v);
        finish();
    }
}

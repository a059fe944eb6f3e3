/*
 * Shows one fixed web page in a WebView below a TopBar whose left button is handled by
 * BaseActivity.
 */
package com.peltebex.ishare.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.views.TopBar;

public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        TopBar topBar = (TopBar) bindView(R.id.topbar);
        topBar.setOnTopBarListener(this);
        WebView WV_download = (WebView) findViewById(R.id.WV_download);
        WebSettings webSettings = WV_download.getSettings();
        WV_download.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript, the built-in zoom controls and the wide viewport are all turned on before
        // the page loads, so they apply to it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        WV_download.loadUrl("https://www.vendor.example");
    }

    @Override
    public void onLeftClick(View v) {
        // Adds nothing of its own; the left button keeps BaseActivity's behaviour.
        super.onLeftClick(v);
    }
}

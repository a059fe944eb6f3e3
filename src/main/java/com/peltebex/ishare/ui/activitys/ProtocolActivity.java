/*
 * Shows the user agreement. onCreate sets the layout and binds the top bar and web view. It then
 * loads a fixed agreement page into the web view and makes this activity the top bar's listener.
 */
package com.peltebex.ishare.ui.activitys;

import android.os.Bundle;
import android.webkit.WebView;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.views.TopBar;

/**
 * 用户协议页面
 */

public class ProtocolActivity extends BaseActivity {

    private TopBar mTopBar;
    private WebView wbProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
        // initView has to run first, because initDara uses both fields bound there, and they are
        // null until then.
        initDara();
    }

    /**
     * 加载数据
     */
    private void initDara() {
        wbProtocol.loadUrl("http://protocol.example/agreement.html");
        mTopBar.setOnTopBarListener(this);
    }

    /**
     * 绑定控件
     */
    private void initView() {
        mTopBar = bindView(R.id.topbar);
        wbProtocol = bindView(R.id.wb_protocol);
    }
}

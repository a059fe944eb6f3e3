/*
 * Base for the app's activities: onCreate fixes the call order, so subclasses override hooks
 * rather than onCreate. It reads the shared config, locks the orientation, then calls setRootView
 * and then initWidget. A subclass must therefore set its content view in setRootView before
 * initWidget looks up views. It also supplies view lookup, a one-button message dialog, keyboard
 * hiding and fragment replacement, plus default handlers: the top bar's left button finishes the
 * activity and plain clicks do nothing.
 */
package com.zentenix.sharelibrary;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.UserInfo;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

/**
 * Activity基类
 */
public class BaseActivity extends Activity implements View.OnClickListener, TopBar.OnTopBarListener {
    /**
     * Set to this in onCreate, and null before that.
     */
    protected Activity aty;
    protected AppConfig mSharedPreferences;
    protected UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = AppConfig.getInstance();
        aty = this;
        // Orientation is requested before any layout is set.
        setFormula();
        setRootView();
        initWidget(savedInstanceState);
    }

    /** 设置布局 */
    protected void setRootView() {
    }

    /** 初始化控件 */
    protected void initWidget(Bundle savedInstanceState) {
    }

    /** 屏幕方向：默认竖屏 */
    protected void setFormula() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T bindView(int id) {
        return (T) findViewById(id);
    }

    /** 沉浸式状态栏：API 19以上状态栏透明，占位view高度设为状态栏高度 */
    protected void setNavigationbar(int id) {
        // Below KitKat nothing changes, so the placeholder keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View bar = findViewById(id);
            // Expects a view with this id already in the layout; its height becomes the system
            // status bar height, or 0 when the platform defines no such dimension.
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            lp.height = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
            bar.setLayoutParams(lp);
        }
    }

    /** 提示对话框 */
    public void dialog(int msgId) {
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** 隐藏软键盘 */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it hides the keyboard whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 替换fragment
     *
     * @param flag 1打开 2淡入淡出 3关闭，其他无动画
     * @param back 是否加入回退栈
     */
    public void changeFragment(int containerId, BaseFragment fragment, int flag, boolean back) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (flag) {
            case 1:
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            case 2:
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                break;
            case 3:
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                break;
            default:
                break;
        }
        // replace removes any fragment already in the container before adding the new one.
        ft.replace(containerId, fragment);
        if (back) {
            // With a null name the entry can only be popped in order, for example by Back.
            ft.addToBackStack(null);
        }
        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // has saved its state.
        ft.commit();
    }

    @Override
    public void onLeftClick(View v) {
        // The default top-bar back action closes the whole activity.
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}

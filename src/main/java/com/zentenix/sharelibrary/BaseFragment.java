/*
 * Base for fragments: onCreateView calls inflaterView, then initData, then initWidget. It stores
 * the inflated root before the other two run, so bindView works inside them. Clicks are passed to
 * the host activity when it implements BaseFragmentListener, and the top bar's left button
 * finishes the host.
 */
package com.zentenix.sharelibrary;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, TopBar.OnTopBarListener {
    /**
     * Null until onCreateView; bindView depends on it.
     */
    protected View mParentView;

    /** fragment的点击事件交给activity处理 */
    public interface BaseFragmentListener {
        void fragmentClick(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflaterView(inflater, container, savedInstanceState);
        initData();
        initWidget(mParentView);
        return mParentView;
    }

    /** 生成布局 */
    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    /** 初始化数据 */
    protected void initData() {
    }

    /** 初始化控件 */
    protected void initWidget(View parentView) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bindView(int id) {
        return (T) mParentView.findViewById(id);
    }

    public void dialog(int msgId) {
        dialog(getString(msgId));
    }

    public void dialog(int titleId, int msgId) {
        // The title becomes the first line of a single message, because the dialog shows only a
        // message.
        dialog(getString(titleId) + "\n" + getString(msgId));
    }

    /** 提示对话框 */
    public void dialog(String msg) {
        // The fragment must be attached, because the builder is given getActivity().
        BaseDialog.Builder builder = new BaseDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Hosts that do not implement the listener silently drop the click.
        if (activity instanceof BaseFragmentListener) {
            ((BaseFragmentListener) activity).fragmentClick(v);
        }
    }

    @Override
    public void onLeftClick(View v) {
        // Closes the host activity, not just this fragment.
        getActivity().finish();
    }
}

/*
 * Base list adapter that records checked rows by item id in a set and can save that set to and
 * restore it from a Bundle. setAdapterView makes it both the adapter and the click listener of a
 * list. A click toggles the row when check boxes are visible and the policy is SELECT; otherwise
 * it goes to the outer listener. Each real change to the selection redraws the list and reports
 * the new count.
 */
package com.zentenix.sharelibrary.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zentenix.sharelibrary.adapter.base.ItemClickInActionModePolicy;
import com.zentenix.sharelibrary.adapter.base.OnSelectedStateChangeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 可多选的适配器：按 getItemId() 记录选中项，可存入/恢复自 Bundle。
 * 选择模式（显示勾选框）下点击：SELECT 时由本适配器切换选中，OPEN 时交给外部的点击监听。
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String KEY_SELECTION = "multi_choice_selection";

    /**
     * Keyed by id, not position, so getItemId must return distinct ids; two rows with the same id
     * share one check state.
     */
    private final Set<Long> mSelection = new HashSet<Long>();
    private ItemClickInActionModePolicy mClickPolicy = ItemClickInActionModePolicy.SELECT;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnSelectedStateChangeListener mOnSelectedStateChangeListener;
    private boolean mCheckVisible;

    /**
     * A null bundle or a missing saved array leaves the selection empty.
     */
    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            long[] ids = savedInstanceState.getLongArray(KEY_SELECTION);
            if (ids != null) {
                for (long id : ids) {
                    mSelection.add(id);
                }
            }
        }
    }

    public void save(Bundle outState) {
        // Copies the set into an array in the set's iteration order, which carries no meaning.
        long[] ids = new long[mSelection.size()];
        int i = 0;
        for (Long id : mSelection) {
            ids[i++] = id;
        }
        outState.putLongArray(KEY_SELECTION, ids);
    }

    public void setAdapterView(AbsListView adapterView) {
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(this);
    }

    /** true：选择模式下点击由适配器切换选中；false：点击总是交给外部监听 */
    public void showActionMode(boolean show) {
        mClickPolicy = show ? ItemClickInActionModePolicy.SELECT : ItemClickInActionModePolicy.OPEN;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnSelectedStateChangeListener(OnSelectedStateChangeListener listener) {
        mOnSelectedStateChangeListener = listener;
    }

    /** 是否显示勾选框（进入选择模式） */
    public void setCheckVisible(boolean visible) {
        // Only redraws; the selection is kept while the check boxes are hidden.
        mCheckVisible = visible;
        notifyDataSetChanged();
    }

    protected boolean isCheckVisible() {
        return mCheckVisible;
    }

    public boolean isChecked(int position) {
        return mSelection.contains(getItemId(position));
    }

    public void setItemChecked(int position, boolean checked) {
        long id = getItemId(position);
        // Set add and remove return false when nothing changes, for example when checking an
        // already checked row, so no redraw or listener call follows.
        boolean changed = checked ? mSelection.add(id) : mSelection.remove(id);
        if (changed) {
            notifyDataSetChanged();
            if (mOnSelectedStateChangeListener != null) {
                mOnSelectedStateChangeListener.onSelectedStateChanged(mSelection.size());
            }
        }
    }

    public int getCheckedItemCount() {
        return mSelection.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With check boxes hidden, clicks always go to the outer listener whatever the policy;
        // with no listener set they are ignored.
        if (mCheckVisible && mClickPolicy == ItemClickInActionModePolicy.SELECT) {
            setItemChecked(position, !isChecked(position));
        } else if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}

/*
 * A ListView that watches its own scrolling and, once scrolling stops with the final row in view,
 * shows a footer indicator and asks a registered callback to load more. onScroll records the
 * visible end and the total count, and onScrollStateChanged compares them when scrolling goes
 * idle. The isLoading flag blocks repeat requests until loadCompleted clears it.
 */
package com.zentenix.sharelibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zentenix.sharelibrary.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private View mFootView;

    private int mLastItem;

    private int mTotalItemCount;

    private boolean isLoading;

    private ILoadMoreCallback iCallback;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        setOnScrollListener(this);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mFootView = inflater.inflate(R.layout.loadmore_foot, null);
        // Only the inner indicator is hidden; the footer row itself stays attached, so it counts
        // in totalItemCount.
        mFootView.findViewById(R.id.loadmore_foot).setVisibility(View.GONE);

        addFooterView(mFootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: first visible 10, visible 5, total 15 gives 15 == 15, so an idle stop triggers
        // a load.
        if (mLastItem == mTotalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                mFootView.findViewById(R.id.loadmore_foot).setVisibility(View.VISIBLE);
                if (iCallback != null) {
                    iCallback.onLoadMore();
                }
            }
        }
    }

    /**
     * Must be called after each load, or no later load is ever requested.
     */
    public void loadCompleted() {
        isLoading = false;
        mFootView.findViewById(R.id.loadmore_foot).setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        mLastItem = firstVisibleItem + visibleItemCount;
    }

    public void setLoadCallback(ILoadMoreCallback callback) {
        this.iCallback = callback;
    }

    public interface ILoadMoreCallback {
        void onLoadMore();
    }

}

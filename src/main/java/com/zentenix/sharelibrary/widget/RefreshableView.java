/*
 * Inserts a header above the list and hides it with a negative top margin. Touches on the list
 * move that margin, switch between the pull and release states, and on release start a refresh
 * whose onRefresh runs on a new thread. While mStatus is REFRESHING, touches are ignored.
 * finishRefreshing stores the time under the id and returns mStatus to REFRESH_FINISHED, and the
 * header shows that time on its next update.
 */
package com.zentenix.sharelibrary.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentenix.sharelibrary.R;
import com.zentenix.sharelibrary.utils.DateHelper;

import java.util.Date;

/**
 * 下拉刷新：包住一个列表（ListView/GridView，唯一的子控件），列表在顶部时下拉出现头部，
 * 松手后在后台线程调用 onRefresh()，刷新完由调用者 finishRefreshing()
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;
    private static final String UPDATED_AT = "lib_refresh_updated_at_";

    private final SharedPreferences mPreferences;
    private final View mHeader;
    private final ProgressBar mProgress;
    private final TextView mDescription;
    private final TextView mUpdatedAt;
    private final MarginLayoutParams mHeaderParams;
    private final int mHideHeaderHeight;
    private final int mTouchSlop;
    private AbsListView mListView;
    private PullToRefreshListener mListener;
    /**
     * The default -1 still keys a stored time, so screens that never call setOnRefreshListener
     * share one entry.
     */
    private int mId = -1;
    private int mStatus = STATUS_REFRESH_FINISHED;
    private float mYDown;
    private boolean mAbleToPull;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Inflating with this as parent but not attached gives LinearLayout margin params, which
        // the cast below relies on.
        mHeader = LayoutInflater.from(context).inflate(R.layout.lib_refresh_header, this, false);
        mProgress = (ProgressBar) mHeader.findViewById(R.id.lib_refresh_progress);
        mDescription = (TextView) mHeader.findViewById(R.id.lib_refresh_description);
        mUpdatedAt = (TextView) mHeader.findViewById(R.id.lib_refresh_updated_at);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 头部高度固定，用负的上边距藏起来
        mHideHeaderHeight = -getResources().getDimensionPixelSize(R.dimen.lib_refresh_header_height);
        mHeaderParams = (MarginLayoutParams) mHeader.getLayoutParams();
        mHeaderParams.topMargin = mHideHeaderHeight;
        // Added in the constructor, before the XML children, so the header is child 0 and the
        // wrapped list becomes child 1.
        addView(mHeader, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes the first declared child is an AbsListView; any other type fails this cast.
        mListView = (AbsListView) getChildAt(1);
        mListView.setOnTouchListener(this);
    }

    /**
     * @param id 区分不同界面的“上次更新时间”
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    /** 开始一次刷新（松手或不用下拉直接调用） */
    public void firstRefresh() {
        mStatus = STATUS_REFRESHING;
        setHeaderTopMargin(0);
        updateHeader();
        // The listener is read now, so the thread calls the one that was set when the refresh
        // began.
        final PullToRefreshListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }).start();
    }

    /** 刷新结束，收起头部 */
    public void finishRefreshing() {
        // Saving before hiding means the next updateHeader shows this refresh's time.
        mPreferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
        hideHeader();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        checkAbleToPull(event);
        // During a refresh, or while the list is scrolled down, returning false lets the list
        // handle the touch normally.
        if (!mAbleToPull || mStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (event.getRawY() - mYDown);
                // Upward drags and moves inside the slop give a distance below mTouchSlop and pass
                // to the list as ordinary scrolling.
                if (distance < mTouchSlop) {
                    return false;
                }
                if (mStatus == STATUS_REFRESH_FINISHED) {
                    // 开始下拉：取消列表的按下状态，避免松手时触发点击或长按
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // The header follows half the finger distance. With a 60 px header, a 100 px drag
                // gives margin -10 (pull to refresh) and 140 px gives 10 (release to refresh), so
                // the drag must exceed twice the header height.
                setHeaderTopMargin(distance / 2 + mHideHeaderHeight);
                mStatus = mHeaderParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                updateHeader();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStatus == STATUS_RELEASE_TO_REFRESH) {
                    firstRefresh();
                    return true;
                } else if (mStatus == STATUS_PULL_TO_REFRESH) {
                    hideHeader();
                    return true;
                }
                // A touch with no pull in progress returns false, so the list still sees taps and
                // clicks.
                break;
            default:
                break;
        }
        return false;
    }

    /** 列表滚到顶部（或没有内容）才能下拉 */
    private void checkAbleToPull(MotionEvent event) {
        View first = mListView.getChildAt(0);
        // An empty list counts as at top; otherwise the first row must be item 0 with its top not
        // above the list's top padding.
        boolean atTop = first == null
                || (mListView.getFirstVisiblePosition() == 0 && first.getTop() >= mListView.getPaddingTop());
        // When the list first reaches the top mid-gesture, the drag origin moves here, so the pull
        // is measured from that point rather than from the original press.
        if (atTop && !mAbleToPull) {
            mYDown = event.getRawY();
        }
        mAbleToPull = atTop;
    }

    private void hideHeader() {
        mStatus = STATUS_REFRESH_FINISHED;
        setHeaderTopMargin(mHideHeaderHeight);
    }

    private void setHeaderTopMargin(int topMargin) {
        mHeaderParams.topMargin = topMargin;
        mHeader.setLayoutParams(mHeaderParams);
    }

    private void updateHeader() {
        if (mStatus == STATUS_PULL_TO_REFRESH) {
            mDescription.setText(R.string.lib_pull_to_refresh);
        } else if (mStatus == STATUS_RELEASE_TO_REFRESH) {
            mDescription.setText(R.string.lib_release_to_refresh);
        } else {
            mDescription.setText(R.string.lib_refreshing);
        }
        mProgress.setVisibility(mStatus == STATUS_REFRESHING ? VISIBLE : GONE);
        // -1 marks that no refresh has finished yet for this id.
        long time = mPreferences.getLong(UPDATED_AT + mId, -1);
        if (time < 0) {
            mUpdatedAt.setText(R.string.lib_not_updated_yet);
        } else {
            String date = DateHelper.getInstance(getContext()).getDataString_3(new Date(time));
            mUpdatedAt.setText(getContext().getString(R.string.lib_updated_at, date));
        }
    }

    public interface PullToRefreshListener {
        /** 在后台线程调用 */
        void onRefresh();
    }
}

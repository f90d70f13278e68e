/*
 * A ListView with a stretchable header row above the items and a footer row below them. Touch
 * moves are tracked by raw Y in onTouchEvent. A downward drag at the top grows the header, and an
 * upward drag at the end grows the footer's bottom margin, each by the finger distance divided by
 * 1.8. On release, a stretch of at least 60 dp starts a refresh or a load through the listener.
 * The flags set here block further pulls until stopRefresh or stopLoadMore is called.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.tommybear.R;

/**
 * A list with pull to refresh (XListRefreshView as header row 0) and load more (XListLoadMoreView
 * as footer, pulled up at the end or tapped).
 */
public class XListView extends ListView {
    /** A pull of this many dp or more refreshes (or loads more) on release. */
    private static final int PULL_DP = 60;
    /** The finger moves this much further than the header grows. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Added as a header in the constructor, so list position 0 is always this row.
     */
    private final XListRefreshView mHeaderView;
    private final XListLoadMoreView mFooterView;
    /**
     * May stay null; refreshes and loads still change state, but no callback runs.
     */
    private XListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    /**
     * True from a release past the threshold until stopRefresh; while true, no new pull grows the
     * header.
     */
    private boolean mPullRefreshing;
    /**
     * True from startLoadMore until stopLoadMore; while true, taps and pulls on the footer start
     * nothing.
     */
    private boolean mPullLoading;
    private boolean mFooterAdded;
    /**
     * -1 means no gesture is being tracked; any action other than down or move resets it.
     */
    private float mLastY = -1;

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new XListRefreshView(context, false);
        addHeaderView(mHeaderView);
        mFooterView = new XListLoadMoreView(context, false);
        // A tap on the footer goes through startLoadMore, so it obeys the same enable and
        // in-progress checks as a pull.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, and last
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses the header at once; while the flag is false, the pull branch and the
            // release both skip the header.
            mHeaderView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mFooterView.showFooter();
            mFooterView.setState(0);
        } else {
            mFooterView.hideFooter();
            // Hiding the footer and clearing the flag stops both the tap and the pull-up from
            // loading.
            mFooterView.setState(3);
        }
    }

    public void setXListViewListener(XListViewListener listener) {
        mListener = listener;
    }

    /** The "last updated" text under the header's hint. */
    public void setRefreshTime(String time) {
        ((TextView) mHeaderView.findViewById(R.id.xlistview_header_time)).setText(time);
    }

    /**
     * Does nothing unless a refresh is running, so extra calls are harmless; otherwise it closes
     * the header fully.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(0);
            mHeaderView.setVisiableHeight(0);
        }
    }

    /**
     * Does nothing unless a load is running; the footer stays visible for the next load.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(0);
        }
    }

    private void startLoadMore() {
        // These checks keep at most one load outstanding at a time.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(2);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose down event this view never saw, so the first move measures from
        // its own position instead of from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        // Worked out again on every event; for example, at density 2 the threshold is 60 * 2 + 0.5
        // = 120 px.
        int pull = ToastUtils.dp2px(getContext(), PULL_DP);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only while the top row is in view, and keeps following upward
                // moves while it is open, so it can be pushed shut. At a 120 px threshold the
                // finger must travel 216 px, since 216 / 1.8 = 120.
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing
                        && (deltaY > 0 || headerHeight() > 0)) {
                    int height = Math.max(0, headerHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderView.setVisiableHeight(height);
                    mHeaderView.setState(height >= pull ? 1 : 0);
                    if (height > 0) {
                        // Consuming the move keeps the list from scrolling while the header is
                        // stretched.
                        return true;
                    }
                } else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad && !mPullLoading
                        && deltaY < 0) {
                    // Moving up makes the delta negative, so the margin grows: a delta of -90 adds
                    // 50 px.
                    int margin = mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO);
                    mFooterView.setBottomMargin(margin);
                    mFooterView.setState(margin >= pull ? 1 : 0);
                }
                break;
            // Up, cancel and every other action, including the extra-pointer actions whose codes
            // don't match down or move, end the gesture here.
            default:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && headerHeight() >= pull) {
                    mPullRefreshing = true;
                    mHeaderView.setState(2);
                    // The header is held open at exactly the threshold height while the refresh
                    // runs.
                    mHeaderView.setVisiableHeight(pull);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mPullRefreshing) {
                    // A pull short of the threshold springs shut; during a refresh the header is
                    // left at its height.
                    mHeaderView.setVisiableHeight(0);
                }
                if (mEnablePullLoad && mFooterView.getBottomMargin() >= pull) {
                    startLoadMore();
                }
                // The footer margin is reset on every release, whether or not a load started.
                mFooterView.setBottomMargin(0);
                break;
        }
        // Except for the consumed moves above, events still reach ListView, so scrolling and item
        // clicks keep working.
        return super.onTouchEvent(ev);
    }

    /** The header's height as last set (its laid-out height lags behind). */
    private int headerHeight() {
        View header = mHeaderView.getChildAt(0);
        // Negative layout sizes such as WRAP_CONTENT (-2) and MATCH_PARENT (-1) count as 0.
        return Math.max(0, header.getLayoutParams().height);
    }
}

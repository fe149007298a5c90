/*
 * Adds pull-to-refresh and load-more to the two-column list, using a header whose visible height
 * and a footer whose bottom margin follow the finger. onTouchEvent turns vertical drags into
 * header growth at the top or footer growth at the end, and on release decides whether to call
 * onRefresh or onLoadMore; a click on the footer also leads to startLoadMore. mPullRefreshing and
 * mPullLoading mark a request in progress and stay set until the caller calls stopRefresh or
 * stopLoadMore, which blocks repeat requests in the meantime. Load-more works only after
 * setPullLoadEnable(true).
 */
package com.norrono.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.library.R;

/**
 * 两列列表，带下拉刷新头部（xlistview_header）和加载更多底部（xlistview_footer）。
 * 下拉超过头部高度后松开：onRefresh；点击底部，或在末尾上拉超过 PULL_LOAD_MORE_DELTA 后松开：onLoadMore。
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void onAutoRefresh();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    private static final float OFFSET_RATIO = 1.8f; // 拖动距离与头部/底部变化的比例
    private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离（px）松开加载更多

    private IXListViewListener mListener;
    /**
     * -1 means there is no previous touch position; it is reset on release so the next gesture
     * starts from a fresh baseline.
     */
    private float mLastY = -1;

    private View mHeaderContainer;
    private View mHeaderProgress;
    private TextView mHeaderHint;
    private int mHeaderViewHeight;
    /**
     * Starts at -1, which matches no state, so the first setHeaderState(STATE_NORMAL) in init
     * always sets the hint text.
     */
    private int mHeaderState = -1;
    private boolean mPullRefreshing;

    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public MultiColumnPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 头部：外层 LinearLayout 中的容器高度随下拉变化
        LinearLayout header = new LinearLayout(context);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
        // The container begins 0 px tall, which hides the header until a pull grows it.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        // The full header height is read from the content's layout params; a pull must exceed it
        // for a refresh to start.
        mHeaderViewHeight = headerContent.getLayoutParams().height;
        mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        setHeaderState(STATE_NORMAL);
        addHeaderView(header);

        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer content is hidden until setPullLoadEnable(true), and mEnablePullLoad is false
        // by default as well.
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    /**
     * 开关加载更多，关闭时隐藏底部内容
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears any pending load flag so the footer accepts a new request.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterContent.setOnClickListener(null);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // Clearing the flag first lets resetHeaderHeight collapse the header to 0 and show the
            // normal hint.
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // A move that arrives without a DOWN seen here gets a baseline, so its delta is 0
            // rather than measured from -1.
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header branch takes priority at the top, and it keeps following upward moves
            // while the header is still open, so pushing back up shrinks it. Example: a 90 px
            // downward move grows the header by 90 / 1.8 = 50 px.
            if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                updateHeaderHeight(deltaY / OFFSET_RATIO);
            } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                    && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // Upward movement is negated, so a 90 px upward drag at the end adds 50 px of
                // bottom margin.
                updateFooterHeight(-deltaY / OFFSET_RATIO);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                // A refresh starts only when the header is released taller than its full height,
                // and never while one is already running.
                if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            }
            // getCount includes the header and the footer, so this holds when the footer row is
            // visible.
            if (getLastVisiblePosition() == getCount() - 1) {
                if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                setFooterBottomMargin(0);
            }
            break;
        }
        // The event always reaches ListView as well, so normal scrolling continues during pulls.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Both the footer click and the release path come here; a second request while loading is
        // ignored until stopLoadMore.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The float is truncated on each event, so a move under 1.8 px adds nothing: 1 px gives
        // 0.55, which casts to 0.
        setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) delta);
        if (!mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned at its first position while the header grows.
        setSelection(0);
    }

    /**
     * 刷新中停在头部高度，否则收起
     */
    private void resetHeaderHeight() {
        setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
        if (!mPullRefreshing) {
            setHeaderState(STATE_NORMAL);
        }
    }

    private void setHeaderState(int state) {
        if (state == mHeaderState) {
            return;
        }
        mHeaderState = state;
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        if (state == STATE_NORMAL) {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        } else if (state == STATE_READY) {
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
        } else {
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Clamped at 0, so pushing the footer back down never gives a negative margin.
        lp.bottomMargin = Math.max(0, margin);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        if (!mPullLoading) {
            // The state is chosen from the unclamped sum; while loading it stays as startLoadMore
            // set it.
            setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void setFooterState(int state) {
        // Unlike setHeaderState there is no same-state check, so the views and text are set again
        // on every call, including each footer move.
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }
}

/*
 * Lets scroll listeners receive this list as a PLA_AbsListView instead of a plain AbsListView.
 * setOnScrollListener wraps the given listener in a platform AbsListView.OnScrollListener that
 * forwards each state change and scroll callback, so callers handle a single listener type.
 */
package com.norrono.library.util.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表基类：在 ListView 上提供以本类为参数的滚动监听。
 */
public abstract class PLA_AbsListView extends ListView {

    public interface OnScrollListener {
        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PLA_AbsListView(Context context) {
        super(context);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final PLA_AbsListView.OnScrollListener l) {
        if (l == null) {
            super.setOnScrollListener(null);
            return;
        }
        // The platform's view argument is ignored and PLA_AbsListView.this is passed on instead.
        // ListView holds one scroll listener, so each call replaces any earlier wrapper.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                l.onScrollStateChanged(PLA_AbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                l.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}

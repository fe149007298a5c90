/*
 * Shows a caller's adapter in two columns by wrapping it in a row adapter before passing it to the
 * list. Each row asks the wrapped adapter for two consecutive positions and lays them side by side
 * at equal width, so row arithmetic lives only in RowAdapter. Change notifications from the
 * wrapped adapter are forwarded, so the list lays itself out again when the data changes.
 */
package com.norrono.library.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.norrono.library.util.internal.PLA_AbsListView;

/**
 * 两列列表：每行放适配器的两个条目，条目位置仍是调用方的 0..n-1。
 */
public class MultiColumnListView extends PLA_AbsListView {
    private static final int COLUMNS = 2;
    private RowAdapter mRowAdapter;

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter first, so a replaced adapter no longer
        // triggers refreshes of this list.
        if (mRowAdapter != null) {
            mRowAdapter.release();
        }
        mRowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(mRowAdapter);
    }

    /**
     * 把调用方的适配器按行包装，数据变化时随之刷新
     */
    private static class RowAdapter extends BaseAdapter {
        private static final Object FILLER = new Object();
        private final ListAdapter mAdapter;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        RowAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            // Rounds up: 5 items give (5 + 1) / 2 = 3 rows, the last with one item and a filler; 0
            // items give 0 rows.
            return (mAdapter.getCount() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int row) {
            // Returns only the left item of the row, e.g. row 2 maps to position 4.
            return mAdapter.getItem(row * COLUMNS);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = (LinearLayout) convertView;
            View[] old = new View[COLUMNS];
            if (rowView == null) {
                rowView = new LinearLayout(parent.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                for (int i = 0; i < COLUMNS && i < rowView.getChildCount(); i++) {
                    View child = rowView.getChildAt(i);
                    // Fillers are dropped so the wrapped adapter is never handed a blank
                    // placeholder as its convertView; real children go back to the same column.
                    old[i] = child.getTag() == FILLER ? null : child;
                }
                rowView.removeAllViews();
            }
            int count = mAdapter.getCount();
            for (int i = 0; i < COLUMNS; i++) {
                int position = row * COLUMNS + i;
                View child;
                if (position < count) {
                    child = mAdapter.getView(position, old[i], rowView);
                } else {
                    // 最后一行不满时占位
                    child = new View(parent.getContext());
                    child.setTag(FILLER);
                }
                // Width 0 with weight 1 splits the row into equal halves, whatever each child
                // would measure.
                rowView.addView(child, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            return rowView;
        }
    }
}

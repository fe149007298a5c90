/*
 * Feeds search-history keywords into a list view, one TextView row per RecordInfo. The caller
 * hands over the list with setLists, and rows are recycled by keeping each row's TextView as the
 * view's tag.
 */
package com.norrono.girl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrono.girl.bean.RecordInfo;
import com.elvetec.girl.R;

import java.util.ArrayList;

/**
 * Rows of the search history, one keyword each.
 */
public class SelectRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecordInfo> mLists;

	public SelectRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show only after
	 * another notifyDataSetChanged.
	 */
	public void setLists(ArrayList<RecordInfo> lists) {
		this.mLists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setLists the list is null, and the view shows no rows.
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView record;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.select_record_adapter, parent, false);
			record = (TextView) view.findViewById(R.id.tv_select_record);
			view.setTag(record);
		} else {
			record = (TextView) view.getTag();
		}
		record.setText(mLists.get(position).getRecord());
		return view;
	}
}

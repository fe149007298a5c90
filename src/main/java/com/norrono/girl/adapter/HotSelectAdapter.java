/*
 * Shows a list of strings as hot-search rows, with a rank badge on the first three. setmList swaps
 * the list and rebinds the rows. getView inflates a row or reuses one through its ViewHolder tag,
 * then hotLevel sets the text and the badge for that position.
 */
package com.norrono.girl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.library.util.Util;
import com.elvetec.girl.R;

import java.util.List;

public class HotSelectAdapter extends BaseAdapter {
	private Context context;
	private List<String> mList;

	public void setmList(List<String> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	public HotSelectAdapter(Context context, List<String> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public final int getCount() {
		// A null list counts as zero rows, so setmList(null) empties the list view instead of
		// failing.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Item and id are not given out; callers work from the position only.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			// The row is inflated with a null parent, so layout params come from the view itself.
			view = LayoutInflater.from(context).inflate(R.layout.hot_select_adapter, null);
			// 标签图片
			vh.levelImage = (ImageView) view.findViewById(R.id.iv_image);
			vh.keywordText = (TextView) view.findViewById(R.id.tv_hot_select);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		hotLevel(position, vh);
		return view;
	}

	private class ViewHolder {
		// 热搜图片
		private ImageView levelImage;
		// 内容
		private TextView keywordText;
	}

	private void hotLevel(int position, ViewHolder vh) {
		// Util.getString turns the entry into the shown text; for example, position 1 shows the
		// second string with the second badge.
		vh.keywordText.setText(Util.getString(mList.get(position)));
		// Only rows 0, 1 and 2 get a rank badge, and the other rows clear one a recycled view had.
		switch (position) {
		case 0:
			vh.levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.first));
			break;
		case 1:
			vh.levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.second));
			break;
		case 2:
			vh.levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.third));
			break;
		default:
			vh.levelImage.setImageDrawable(null);
			break;
		}
	}
}

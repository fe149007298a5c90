/*
 * Shows labels in a grid, each with a Glide-loaded image and a title. Images load and taps are
 * wired only when page info is set; without it, each bound row shows its title and a no-data
 * toast. A tap opens SelectDetailActivity with the label's keywords, logs a browse event and
 * dismisses MainActivity's popup, so the context must be a MainActivity.
 */
package com.norrono.girl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.SelectDetailActivity;
import com.norrono.girl.dao.PageInfo;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.util.StatisticsUtil;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;

import java.util.List;
import java.util.Map;

/**
 * 标签适配器
 */
public class LableAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mListMap;
	private ViewHolder holder;
	// 缓存链接信息
	private PageInfo mPageInfo;

	public void setmListMap(List<Map<String, Object>> mListMap) {
		this.mListMap = mListMap;
		notifyDataSetChanged();
	}

	public void setmPageInfo(PageInfo mPageInfo) {
		this.mPageInfo = mPageInfo;
	}

	public LableAdapter(Context context, List<Map<String, Object>> mListMap) {
		this.context = context;
		this.mListMap = mListMap;
	}

	@Override
	public final int getCount() {
		return mListMap != null ? mListMap.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.lable_adapter, null);
			holder = new ViewHolder();
			init(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Map<String, Object> mMap = mListMap.get(position);
		// Any exception while binding is swallowed, and the view is returned as far as it got.
		try {
			if (mPageInfo != null) {
				// 图片路径
				String imageUrl = mPageInfo.getMedia() + Util.getString(mMap.get("image"));
				// Skips the Glide load once the activity is finishing.
				if (context != null && !((Activity) context).isFinishing()) {
					Glide.with(context).load(imageUrl).centerCrop().placeholder(com.elvetec.girl.R.drawable.umeng_socialize_share_pic).crossFade().into(holder.image);
				}
				// 标签主题
				holder.imageTitle.setText(Util.getString(mMap.get("title")));
				holder.image.setOnClickListener(new LableClick(mMap));
			} else {
				if (mMap != null) {
					holder.imageTitle.setText(Util.getString(mMap.get("title")));
				}
				// The toast is raised on every getView call made without page info.
				MyToast.showTextToast(context, context.getString(R.string.none_data));
			}
		} catch (Exception e) {

		}
		return view;
	}

	// 初始化View
	private void init(View view) {
		holder.image = (ImageView) view.findViewById(R.id.iv_icon);
		holder.imageTitle = (TextView) view.findViewById(R.id.tv_catagory);
	}

	private class ViewHolder {
		// 图片
		private ImageView image;
		// 图片标题
		private TextView imageTitle;
	}

	class LableClick implements View.OnClickListener {
		private Map<String, Object> mMap;

		public LableClick(Map<String, Object> mMap) {
			this.mMap = mMap;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(context, SelectDetailActivity.class);
			Bundle bundle = new Bundle();
			// The search key passed as "title" comes from the keywords entry, not from the title
			// shown on the row.
			String title = Util.getString(mMap.get("keywords"));
			bundle.putString("title", title);
			// The same browse event goes both to the trace log and to the analytics event call.
			StatisticsUtil.trace(context.getString(R.string.browseData), context.getString(R.string.labelBrowse), title);
			StatisticsUtil.onEvent(context, "browse_data", context.getString(R.string.labelBrowse), title);
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
			// window消失
			PopupWindow mWindow = ((MainActivity) context).getPopupWindow();
			// Dismisses the popup only when it exists, is showing and the activity is still alive.
			if (!((Activity) context).isFinishing() && mWindow != null && mWindow.isShowing()) {
				mWindow.dismiss();
			}
		}
	}
}

/*
 * Adds a delete-selection mode to the image grid for saved albums. setIsEditDel switches the mode,
 * empties the selection and rebinds every row. In edit mode, getView shows a checkbox on each row,
 * and both the checkbox and the image send taps to setCheckBoxStatus. That method adds or removes
 * the row's map in mDelList and shows the activity's delete control only while mDelList holds at
 * least one row. The context must be a CollectActivity, because getView and setCheckBoxStatus cast
 * it.
 */
package com.norrono.girl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norrono.girl.activites.CollectActivity;
import com.norrono.girl.dao.PageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏适配器
 */
public class CollectAdapter extends ImageGridAdapter {
	// 是否处于编辑删除状态
	private boolean isEditDel = false;
	// 选择删除的列表
	private List<Map<String, Object>> mDelList;

	public CollectAdapter(Context mContext, List<Map<String, Object>> mImageList) {
		super(mContext, mImageList);
		mDelList = new ArrayList<Map<String, Object>>();
	}

	public boolean isEditDel() {
		return isEditDel;
	}

	/**
	 * Clearing here means each switch in or out of edit mode starts with nothing selected, and
	 * notifyDataSetChanged rebinds rows so checkboxes appear or hide.
	 */
	public void setIsEditDel(boolean isEditDel) {
		this.isEditDel = isEditDel;
		mDelList.clear();
		notifyDataSetChanged();
	}

	public List<Map<String, Object>> getmDelList() {
		return mDelList;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void setmPageInfo(PageInfo mPageInfo) {
		super.setmPageInfo(mPageInfo);
	}

	@Override
	public void setmImageList(List<Map<String, Object>> mImageList) {
		super.setmImageList(mImageList);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView must run first because it sets the shared holder field to this row's
		// holder, which the lines below use.
		convertView = super.getView(position, convertView, parent);
		// 当前项
		final Map<String, Object> mMap = mImageList.get(position);
		// The like count layout is hidden on every saved row, whether or not edit mode is on.
		holder.mXinLayout.setVisibility(View.GONE);
		// The selection is kept in mDelList, and each bind shows the box as mDelList has the row.
		if (isEditDel) {
			holder.mDelCheck.setVisibility(View.VISIBLE);
			holder.mDelCheck.setChecked(mDelList.contains(mMap));
			holder.mDelCheck.setOnClickListener(new DelClick(mMap));
			// Replaces the detail-opening listener that super.getView set, so in edit mode tapping
			// the image toggles selection; outside edit mode that listener stays.
			holder.imageView.setOnClickListener(new ImgClick(holder.mDelCheck, mMap));
		} else {
			holder.mDelCheck.setVisibility(View.GONE);
			((CollectActivity) mContext).getDeletePic().setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 设置CheckBox状态
	 * 
	 * @param checked
	 * @param mMap
	 */
	private void setCheckBoxStatus(boolean checked, final Map<String, Object> mMap) {
		if (checked && mDelList != null) {
			mDelList.add(mMap);
		} else if (mDelList != null) {
			// contains and remove compare maps with Map.equals, so two rows with identical entries
			// share one selection state.
			mDelList.remove(mMap);
		}
		if (mDelList != null && mDelList.size() > 0) {
			((CollectActivity) mContext).getDeletePic().setVisibility(View.VISIBLE);
		} else {
			((CollectActivity) mContext).getDeletePic().setVisibility(View.GONE);
		}
	}

	private class DelClick implements View.OnClickListener {
		private Map<String, Object> mMap;

		public DelClick(Map<String, Object> mMap) {
			this.mMap = mMap;
		}

		@Override
		public void onClick(View v) {
			// The CheckBox has already toggled itself when onClick runs, so isChecked gives the
			// new state.
			boolean checked = ((CheckBox) v).isChecked();
			setCheckBoxStatus(checked, mMap);
		}
	}

	private class ImgClick implements View.OnClickListener {
		private CheckBox mCheckBox;
		private Map<String, Object> mMap;

		public ImgClick(CheckBox mCheckBox, Map<String, Object> mMap) {
			this.mCheckBox = mCheckBox;
			this.mMap = mMap;
		}

		@Override
		public void onClick(View v) {
			boolean checked = false;
			// The image tap flips the box's current state: the list is updated first, then the box
			// is set to match.
			if (!mCheckBox.isChecked()) {
				checked = true;
			}
			setCheckBoxStatus(checked, mMap);
			mCheckBox.setChecked(checked);
		}
	}
}

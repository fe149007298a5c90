/*
 * Shows the pictures stored by CollectDao in a multi-column list and lets the user delete some of
 * them. onCreate only binds views and listeners. The data is loaded in initData, which onResume
 * calls, so the list and adapter are rebuilt every time the screen comes back. The edit button
 * switches the adapter's edit mode. The delete button opens a confirmation dialog whose confirm
 * action deletes each entry in the adapter's delete list, reloads the list and hides the delete
 * button. A placeholder text appears when no pictures remain.
 */
package com.norrono.girl.activites;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.girl.adapter.CollectAdapter;
import com.norrono.girl.database.CollectDao;
import com.norrono.girl.widget.CollectDialog;
import com.norrono.library.util.Util;
import com.norrono.library.view.MultiColumnListView;
import com.elvetec.girl.R;

import java.util.List;
import java.util.Map;

public class CollectActivity extends BaseActivity {
	private TextView back;
	private ImageView edit;

	private CollectAdapter mAdapter;

	private CollectDao collectDao;
	private CollectDialog myDialog;
	private TextView deletePic;
	private boolean isShowDelete;
	private List<Map<String, Object>> collectList;
	private TextView noneCollect;
	private MultiColumnListView multiColumnListView;

	/**
	 * Exposes the delete button view. Within this class it is only ever hidden, by delPic after a
	 * deletion.
	 */
	public TextView getDeletePic() {
		return deletePic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		back = (TextView) this.findViewById(R.id.back);
		edit = (ImageView) this.findViewById(R.id.edit);
		deletePic = (TextView) this.findViewById(R.id.delete_pic);
		multiColumnListView = (MultiColumnListView) findViewById(R.id.collectView);
		noneCollect = (TextView) findViewById(R.id.noneCollect);
	}

	@Override
	protected void initData() {
		// A new DAO and a new adapter replace the old ones on every call, so any edit mode or
		// pending selection in the previous adapter is dropped on each resume.
		isShowDelete = false;
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				getString(R.string.typeInfo));
		back.setTypeface(typeface);
		// 数据库部分
		collectDao = new CollectDao(this);
		collectList = collectDao.getAllpics();
		String mAlbumIds = collectDao.getmAlbIds();
		// A null list and an empty list both show the placeholder; any rows hide it.
		if ((null != collectList && collectList.size() > 0)) {
			noneCollect.setVisibility(View.GONE);
		} else {
			noneCollect.setVisibility(View.VISIBLE);
		}
		mAdapter = new CollectAdapter(this, collectList);
		multiColumnListView.setAdapter(mAdapter);
		// The adapter is put into collection mode and given the album id string from the DAO after
		// it is attached to the list view.
		mAdapter.setIsCollecte(true);
		mAdapter.setmAlbumIds(mAlbumIds);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume always follows onCreate, so initData runs after initView has found the views;
		// running it here reloads the pictures from the database on each return to the foreground.
		initData();
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new MyOnclick());
		edit.setOnClickListener(new MyOnclick());
		deletePic.setOnClickListener(new MyOnclick());
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.edit:
				if (mAdapter != null) {
					// Flips edit mode. mAdapter is null only before the first onResume has run
					// initData.
					mAdapter.setIsEditDel(!mAdapter.isEditDel());
				}
				break;
			case R.id.delete_pic:
				showDeleteConfirm();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call builds a new dialog and replaces myDialog. Both dismiss paths check that the
	 * activity isn't finishing and that the dialog is showing before dismissing it.
	 */
	private void showDeleteConfirm() {
		myDialog = new CollectDialog(this, R.style.lookMode,
				new CollectDialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_cancel:
							// 取消
							if (!CollectActivity.this.isFinishing()
									&& myDialog != null && myDialog.isShowing()) {
								myDialog.dismiss();
							}
							break;
						case R.id.tv_confirm:
							// 确认删除
							delPic();
							break;
						default:
							break;
						}
					}

				});
		myDialog.show();
	}

	/**
	 * 删除图片
	 */
	private void delPic() {
		// size stays 0 when there is no adapter or delete list, so the loop is skipped. Rows are
		// deleted by the string form of their "image" value.
		int size = 0;
		if (mAdapter != null && null != mAdapter.getmDelList()) {
			size = mAdapter.getmDelList().size();
		}
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = mAdapter.getmDelList().get(i);
			collectDao.deletePic(Util.getString(map.get("image")));
		}
		// Clearing the selection keeps a later confirm from deleting the same rows again.
		if (mAdapter != null && null != mAdapter.getmDelList()) {
			mAdapter.getmDelList().clear();
		}
		collectList = collectDao.getAllpics();
		// Only shows the placeholder. Deleting can only shrink the list, so it never needs hiding
		// here.
		if (collectList.size() == 0) {
			noneCollect.setVisibility(View.VISIBLE);
		}
		mAdapter.setmImageList(collectList);
		deletePic.setVisibility(View.GONE);
		if (!CollectActivity.this.isFinishing() && myDialog != null
				&& myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}
}

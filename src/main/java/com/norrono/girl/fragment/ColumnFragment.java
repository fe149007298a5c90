/*
 * Shows the image grid for one channel in a pull-to-refresh multi-column list, paging data from
 * the "album.home" request. On first display it shows the channel's cached JSON from
 * MainContentDao if present; otherwise it shows a loading dialog and asks the server. Every reply
 * goes to mChannelHandler, which re-enables paging and passes successful JSON to displayAlbum.
 * displayAlbum appends items to fragmentDataList, a list shared with the adapter, and caches page
 * 1 network replies. Reaching the end of the list calls onLoadMore, with canLoadMore letting only
 * one request run at a time.
 */
package com.norrono.girl.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrono.girl.adapter.ImageGridAdapter;
import com.norrono.girl.dao.PageInfo;
import com.norrono.girl.database.MainContentDao;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.HttpRequest;
import com.norrono.library.fragment.BaseFragment;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.norrono.library.util.internal.PLA_AbsListView;
import com.norrono.library.view.MultiColumnPullToRefreshListView;
import com.elvetec.girl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//图片列表
public class ColumnFragment extends BaseFragment implements MultiColumnPullToRefreshListView.IXListViewListener, View.OnClickListener {
	
	/**
	 * Channel id from the "MID" argument, null when no arguments were given; it is passed to the
	 * adapter, the cache and every request.
	 */
	public String mId;
	private MultiColumnPullToRefreshListView mRefreshListView;
	private ImageGridAdapter mAdapter;
	/**
	 * Page for pull refresh and load more: onRefresh resets it to 1 and onLoadMore pre-increments
	 * it, so the first load more after a refresh asks for page 2.
	 */
	private int mCurrentPage = 1;
	private View noResult;
	/**
	 * Page used only by load(); it is set to 0 when there is no cache and to arg1 of a 1000
	 * message.
	 */
	private int currentPaged = 1;
	private List<Map<String, Object>> fragmentDataList;
	private MainContentDao mainContentDao;
	private String dbData;
	private Dialog pd;
	/**
	 * Set false by the scroll listener just before onLoadMore and back to true by mChannelHandler
	 * on any reply, so scrolling cannot fire a second request while one is pending.
	 */
	private boolean canLoadMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mId = bundle.getString("MID");
		}
		mainContentDao = new MainContentDao(getActivity());
	}

	public MultiColumnPullToRefreshListView getmRefreshListView() {
		return mRefreshListView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View rootView = mInflater.inflate(R.layout.column_fragment, null);
		mRefreshListView = (MultiColumnPullToRefreshListView) rootView.findViewById(R.id.id_listView);
		noResult = rootView.findViewById(R.id.layout_noResult);
		// Must run after the two findViewById calls, because initData uses mRefreshListView and
		// noResult.
		initData();		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume passes the adapter and mZanHandler to BaseTools.setImageZan; a successful
		// reply is written to the cache by mZanHandler.
		BaseTools.setImageZan(getActivity(), mId, mAdapter, mZanHandler);
	}

	protected void initView() {
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		noResult.setOnClickListener(this);
		// The same list object is handed to the adapter, so the later addAll and clear calls in
		// displayAlbum change what the adapter shows.
		fragmentDataList = new ArrayList<Map<String,Object>>();
		mAdapter = new ImageGridAdapter(getActivity(), fragmentDataList);
		mAdapter.setmChannelId(mId);
		mRefreshListView.setAdapter(mAdapter);
		mAdapter.setIsCollecte(false);
		mRefreshListView.setXListViewListener(this);
		mRefreshListView.setPullLoadEnable(true);
		dbData = mainContentDao.getMainContent(mId);
		if (dbData == null) {
			dbData = mainContentDao.getMainContent(mId);
		}
		// Cached JSON is shown with fromNetwork false, so it only appends and is not saved again;
		// an empty cache starts a request with the dialog.
		if (!TextUtils.isEmpty(dbData)) {
			displayAlbum(dbData, false);
		} else {
			currentPaged = 0;
			load();
		}
		canLoadMore = true;
		mRefreshListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

			}
			
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last item is visible, for example first 14, visible 6, total 20
				// gives 20 == 20; it also holds when every item fits on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (canLoadMore) {
						canLoadMore = !canLoadMore;
						onLoadMore();
					}
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}
	
	/**
	 * Dismisses the dialog only while the activity exists and is not finishing, so late replies do
	 * not touch a closed window.
	 */
	private void stopLoad() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
	
	/**
	 * fromNetwork is true for network replies. On page 1 such a reply clears the list and
	 * overwrites the cache. Cached data only appends. A parse error is printed and the list is
	 * left as it was.
	 */
	private void displayAlbum(String strData, boolean fromNetwork) {
		try {
			JSONObject obj = new JSONObject(strData);
			JSONObject data = obj.getJSONObject("data");
			String pageInfo = Util.getString(data.get("page_info"));
			PageInfo mPageInfo = JsonConvertor.getObject(pageInfo, PageInfo.class);
			// Only page 1 network replies clear the list and overwrite the cache, so the cache
			// always holds the first page.
			if (mPageInfo.getPage() == 1 && fragmentDataList != null) {
				if (fromNetwork) {
					fragmentDataList.clear();
					mainContentDao.saveMainContent(mId, strData);
				}
			}
			List<Map<String, Object>> itemList = JsonConvertor.getList(data.toString(), "list");
			// Stops both the refresh and load-more indicators before the items are examined, so
			// they stop even when the page is empty.
			stopRefresh();
			// An empty page after earlier pages leaves the list as it is; noResult appears only
			// when nothing has been loaded at all.
			if (itemList != null && itemList.size() > 0) {
				mRefreshListView.setVisibility(View.VISIBLE);
				noResult.setVisibility(View.GONE);
				fragmentDataList.addAll(itemList);
				mAdapter.setmPageInfo(mPageInfo);
				mAdapter.setmChannelHandler(mChannelHandler);
				mAdapter.setmImageList(fragmentDataList);
			} else if (fragmentDataList.isEmpty()) {
				noResult.setVisibility(View.VISIBLE);
				mRefreshListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopRefresh() {
		mRefreshListView.stopRefresh();
		mRefreshListView.stopLoadMore();
	}
	
	@Override
	public void onAutoRefresh() {

	}
	@Override
	public void onRefresh() {
		// Resetting to page 1 does not clear the list here; the clear happens when the page 1
		// reply reaches displayAlbum.
		mCurrentPage = 1;
		AdvertisUtil.loadNativePos(getActivity());
		if (BaseTools.isHasNetWork(getActivity())) {
			HttpRequest.requestHomeData("album.home", mCurrentPage, "", mId, mChannelHandler);
		} else {
			stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (BaseTools.isHasNetWork(getActivity())) {
			// Pre-increment: after page 1, this requests page 2; when offline the counter is left
			// unchanged.
			HttpRequest.requestHomeData("album.home", ++mCurrentPage, "", mId, mChannelHandler);
		} else {
			stopRefresh();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Handler mChannelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Re-enabled on every message, including failures, so scrolling to the end can retry
			// load more.
			canLoadMore = true;
			if (msg != null) {
				if (msg.what == HttpValue.SUCCESS) {
					stopLoad();
					if (msg.obj != null) {
						String strData = msg.obj.toString();
						if (strData != null) {
							displayAlbum(strData, true);
						}
					}
				} else if (msg.what == 1000) {
					stopLoad();
					currentPaged = msg.arg1;
					load();
				} else if (msg.what == -10) {
					stopLoad();
					load();
				} else {
					// Any other code shows noResult but leaves the list visible as it was.
					stopLoad();
					noResult.setVisibility(View.VISIBLE);
				}
			}else {
				stopLoad();
			}
		};
	};
	
	/**
	 * On success this only overwrites the channel's cached JSON; the adapter is not refreshed from
	 * this reply.
	 */
	private Handler mZanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == HttpValue.SUCCESS) {
					if (msg.obj != null) {
						String strData = msg.obj.toString();
						mainContentDao.saveMainContent(mId, strData);
					}
				}
			}
		};
	};
	
	/**
	 * Creates and shows a new dialog on every call and stores it in pd; when offline it is
	 * dismissed at once.
	 */
	private void load() {
		pd = Util.createLoadingDialog(getActivity(), getString(R.string.loadings));
		pd.show();
		if (BaseTools.isHasNetWork(getActivity())) {
			HttpRequest.requestHomeData("album.home", currentPaged, "", mId, mChannelHandler);
		} else {
			stopLoad();
		}
	}
	@Override
	public void onClick(View v) {
		if (BaseTools.isHasNetWork(getActivity())){
			// The retry view asks for page 1 directly, without the dialog and without resetting
			// mCurrentPage.
			HttpRequest.requestHomeData("album.home", 1, "", mId, mChannelHandler);
		}
	}
}

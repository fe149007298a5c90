/*
 * Main screen of the app: it loads a channel list from a local database cache or from the network,
 * builds a row of tab labels and a ViewPager with one fragment per channel, and fills a popup
 * label list with paged topic data. displayListData chooses between cache and network; channel
 * JSON reaches showChannelData, which stores it, parses it into tablesList and rebuilds tabs and
 * pages, then requests topic page 0 into topicHandler, which fills fragmentDataList and the popup
 * adapter. Tabs and pager are kept in step by the tab click listeners and pageListener, both of
 * which lead to selectTab. The flags isGetNetwork and channelIsSave decide whether incoming
 * channel JSON is compared with the cached copy and whether it is written to the database.
 * Pressing back opens an exit dialog; confirming it clears the image disk cache once it grows past
 * 100 MB.
 */
package com.norrono.girl.activites;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cnzz.sdk.dplus.Dplus;
import com.google.gson.Gson;
import com.norrono.girl.adapter.ColumnAdapter;
import com.norrono.girl.adapter.LableAdapter;
import com.norrono.girl.dao.PageInfo;
import com.norrono.girl.database.ChannelDao;
import com.norrono.girl.database.FavourDao;
import com.norrono.girl.fragment.ColumnFragment;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.Constant;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.util.StatisticsUtil;
import com.norrono.girl.widget.ColumnHorizontalScrollView;
import com.norrono.girl.widget.TopWidget;
import com.norrono.library.ExitApplication;
import com.norrono.library.crash.CrashHandler;
import com.norrono.library.util.FileUtils;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.UpdateVersion;
import com.norrono.library.util.Util;
import com.norrono.library.view.MultiColumnPullToRefreshListView;
import com.elvetec.girl.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener so that the popup's list calls onRefresh and onLoadMore
 * on this activity.
 */
public class MainActivity extends BaseActivity implements MultiColumnPullToRefreshListView.IXListViewListener {
	/**
	 * Adapter for the popup label list; it is created with no data and receives fragmentDataList
	 * and page info from topicHandler.
	 */
	private LableAdapter adapter;

	private ImageView pullDown;


	/**
	 * Layout inflated for the popup window; mRefreshListView, gridViewTop and pullUp are found
	 * inside it, not in the activity layout.
	 */
	private View contentView;

	private LinearLayout showLable;

	private RelativeLayout column;

	private View viewLine;

	/**
	 * Index of the pager page now shown; initFragment resets it to 0 and pageListener updates it,
	 * and the ll_top1 click uses it to find the fragment whose list scrolls to the top.
	 */
	private int mCurrentPosition = 0;

	/**
	 * Made visible by setTopTitle when no usable channel data exists; clicking it requests the
	 * channels again.
	 */
	private View layoutNoResult;

	private MultiColumnPullToRefreshListView mRefreshListView;

	private TextView gridViewTop;

	private TextView select;

	private TextView collect;

	private LinearLayout collectCircle;

	// 移动到顶端
	private TextView toTop;

	private LinearLayout topCircle;

	private ImageView pullUp;

	private TopWidget topWidget;

	// 存放标签列表
	private List<Map<String, Object>> localPageList;

	/**
	 * Channel rows, one map per tab and per fragment in the same order; network rows carry "name"
	 * and "id", the fallback rows from setTopTitle only "name".
	 */
	private List<Map<String, Object>> tablesList = new ArrayList<Map<String, Object>>();

	// ViewPager
	private ViewPager mViewPager;

	// 存储长选择标签的位置
	private int columnSelectIndex = 0;

	// 标签view
	private LinearLayout mRadioGroupContent;

	// 左侧显示标签hadow
	private ImageView shadeLeft;

	// 右侧显示标签shadow
	private ImageView shadeRight;

	// 整体lable布局
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	// 屏幕宽度
	private int mScreenWidth = 0;

	// 标签宽度
	private int mItemWidth = 0;

	private NotificationManager mNotificationManager;

	/**
	 * One ColumnFragment per tablesList entry, so a tab index, a pager position and a list index
	 * all refer to the same channel.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private long exitTime = 0;

	// 当前页面
	private int mCurrentPage = 1;

	// 分类数据装入集合
	private List<Map<String, Object>> fragmentDataList;

	private PopupWindow popupWindow;

	/**
	 * Returns the popup created in initData; it is null until initData has run.
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Order matters: the window feature is requested before setContentView, initView must find the
	 * views before initData configures them, and initEvent attaches listeners to those same views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		FileUtils fileUtils = new FileUtils();
		fileUtils.init(this);
		CrashHandler.getInstance().init(this);
		MobclickAgent.updateOnlineConfig(this);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		BaseTools.checkUpdateInfo(this, handler);

		mScreenWidth = BaseTools.getWindowsWidth(this);
		// Narrow screens fit five tabs per width; wider ones get 2/11 of the width, for example
		// 1080 px gives 1080/11 = 98, then 98 * 2 = 196 px per tab, because the integer division
		// happens first.
		if (mScreenWidth <= 540) {
			mItemWidth = (mScreenWidth / 5);

		} else {
			mItemWidth = (mScreenWidth / 11) * 2;
		}

		showOngoingNotification();

		initView();
		initData();
		initEvent();
	}

	/**
	 * Posts a notification that reopens MainActivity when tapped; assigning FLAG_ONGOING_EVENT
	 * replaces the builder's flags, so the notification cannot be swiped away. It uses a fixed id,
	 * so each call replaces the earlier notification instead of adding another.
	 */
	public void showOngoingNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		builder.setSmallIcon(R.drawable.logo)
				.setTicker(getResources().getString(R.string.beautiful_pic))
				.setContentTitle(getResources().getString(R.string.beautiful_pic)).setContentIntent(pendingIntent);

		Notification notification = builder.build();
		notification.icon = R.drawable.logo;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = getResources().getString(R.string.beautiful_pic);
		notification.when = System.currentTimeMillis();

		mNotificationManager.notify(60, notification);
	}

	@Override
	protected void initView() {
		layoutNoResult = findViewById(R.id.layout_noResult);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroupContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		showLable = (LinearLayout) findViewById(R.id.ll_pull_down);
		column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		shadeLeft = (ImageView) findViewById(R.id.shade_left);
		shadeRight = (ImageView) findViewById(R.id.shade_right);
		topWidget = (TopWidget) findViewById(R.id.top_widget);
		select = (TextView) findViewById(R.id.tv_select);
		collect = (TextView) findViewById(R.id.tv_shoucang);
		collectCircle = (LinearLayout) findViewById(R.id.ll_shoucang1);
		toTop = (TextView) findViewById(R.id.tv_shang);
		topCircle = (LinearLayout) findViewById(R.id.ll_top1);

		viewLine = findViewById(R.id.line);
		// Inflated with no parent because it becomes the popup's content and is never attached to
		// the activity layout.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.lable_activity, null);
		mRefreshListView = (MultiColumnPullToRefreshListView) contentView
				.findViewById(R.id.id_listView);
		// This tv_shang lives in the popup layout; the click handler's tv_shang case scrolls the
		// popup list, not a fragment list.
		gridViewTop = (TextView) contentView.findViewById(R.id.tv_shang);
		
		
		pullDown = (ImageView) findViewById(R.id.iv_pull_down);
		pullUp= (ImageView) contentView.findViewById(R.id.iv_pull_up);
	}

	/**
	 * Stores the new launch intent so that the onResume which follows reads its extras instead of
	 * those of the first launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void initData() {
		String mBrand = Build.BRAND;
		if (!TextUtils.isEmpty(mBrand)) {
			// On one device brand, the popup's rl_one block is pushed down by the font_50
			// dimension through a top margin.
			if (mBrand.equalsIgnoreCase("Meizu")) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				int topHeight = getResources().getDimensionPixelOffset(R.dimen.font_50);
				params.setMargins(0, topHeight, 0, 0);
				contentView.findViewById(R.id.rl_one).setLayoutParams(params);
			}
		}
		
		fragmentDataList = new ArrayList<Map<String, Object>>();
		Typeface conFont = Typeface.createFromAsset(getAssets(),
				getString(R.string.typeInfo));
		select.setTypeface(conFont);
		topWidget.getSetting().setTypeface(conFont);
		collect.setTypeface(conFont);
		toTop.setTypeface(conFont);
		gridViewTop.setTypeface(conFont);
		
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values, so the popup spans the full
		// width and is as tall as its content.
		popupWindow = new PopupWindow(contentView,-1,-2);		
		adapter = new LableAdapter(this, null);
		mRefreshListView.setPullLoadEnable(true);
		mRefreshListView.setXListViewListener(this);
		mRefreshListView.setAdapter(adapter);
		// Must be assigned before displayListData, which reads the cached channel JSON through it.
		channelDao = new ChannelDao(this);
		long currentTime = System.currentTimeMillis();
		// The cache lifetime is tracked in preferences: a value of 0 means no time was saved yet,
		// so the current time is stored.
		long lastTime = SharePreUtil.getLong(this, "config", "lastTime");
		if(lastTime == 0){
			SharePreUtil.saveLong(this, "config","lastTime", currentTime);
		}else{
			// Whole hours since the last save; for example 13.5 hours is 48,600,000 ms, which
			// gives 13 and expires the cache, while 11 h 59 min gives 11 and keeps it.
			long elapsedHours = (currentTime-lastTime)/1000/60/60;
			if(elapsedHours >= 12){
				channelDao.deleteChannelDetail();
				SharePreUtil.deleteAll(this, "config", "lastTime");
				SharePreUtil.saveLong(this, "config", "lastTime", currentTime);
			}
		}
		// Runs after the possible deletion, so an expired cache falls through to a network
		// request.
		displayListData();
		
		getUpdateAndAdv();
		String userId = Util.getUserInfo(this, getString(R.string.userInfo));
		// The first start only records the flag; on later starts a stored user id triggers a
		// user-info request whose reply goes to userHandler.
		boolean isFirstStart = SharePreUtil.getBoolean(this, "FIRST_KEY");
		if(!isFirstStart){
			SharePreUtil.saveBoolean(this, true, "FIRST_KEY");
		}else{
			if (!TextUtils.isEmpty(userId)) {
				String deviceId = Util.getDevice(this);
				HttpRequest.requestUserInfo(userId, deviceId, userHandler);
			}
		}
		
		// If the package named by the unInstallPackageName resource is installed, a dialog
		// offering its removal is shown.
		ApplicationInfo info = Util.getInstallAppInfo(this,
				getString(R.string.unInstallPackageName));
		if (info != null) {
			UpdateVersion.unInstallDialog(this, info.packageName);
		}

	}

	/**
	 * When a cached copy exists, it is shown at once and then refreshed from the network;
	 * otherwise requestNetworkData fetches it or falls back to built-in titles.
	 */
	private void displayListData() {
		String channelDetail = channelDao.getChannelDetail();
		if(channelDetail != null){
			// The cached JSON is already in the database, so the true flag keeps showChannelData
			// from inserting it again.
			channelIsSave = true;
			// Saved as mainContent so the later network reply can be compared with what is already
			// on screen.
			SharePreUtil.saveString(this, "config", "mainContent", channelDetail);
			showChannelData(channelDetail);
			// Set only after the cached render: isGetNetwork starts true, so the cached JSON skips
			// the comparison, and the network reply that follows is then compared with
			// mainContent.
			isGetNetwork = false;
			if (BaseTools.isHasNetWork(this)) {
				HttpRequest.requestChannelData("album.channel", handler);
			}
		}else{
			requestNetworkData();
		}
		
	}

	/**
	 * Runs on every resume; a notification intent is forwarded as-is to ImageDetailsActivity, and
	 * a browse intent is turned into a new one carrying only MID. Both use request code 100 so
	 * onActivityResult can clear the flags; without that, each resume would open the detail screen
	 * again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			Intent intent = getIntent();
			boolean isNotifity = intent.getBooleanExtra("isNotifity", false);
			if (isNotifity) {
				StatisticsUtil.trace(getString(R.string.notification_click));
				StatisticsUtil.onEvent(this, "notification_click");
				intent.setClass(this, ImageDetailsActivity.class);
				startActivityForResult(intent, 100);
			} else {
				boolean isBrowse = intent.getBooleanExtra("ISBROWSE", false);
				if (isBrowse) {
					String mId = intent.getStringExtra("MID");
					Intent imgIntent = new Intent(this,
							ImageDetailsActivity.class);
					imgIntent.putExtra("MID", mId);
					imgIntent.getBooleanExtra("isNotifity", false);
					startActivityForResult(imgIntent,100);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the intent with one whose isNotifity is false so the next onResume does not
	 * relaunch the detail screen; on RESULT_OK the returned intent becomes current instead, so its
	 * own extras decide the next onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100){
			Intent intent = new Intent();
			intent.putExtra("isNotifity", false);
			setIntent(intent);
			if(resultCode == RESULT_OK){
				setIntent(data);
			}
		}
	}	

	private void requestNetworkData() {
		if (BaseTools.isHasNetWork(this)) {
			// Marks the coming reply as fresh network data, so showChannelData stores it without
			// comparing it with a cached copy.
			isGetNetwork = true;
			HttpRequest.requestChannelData("album.channel", handler);
		} else {
			setTopTitle();
		}
	}

	/**
	 * Fallback when channel data is missing or empty: it shows the retry layout and builds tabs
	 * from the top_title string array. It calls only initTabColumn and not initFragment, so the
	 * pager keeps whatever adapter it had.
	 */
	private void setTopTitle() {
		layoutNoResult.setVisibility(View.VISIBLE);
		localPageList = new ArrayList<Map<String, Object>>();
		if (tablesList != null) {
			tablesList.clear();
		}
		String[] titleArr = getResources().getStringArray(R.array.top_title);
		if (titleArr != null && titleArr.length > 0) {
			for (int i = 0; i < titleArr.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", titleArr[i]);
				localPageList.add(map);
			}
			tablesList.addAll(localPageList);
			initTabColumn();
		}

	}

	// 初始化事件
	@Override
	protected void initEvent() {
		// All these views share onClickListener, which branches on view id; the tabs get their own
		// listeners in initTabColumn.
		topWidget.getSetting().setOnClickListener(onClickListener);
		pullUp.setOnClickListener(onClickListener);
		topWidget.getSearch().setOnClickListener(onClickListener);
		topWidget.getSelect().setOnClickListener(onClickListener);
		topCircle.setOnClickListener(onClickListener);
		collectCircle.setOnClickListener(onClickListener);
		pullDown.setOnClickListener(onClickListener);
		gridViewTop.setOnClickListener(onClickListener);
		layoutNoResult.setOnClickListener(onClickListener);
	}

	// 设置切换view
	private void initChannelViews() {
		// Both rebuilds read the same tablesList, so tab i and page i refer to the same channel.
		initTabColumn();
		initFragment();

	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Clears earlier tabs so that rebuilding after a new reply does not duplicate them.
		mRadioGroupContent.removeAllViews();
		int count = 0;
		if (tablesList != null) {
			count = tablesList.size();
		}
		mColumnHorizontalScrollView.setParam(this, mScreenWidth,
				mRadioGroupContent, shadeLeft, shadeRight, showLable, column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LayoutParams.MATCH_PARENT);

			TextView tabView = new TextView(this);
			tabView.setGravity(Gravity.CENTER);
			tabView.setPadding(0, 0, 0, 0);
			// The tab's id equals its index, so tab ids do not come from the R.id values the
			// shared click handler checks.
			tabView.setId(i);
			String name = Util.getString(tablesList.get(i).get("name"));
			tabView.setText(name);
			tabView.setTextColor(getResources().getColorStateList(
					R.color.change_color));
			if (columnSelectIndex == i) {
				tabView.setSelected(true);
			}
			// Deselects every other tab, logs a browse event for the tapped one and moves the
			// pager to its index; the inner i is the child index and shadows the outer loop
			// variable.
			tabView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mRadioGroupContent != null) {
						for (int i = 0; i < mRadioGroupContent.getChildCount(); i++) {
							View child = mRadioGroupContent.getChildAt(i);
							if (child != v) {
								child.setSelected(false);
							} else {
								 String title = Util.getString(((TextView) v).getText());
								 StatisticsUtil.trace(getString(R.string.browseData), getString(R.string.channelBrowse), title);
								 StatisticsUtil.onEvent(getApplicationContext(), "browse_data", getString(R.string.channelBrowse), title);
								
								child.setSelected(true);
								// If the page changes, pageListener then calls selectTab, which
								// recenters the row and resizes the text.
								mViewPager.setCurrentItem(i);
							}
						}
					}
				}
			});
			mRadioGroupContent.addView(tabView, i, params);
		}
		// After every rebuild the first tab is selected, which replaces the columnSelectIndex
		// highlight set above.
		selectTab(0);

	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tabPosition) {
		columnSelectIndex = tabPosition;
		for (int i = 0; i < mRadioGroupContent.getChildCount(); i++) {
			// Scrolls the row so the chosen tab's center sits at the screen's center: for example
			// left 392, width 196 and screen 1080 give 392 + 98 - 540 = -50.
			View checkView = mRadioGroupContent.getChildAt(tabPosition);
			if (checkView != null) {
				int width = checkView.getMeasuredWidth();
				int left = checkView.getLeft();
				int scrollX = left + width / 2 - mScreenWidth / 2;
				mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
			}
		}
		// The chosen tab gets the larger font_15 size and a browse event is logged for it; the
		// others get font_13. Unit 0 is COMPLEX_UNIT_PX, so the pixel offsets are applied as they
		// are.
		for (int j = 0; j < mRadioGroupContent.getChildCount(); j++) {
			View checkView = mRadioGroupContent.getChildAt(j);
			boolean selected;
			if (j == tabPosition) {
				selected = true;
			} else {
				selected = false;
			}
			checkView.setSelected(selected);
			if (selected) {
				String title = Util.getString(((TextView) checkView).getText());
				StatisticsUtil.trace(getString(R.string.browseData), getString(R.string.channelBrowse), title);
				StatisticsUtil.onEvent(getApplicationContext(), "browse_data", getString(R.string.channelBrowse), title);
				((TextView) checkView).setTextSize(0,getResources().getDimensionPixelOffset(R.dimen.font_15));
			} else {
				((TextView) checkView).setTextSize(0,getResources().getDimensionPixelOffset(R.dimen.font_13));
			}
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		if (fragments != null && fragments.size() > 0) {
			fragments.clear();
		}
		int count = 0;
		if (tablesList != null) {
			count = tablesList.size();
		}
		for (int i = 0; i < count; i++) {
			// Each fragment receives its channel id as "MID" in its arguments.
			String mId = Util.getString(tablesList.get(i).get("id"));

			Bundle data = new Bundle();
			data.putString("MID", mId);

			ColumnFragment f = new ColumnFragment();
			f.setArguments(data);

			fragments.add(f);
		}

		// A new adapter is built on every rebuild, and the position is reset to match the page it
		// starts on.
		ColumnAdapter mAdapter = new ColumnAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapter);
		mCurrentPosition = 0;
		mViewPager.setOnPageChangeListener(pageListener);

	}

	/**
	 * True when the next channel reply answers a request made without a cache, so showChannelData
	 * stores it without comparing.
	 */
	private boolean isGetNetwork = true;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Retries the channel request when the user taps the no-result layout; without a
			// network nothing happens.
			case R.id.layout_noResult:
				if (BaseTools.isHasNetWork(MainActivity.this)) {
					HttpRequest.requestChannelData("album.channel", handler);
				}
				break;
			case R.id.iv_pull_down:
				if(popupWindow != null){
					popupWindow.setAnimationStyle(R.style.PopupAnimation); //设置加载动画  
					// Shows the popup below the divider line and then makes it focusable.
					popupWindow.showAsDropDown(viewLine, 0, 0); 				
					popupWindow.setFocusable(true);
				}
				break;
			case R.id.iv_pull_up:
				if (!isFinishing()) {
					if(popupWindow!= null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}					
				}
				break;
			case R.id.ll_shoucang1:
				startActivity(new Intent(MainActivity.this,
						CollectActivity.class));
				break;
			case R.id.ll_top1:
				// Scrolls the list of the fragment on the current page back to its first row.
				if (fragments != null && fragments.size() > 0) {
					if (fragments.get(mCurrentPosition) != null) {
						MultiColumnPullToRefreshListView listView = ((ColumnFragment) fragments
								.get(mCurrentPosition)).getmRefreshListView();
						listView.setSelectionFromTop(0, 0);
					}
				}
				break;
			case R.id.tv_shang:
				mRefreshListView.setSelectionFromTop(0, 0);
				break;
			// Both ids open SelectActivity.
			case R.id.tv_select:
			case R.id.et_search:
				startActivity(new Intent(MainActivity.this,
						SelectActivity.class));
				break;
			case R.id.tv_setting:
				startActivity(new Intent(MainActivity.this,
						SettingActivity.class));
				break;
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		/**
		 * This method will be invoked when a new page become selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			// Keeps the tab row and mCurrentPosition in step when the user swipes pages.
			selectTab(position);

			mCurrentPosition = position;
		}

		/**
		 * This method will be invoked when the current page is scrolled,
		 * either as part of a programmatically initiated smooth scroll or a
		 * user initiated touch scroll.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Called when the scroll state changes. Useful for discovering when the
		 * user begins dragging, when the pager is automatically settling to the
		 * current page,or when it is fully stopped/idle. state can be on of
		 * SCROLL_STATE_DRAGGING;SCROLL_STATE_SETTLING;SCROLL_STATE_IDLE.
		 */
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Receives both the channel replies and the update-check messages. A null successful reply and
	 * a failure both end in setTopTitle, and what 0 does is run the whole initialisation again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpValue.SUCCESS:
				if (msg.obj != null) {
					showChannelData(msg.obj.toString());
				} else {
					setTopTitle();
				}
				break;
			case 0:
				initView();
				initData();
				initEvent();
				break;
			case HttpValue.FAIL:
				MyToast.showTextToast(getApplicationContext(),
						getString(R.string.operationError));
				setTopTitle();
				break;
			case 4:
				BaseTools.showUpdateDialog(MainActivity.this, handler);
				break;
			case Constant.SHOWPROGRESS:
				BaseTools.sendNotification(MainActivity.this, mNotificationManager);
				break;
			}
		}
	};
	
	
	/**
	 * True when the JSON now shown is already stored in the database; it blocks a second insert.
	 */
	private boolean channelIsSave = false;
	
	/**
	 * Ignores empty replies and any containing "error". In the cached-refresh path a reply equal
	 * to mainContent returns early without rebuilding, while a different reply clears
	 * channelIsSave so it gets stored. mainContent is written only in displayListData.
	 */
	private void showChannelData(String json) {
		if (!TextUtils.isEmpty(json) && !json.contains("error")) {
			if(!isGetNetwork){
			String lastContent = SharePreUtil.getString(MainActivity.this, "config", "mainContent");
				if(json.equals(lastContent)){
					return;
				}
				channelIsSave = false;
			}
			
			try {
				if(json != null &&channelIsSave == false){
					channelDao.insertChannelDetail(json);
					channelIsSave = true;
				}
				JSONObject result = new JSONObject(json);
				String data = Util.getString(result.get("data"));
				// Replaces tablesList with the rows under data.list; an empty or missing list
				// leads to the fallback titles.
				tablesList = JsonConvertor.getList(data, "list");
				if (tablesList != null && tablesList.size() > 0) {
					initChannelViews();
					layoutNoResult.setVisibility(View.GONE);
				} else {
					setTopTitle();
				}

					// Loads page 0 of the topics for the popup list after each successful parse.
					if (BaseTools.isHasNetWork(this)) {
						HttpRequest.requestTopicData("album.topic", 0 , topicHandler);
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onRefresh() {
		// Resets paging; page 0 is requested, and topicHandler treats page 0 or 1 as a reload that
		// replaces the list.
		mCurrentPage = 1;
		if (BaseTools.isHasNetWork(this)) {
			HttpRequest.requestTopicData("album.topic",0 , topicHandler);
		} else {
			stopRefresh();
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators, since either may be running.
	 */
	private void stopRefresh() {
		mRefreshListView.stopRefresh();
		mRefreshListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		if (BaseTools.isHasNetWork(this)) {
			// Pre-increment, so after a refresh (mCurrentPage 1) the first load-more asks for page
			// 2, then page 3.
			HttpRequest.requestTopicData("album.topic", ++mCurrentPage, topicHandler);
		} else {
			stopRefresh();
		}
	}

	@Override
	public void onAutoRefresh() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On a reply it resets the retry counter, clears the accumulated list when page_info reports
	 * page 0 or 1, appends the new rows and passes them to the adapter; a parse error only stops
	 * the indicators.
	 */
	private Handler topicHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null && msg.obj != null) {
				String json = msg.obj.toString();
				requestTimes = 0;
				try {
					JSONObject resultJson = new JSONObject(json);
					JSONObject dataJson = resultJson.getJSONObject("data");
					String pageInfo = Util.getString(dataJson.get("page_info"));
					PageInfo mPageInfo = JsonConvertor.getObject(pageInfo,
							PageInfo.class);
					if ((mPageInfo.getPage() == 0 || mPageInfo.getPage() == 1)
							&& fragmentDataList != null) {
						fragmentDataList.clear();
					}
					List<Map<String, Object>> datalist = JsonConvertor
							.getList(dataJson.toString(), "list");

					if (fragmentDataList != null) {
						fragmentDataList.addAll(datalist);
					}
					stopRefresh();
					adapter.setmPageInfo(mPageInfo);
					adapter.setmListMap(fragmentDataList);
				} catch (Exception e) {
					stopRefresh();
				}

			} else {
				// 失败后延时3秒重试，超过2次提示
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							requestTimes++;
							if (requestTimes> 2) {
								// Views and Toast must be touched on the main thread, and this
								// code runs on the worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										stopRefresh();
										Toast.makeText(MainActivity.this,
												getResources().getString(R.string.webRequestFailureTryAgain), Toast.LENGTH_SHORT).show();
									}
								});

							} else {
								if (BaseTools.isHasNetWork(MainActivity.this)) {
									// Retries with mCurrentPage, so a failed load-more asks for
									// the same page again.
									HttpRequest.requestTopicData(
											"album.topic", mCurrentPage, topicHandler);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}).start();

			}
		}
	};

	private int requestTimes = 0;


	/**
	 * Sends the version name, version code and channel to the update check; the reply goes to
	 * mHandler, and any exception is ignored.
	 */
	public void getUpdateAndAdv() {
		try {
			if (BaseTools.isHasNetWork(this)) {
				String versionName = Util.getVersionName(getApplicationContext());
				int versionCode  =Util.getVersionCode(getApplicationContext());
				String channel = Util.getChannelNumber(getApplicationContext());
				HttpRequest.requestCheckupdate("mobi.checkupdate",
						versionName, versionCode, channel,
						mHandler);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a custom exit dialog holding an ad banner, logs the ad display, and on a network
	 * connection uploads the stored vote data at the moment the dialog opens, not when it is
	 * confirmed.
	 */
	public void showExitDialog( String message) throws Exception {
		// 加载自定义的Dialog布局文件
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogview = inflater.inflate(R.layout.alert_dialog, null);
		RelativeLayout ad = (RelativeLayout) dialogview
				.findViewById(R.id.dialog_ad);
		AdvertisUtil.showBanner(this, ad);
		StatisticsUtil.trace(getString(R.string.advertis_data) ,getString(R.string.advertisShowChance),getString(R.string.exitAdvertis));
		StatisticsUtil.onEvent(getApplicationContext(), "advertis_data" ,getString(R.string.advertisShowChance),getString(R.string.exitAdvertis));
		// 根据Dialog里面的相应的id更改内容
		TextView tip = (TextView) dialogview.findViewById(R.id.dialog_msg);
		tip.setText(message);
		Button sureButton = (Button) dialogview.findViewById(R.id.re_b);
		Button cancelButton = (Button) dialogview.findViewById(R.id.ne_b);
		sureButton.setText(getResources().getString(R.string.sure));
		cancelButton.setText(getResources().getString(R.string.cancel));
		final AlertDialog exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.show();
		exitDialog.getWindow().setContentView(dialogview);
		// Confirming starts the cache cleanup on a background thread, moves the task to the back
		// and exits the app through ExitApplication.
		sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exitDialog.dismiss();
				Dplus.onKillProcess();
				new ClearCacheTask().execute();
				moveTaskToBack(false);
				ExitApplication.getInstance().exit();
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitDialog.dismiss();
			}
		});
		if (BaseTools.isHasNetWork(this)) {
			FavourDao favourDao = new FavourDao(this);
			// Entries with status 0 and -1 are sent as JSON arrays, or as empty strings when the
			// DAO returns null; the status-0 rows are then marked updated and the -1 rows deleted.
			String[] zanArr = favourDao
					.getFavourData(0);
			String[] caiArr = favourDao
					.getFavourData(-1);
			Gson gson = new Gson();
			String zanStr = "";
			String caiStr = "";
			if (zanArr != null) {
				zanStr = gson.toJson(zanArr);
			}
			if (caiArr != null) {
				caiStr = gson.toJson(caiArr);
			}
			favourDao
					.updateFavourPic(0);
			HttpRequest.requestAlbumDigg("album.digg", zanStr, caiStr, null);
			favourDao
					.deleteFavourPicStatus(-1);
		}
	}


	/**
	 * Back opens the exit dialog and returns false, so the press goes no further; other keys keep
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			try {
				showExitDialog( getResources().getString(R.string.sureExit));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Does its work in dispatchMessage after the default dispatch. The data object goes to
	 * AdvertisUtil, and when "v" is not empty, type 1 downloads the APK directly, type 0 asks
	 * first, and other types do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg != null && msg.obj != null) {
				String json = msg.obj.toString();
				try {
					JSONObject result = new JSONObject(json);
					if(result.has("data")){
						String data = result.getString("data");
						Map<String, Object> mAdvertisMap = JsonConvertor.getMap(data);
						AdvertisUtil.jsonConvertor(data);
						String version = Util.getString(mAdvertisMap.get("v"));
						int type = Util.getInt(mAdvertisMap.get("type"));
						if (!TextUtils.isEmpty(version)) {
							String url = Util.getString(mAdvertisMap.get("url"));
							if (type == 1) {
								UpdateVersion.downloadApk(MainActivity.this,
										updataHandler, url);
							} else if (type == 0) {
								UpdateVersion.showUpdateDialog(MainActivity.this,
										updataHandler, url);
							}
						}
					}
					
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Posts the update notification once the update code reports NOTIF_SUCCESS.
	 */
	private Handler updataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null && msg.what == com.norrono.library.util.Constant.NOTIF_SUCCESS) {
				UpdateVersion.sendNotification(getApplicationContext(),
						mNotificationManager);
			}
		}
	};

	/**
	 * Receives the user-info reply; it only calls the default handling, so the reply is not used
	 * further.
	 */
	private Handler userHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);	
		}
	};

	private ChannelDao channelDao;


	/**
	 * Measures Glide's photo cache directory and clears the disk cache when it exceeds 100 MB;
	 * this runs in doInBackground because the clearing must stay off the main thread. Any error is
	 * ignored, and the result is always true.
	 */
	private class ClearCacheTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				File file = Glide
						.getPhotoCacheDir(getApplicationContext());
				long fileLength = Util.getFileLength(file);
				 double diskCacheSizeMb = fileLength/1024d / 1024d;
				 // 缓存超过100MB时清空磁盘缓存
				 if((long) diskCacheSizeMb>100){
					 Glide.get(getApplicationContext()).clearDiskCache();
				 }
			} catch (Exception e) {
			}
			return true;
		}
	}
}

/*
 * Shows one photo album at a time in a ViewPager whose first and last pages are empty edge pages;
 * swiping into an edge loads the previous or next album. onCreate binds views and listeners, then
 * onResume runs initData, which reads the album id from the intent and fills the pager from cached
 * detail JSON or from an album.detail request answered on messageHandler. displayRequestData turns
 * that JSON into imageList, numImage and albumInfo, which the adapter, the page counter and the
 * neighbour lookup all read. The bottom bar collects, likes, shares and downloads the shown image.
 * Downloads are saved on a worker thread, limited by a per-day counter kept in ShareDownDao.
 */
package com.norrono.girl.activites;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrono.girl.bean.CollectInfo;
import com.norrono.girl.bean.FavourInfo;
import com.norrono.girl.database.CollectDao;
import com.norrono.girl.database.DetailImageDao;
import com.norrono.girl.database.FavourDao;
import com.norrono.girl.database.ShareDownDao;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.ImageLoader;
import com.norrono.girl.util.JsonTools;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.util.PostShare;
import com.norrono.girl.util.StatisticsUtil;
import com.norrono.girl.widget.BottomVerWidget;
import com.norrono.girl.widget.TouchImageView;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.norrono.library.widget.LoadingImageView;
import com.elvetec.girl.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情
 */
public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	private static final String TAG = ImageDetailsActivity.class.getName();
	private ViewPagerAdapter adapter;
	private ImageLoader imageLoader;
	
	/**
	 * Static, so it is initialised once per process and initData never resets it; a new screen
	 * starts with whatever value the last one left.
	 */
	public static boolean menusShown = true;
	private ViewPager viewPager;
	
	/** 返回 */
	private TextView back;
	/** 显示总图片数量和位置 */
	private TextView pageText;
	/** 显示标题 */
	private TextView imageTitle;
	/**
	 * Album title taken from albumInfo "title"; shown in the header and passed to PostShare.
	 */
	private String mImgTitle;
	/** 图片总张数 */
	private int numImage = 0;
	/**
	 * Starts as the intent's cover URL and is rebuilt as media plus the neighbour's url when
	 * switching albums. It becomes the single image when the album JSON lists none, and it is the
	 * key toggleCollect stores and deletes by.
	 */
	private String mCoverUrl;
	/**
	 * Id of the album being shown. It changes on each album switch and is put back to the shown id
	 * when a switch is refused or offline.
	 */
	public static String mAlbumId = null;
	
	/**
	 * Font loaded from the asset named by R.string.typeInfo and applied to the back button in
	 * initData.
	 */
	private Typeface confont;
	/** 是否暂停 */
	private boolean isPause;
	/** 当前位置 */
	private int currentPager;
	/** 存储图片的url地址 */
	private List<Map<String, Object>> imageList;
	/** 保存map里面的数据 */
	private Map<String, String> albumInfo;
	/**
	 * mAlbIds split on commas, e.g. "12,15,20" gives three ids. When present, neighbour navigation
	 * walks this list with wrap-around instead of using the before/after ids from the JSON.
	 */
	private String[] albumArr;
	
	private CollectDao collectDao;
	private FavourDao favourDao;
	private DetailImageDao detailImageDao;
	private ShareDownDao mShareDao;
	/**
	 * Day key in yyMMdd form under which ShareDownDao keeps the day's download count and download
	 * allowance.
	 */
	private String mCurrentDate;
	
	/**加载图集详情*/
	private LoadingImageView mLoadingImg;
	/**是否加载数据*/
	private boolean isLoadData;
	
	/**
	 * Image count from the "itemNum" extra, replaced by the parsed count in displayRequestData
	 * before the cover fallback is added. It is stored with a collected album.
	 */
	private int item_num;
	private BottomVerWidget bottomWidget;
	private boolean favourToggled ;
	private RelativeLayout topMenu;
	private RelativeLayout  mBannerLayout;
	private Map<String, Object>  collectMap = null;
	private String mAlbIds =  null;
	/**
	 * Written by saveFileRunnable on its worker thread and shown as a toast by messageHandler when
	 * message 10 arrives.
	 */
	private String mSaveMessage;
	/**是否是通知打开的*/
	private boolean isNotify;
	/**
	 * URL prefix joined to the neighbour's beforeUrl/afterUrl to form mCoverUrl. It comes from the
	 * intent, or else from albumInfo "media" the first time it is needed.
	 */
	private String media;
	
	/**
	 * Shared by the back button and the report and share buttons of the bottom bar, dispatched by
	 * view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Report just records the click with StatisticsUtil and shows a confirmation
				// toast; offline the tap does nothing.
				case R.id.ll_jubao:
					if (BaseTools.isHasNetWork(ImageDetailsActivity.this))
					{
						StatisticsUtil.trace(getString(R.string.click_report));
						StatisticsUtil.onEvent(ImageDetailsActivity.this, "click_report");
						MyToast.showTextToast(ImageDetailsActivity.this, getResources().getString(R.string.alreadyJuBao));
					}
					break;
				case R.id.ll_share:
					if (BaseTools.isHasNetWork(ImageDetailsActivity.this))
					{
						// Passes 0 as the share value; the download path passes the day's download
						// count instead.
						shareMethod(0);
					}
					break;
				case R.id.image_back:
					// When the screen was opened from a notification, exitFinish hands a result
					// back before finishing.
					if(isNotify){
						exitFinish();
					}else{
						finish();
					}
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Pager page p shows imageList[p - 1], so the guard rejects front edge page 0 and back edge
	 * page size + 1. With 5 images, page 3 shares index 2, and page 6 fails the size >= item
	 * check. mShareHandler receives PostShare's reply.
	 */
	private void shareMethod(int shareValue)
	{
		if (imageList != null && imageList.size() > 0 && viewPager.getCurrentItem() > 0
				&& imageList.size() >= viewPager.getCurrentItem())
		{
			int imageIndex = viewPager.getCurrentItem() - 1;
			Object shareObj = imageList.get(imageIndex).get("image");
			String shareUrl = Util.getString(shareObj);
			new PostShare(this, shareUrl, mImgTitle, mAlbumId, imageIndex, mShareHandler, shareValue).postShare();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Only views and listeners are set up here; initData runs from onResume. Any exception
		// during setup is swallowed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details);
		 try
		 {
		 	initView();
		 	initEvent();
		 }catch (Exception e)
		 {
		 }
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so the following onResume reads its extras, such as isNotifity,
		// and can reload.
		setIntent(intent);
	}
	
	@Override
	protected void initView()
	{
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		back = (TextView) findViewById(R.id.image_back);
		pageText = (TextView) findViewById(R.id.page_text);
		imageTitle = (TextView) findViewById(R.id.tv_titie);
		bottomWidget = (BottomVerWidget)findViewById(R.id.bottom_menu);
		topMenu = (RelativeLayout)findViewById(R.id.top_menu);
		// The asset path is read from a string resource, so the resource must name a font file
		// present in assets.
		confont = Typeface.createFromAsset(getAssets(), getString(R.string.typeInfo));
		mLoadingImg = (LoadingImageView)findViewById(R.id.id_loadingImg);
		mBannerLayout = (RelativeLayout)findViewById(R.id.id_banner);
	}
	
	/**
	 * Runs on each reload from onResume. It rebuilds the adapter and all album state, then fills
	 * the pager from cache or network.
	 */
	@Override
	protected void initData()
	{
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		imageLoader = ImageLoader.getInstance();
		back.setTypeface(confont);
		imageList = new ArrayList<Map<String, Object>>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String channelId = "";
		if (bundle != null)
		{
			mAlbumId = bundle.getString("albumId");
			// Notification intents may carry the id under "MID" instead of "albumId".
			if(TextUtils.isEmpty(mAlbumId)){
				mAlbumId = intent.getStringExtra("MID");
			}
			item_num = Util.getInt(bundle.getString("itemNum"));
			mCoverUrl = bundle.getString("coverUrl");
			channelId = bundle.getString("CHANNELID");
			media =  bundle.getString("media");
			mAlbIds =  bundle.getString("albumIds");
		}
		// A missing bundle counts as not opened from a notification.
		isNotify = bundle != null && bundle.getBoolean("isNotifity", false);
		if(isNotify){
			StatisticsUtil.trace(getString(R.string.notification_click));
			StatisticsUtil.onEvent(ImageDetailsActivity.this, "notification_click");
		}
		if(!TextUtils.isEmpty(mAlbIds)){
			albumArr = mAlbIds.trim().split(",");
		}
		/** 默认为false */
		isPause = false;
		isLoadData =  true;
		// No switch in progress and page 1 current, the first real page after edge page 0.
		switchDirection = 0;
		currentPager = 1;
		mCurrentDate = Util.getCurrentTime("yyMMdd");
		collectDao = new CollectDao(this);
		favourDao = new FavourDao(this);
		detailImageDao = new DetailImageDao(this);
		mShareDao  = new ShareDownDao(this);;
		// Cached detail JSON for the id; null means not cached and triggers a request.
		String imageDetail = detailImageDao.getImageDetail(String.valueOf(mAlbumId));
		if(imageDetail == null){
			if(mLoadingImg != null){
				// The loading animation runs until displayRequestData, a FAIL message or the
				// offline branch cancels it.
				mLoadingImg.startTimerTask();
			}
			if (BaseTools.isHasNetWork(this))
			{
				/**图集ID*/
				HttpRequest.requestAlbumDetail("album.detail", mAlbumId, messageHandler);
			}else{
				if(mLoadingImg != null){
					mLoadingImg.cancelTimerTask();
				}
			}
		}else{
			// fromCache true keeps the JSON from being written to the cache again.
			displayRequestData(imageDetail, true, switchDirection);
		}
		// Here the heart and collect buttons are only switched on when the album is stored;
		// getOtherAblumData sets both states explicitly.
		if(favourDao.isAlbumExist(mAlbumId)){
			changeFavourColor(1);
		}
		favourToggled = false;
		if(collectDao.isAlbumExists(mAlbumId)){
			changeColor(1);
		}
		if(!TextUtils.isEmpty(channelId)){
			// The channel id is kept in shared preferences under ZAN_CHANNEL_TAG/ZAN_CHANNEL_KEY.
			SharePreUtil.saveString(this, "ZAN_CHANNEL_TAG",
					"ZAN_CHANNEL_KEY", channelId);
		}
		AdvertisUtil.loadAD(this);
		AdvertisUtil.loadDownAD(this);
		AdvertisUtil.showAlbumBanner(this, mBannerLayout);
	}
	
	@Override
	protected void initEvent()
	{
		// Relies on initView having run, since it uses the views found there.
		back.setOnClickListener(onClickListener);
		bottomWidget.getReport().setOnClickListener(onClickListener);
		bottomWidget.getShare().setOnClickListener(onClickListener);
		// These listeners are bound to the page current at this moment; onPageSelected replaces
		// the collect and download ones with listeners bound to each selected page.
		bottomWidget.getCollect().setOnClickListener(new CollectImgClick(viewPager.getCurrentItem()));
		bottomWidget.getDownload().setOnClickListener(new DownloadImgClick(viewPager.getCurrentItem()));
		bottomWidget.getHeart().setOnClickListener(new FavourImgClick(viewPager.getCurrentItem()));
		viewPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current page alive, so an edge page is already built
		// when the user drags toward it.
		viewPager.setOffscreenPageLimit(1);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}
	
	/**
	 * Dragging from edge page 0 loads the previous album, and dragging from the last edge page
	 * loads the next one. The narrow offset windows plus isLoadData make this fire once per drag.
	 * isLoadData is set true again when a message reaches messageHandler, when the album comes
	 * from the cache, and when the switch is refused (no neighbour, or offline).
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if(currentPager == 0){
			if (positionOffset > 0.1 && positionOffset<= 0.2 && isLoadData)
			{
				switchDirection = 1;
				getOtherAblumData("before", currentPager, "beforeUrl");
			}
		}else if(currentPager == (imageList.size() + 1))
		{
			if(isLoadData && positionOffset >=0.9 && positionOffset<0.99)
			{
				switchDirection = 2;
				getOtherAblumData("after", currentPager, "afterUrl");
			}
		}
	}
	/**
	 * 获取其它图集的数据
	 * @param key 关键词
	 * @param urlKey 关键
	 */
	private void getOtherAblumData(String key, int edgePage, String urlKey)
	{
		// Cleared first so the further scroll callbacks of the same drag cannot start a second
		// switch.
		isLoadData = false;
		// The shown id and cover are kept so the offline and no-neighbour branches can restore
		// them.
		String shownId = mAlbumId;
		String shownCover = mCoverUrl;
		if(mLoadingImg != null){
			mLoadingImg.cancelTimerTask();
		}
		// Wrap-around walk, e.g. with albumArr {"12","15","20"}: going back from "12" gives "20",
		// and going forward from "20" gives "12".
		if(!TextUtils.isEmpty(mAlbIds)){
			int currentPos = getCurrentPosition(mAlbumId);
			if(switchDirection == 1){
				if(currentPos == 0){
					mAlbumId  =  albumArr[albumArr.length - 1];
				}else{
					mAlbumId  =  albumArr[currentPos - 1];
				}
			}else if(switchDirection == 2){
				if(currentPos == albumArr.length - 1){
					mAlbumId  =  albumArr[0];
				}else{
					mAlbumId  =  albumArr[currentPos + 1];
				}
			}
		}else{
			// Without an id list, the neighbour id comes from the current album's JSON under
			// "before" or "after".
			mAlbumId = albumInfo.get(key);
		}
		if(!TextUtils.isEmpty(mAlbumId) && !"0".equals(mAlbumId)){
			// The cover URL only changes when the neighbour's url field is present; otherwise the
			// previous cover is kept.
			if(!TextUtils.isEmpty(media)){
				if(!TextUtils.isEmpty(albumInfo.get(urlKey))){
					mCoverUrl = media + albumInfo.get(urlKey);
				}
			}else{
				media = albumInfo.get("media");
				if(!TextUtils.isEmpty(media) && !TextUtils.isEmpty(albumInfo.get(urlKey))){
					mCoverUrl = media + albumInfo.get(urlKey);
				}
			}
			if(!TextUtils.isEmpty(mAlbumId)){
				// Both buttons are set to the new album's stored state, and the per-album like
				// toggle count restarts.
				if(favourDao.isAlbumExist(mAlbumId)){
					changeFavourColor(1);
				}else{
					changeFavourColor(2);
				}
				favourToggled = false;
				if(collectDao.isAlbumExists(mAlbumId)){
					changeColor(1);
				}else{
					changeColor(2);
				}
	    		String imageDetail = detailImageDao.getImageDetail(String.valueOf(mAlbumId));
	    		if(imageDetail == null){
	    			if(mLoadingImg != null){
	    				mLoadingImg.startTimerTask();
	    			}
	    			if (BaseTools.isHasNetWork(this))
	    			{
	    				/**图集ID*/
	    				HttpRequest.requestAlbumDetail("album.detail", mAlbumId, messageHandler);
	    			}else{
	    				if(mLoadingImg != null){
	    					mLoadingImg.cancelTimerTask();
	    				}
	    				// Offline the shown album stays, with its buttons, and a later drag tries again.
	    				mAlbumId = shownId;
	    				mCoverUrl = shownCover;
	    				changeFavourColor(favourDao.isAlbumExist(mAlbumId) ? 1 : 2);
	    				changeColor(collectDao.isAlbumExists(mAlbumId) ? 1 : 2);
	    				isLoadData = true;
	    			}
	    		}else{
	    			// No handler message will arrive for a cached album, so the flag is restored
	    			// here before the pages are rebuilt.
	    			isLoadData = true;
	    			displayRequestData(imageDetail, true, switchDirection);
	    		}
				
			}else{
				viewPager.setCurrentItem(edgePage, false);
				pageText.setVisibility(View.VISIBLE);
	        	imageTitle.setVisibility(View.VISIBLE);
			}
			
		}else{
			// An empty or "0" id means there is no neighbour, so the shown album's id comes back.
			// The pager snaps back to the nearest real page: page 1 from the front edge, or page
			// imageList.size() from the back edge.
			// isLoadData was cleared above, so toggling it here restores it to true.
			mAlbumId = shownId;
			int current = 0;
			if(edgePage == 0){
				current = 1;
			}else if(edgePage == imageList.size() + 1){
				current = imageList.size();
			}
			isLoadData = !isLoadData;
			// Uses the animated overload, so the pager scrolls back from the edge to the last real
			// page.
			viewPager.setCurrentItem(current);
			MyToast.showTextToast(ImageDetailsActivity.this, getResources().getString(R.string.no_pic_can_fanzhuan));
		}
	}
	
	@Override
	public void onPageSelected(int currentPage)
	{
		// Stored so onPageScrolled knows when the pager rests on an edge page.
		currentPager = currentPage;
		// Edge pages change nothing here; the album switch itself starts from onPageScrolled.
		if (currentPage == 0 || currentPage == (numImage + 1)){
			// edge pages used to switch to another album
		} else{
			// switchDirection still records how this album was entered. The ad is offered only on the first
			// landing after a switch, and switchDirection is then reset to 0.
			if(currentPage == numImage && switchDirection == 1){
				// Entering the previous album lands on its last page (numImage), and entering the
				// next one lands on page 1. These are the first landings after a switch.
				showAdvert();
			}else if(currentPage == 1 && switchDirection == 2){
				showAdvert();
			}
			switchDirection = 0;
			pageText.setVisibility(View.VISIBLE);
			pageText.setText(currentPage + "/" + numImage);
			if(bottomWidget != null && bottomWidget.getDownload() != null){
				// Rebinding makes download and collect act on the image now shown.
				bottomWidget.getDownload().setOnClickListener(new DownloadImgClick(currentPage));
			}
			if(bottomWidget != null && bottomWidget.getCollect() != null){
				bottomWidget.getCollect().setOnClickListener(new CollectImgClick(currentPage));
			}
		}
		// Browsing statistics are recorded for every selection, edge pages included.
		StatisticsUtil.onEvent(ImageDetailsActivity.this, "browse_data",
				getString(R.string.browseDataChange), getString(R.string.picScrollNumb));
		StatisticsUtil.trace(getString(R.string.browseData),
				getString(R.string.browseDataChange), getString(R.string.picScrollNumb));
	}

	/**
	 * Banner always shown. Interstitial by album size: under 4 images never; 8 or more always. For
	 * 4 to 7 it takes a number from Util.getRandomNumber(1, 100) and shows the ad when that number
	 * is at most 50 or below the configured rand. For example, rand 70 and a draw of 60 shows it,
	 * while a draw of 80 does not.
	 */
	private void showAdvert()
	{
		// 加载广告
		AdvertisUtil.showAlbumBanner(this, mBannerLayout);
		if(numImage >= 4){
			if(numImage >= 8){
				AdvertisUtil.showAD(this);
				StatisticsUtil.onEvent(ImageDetailsActivity.this, "advertis_data",
						getString(R.string.advertisShowChance),getString(R.string.comShowAdvertis));
				StatisticsUtil.trace(getString(R.string.advertis_data),
						getString(R.string.advertisShowChance), getString(R.string.comShowAdvertis));
			}else{
				int random = Util.getInt(Util.getRandomNumber(1, 100));
				if((AdvertisUtil.getmClickScreen() != null && AdvertisUtil.getmClickScreen().getRand() > random)
						|| random <= 50){
					AdvertisUtil.showAD(this);
					StatisticsUtil.onEvent(ImageDetailsActivity.this, "advertis_data",
							getString(R.string.advertisShowChance),getString(R.string.showAdvertis));
					StatisticsUtil.trace(getString(R.string.advertis_data),
							getString(R.string.advertisShowChance),
							getString(R.string.showAdvertis));
				}else{
					StatisticsUtil.onEvent(ImageDetailsActivity.this, "advertis_data",
							getString(R.string.advertisShowChance),
							getString(R.string.noAdvert));
					StatisticsUtil.trace(getString(R.string.advertis_data),
							getString(R.string.advertisShowChance),
							getString(R.string.noAdvert));
				}
			}
		}else{
			StatisticsUtil.trace(getString(R.string.advertis_data),
					getString(R.string.advertisShowChance), getString(R.string.noAdvertis));
			StatisticsUtil.onEvent(ImageDetailsActivity.this, "advertis_data",
					getString(R.string.advertisShowChance), getString(R.string.noAdvertis));
		}
	}
	/**
	 * On message 100 from PostShare, the day's download allowance for mCurrentDate grows by 5,
	 * e.g. 3 becomes 8.
	 */
	private Handler mShareHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg != null && msg.what == 100){
				int maxValue = mShareDao.getShareMax(mCurrentDate) + 5;
				mShareDao.updateShareDownMax(maxValue, mCurrentDate);
			}
		}
	};

	/**
	 * Runs on a worker thread started by DownloadImgClick. It counts the download before saving,
	 * names the file after the last URL segment (".../a/x.jpg" gives "x.jpg"), then asks the media
	 * scanner to scan downloadPath.
	 */
	private Runnable saveFileRunnable = new Runnable(){
		public void run(){
			try{
				if(!TextUtils.isEmpty(filePath)){
					int downCount = mShareDao.getShareDownSize(mCurrentDate);
					mShareDao.updateShareDownSize(downCount + 1, mCurrentDate);
					int lastSlashIndex = filePath.lastIndexOf("/");
					String fileName = filePath.substring(lastSlashIndex + 1);
					Bitmap bitmap = imageLoader.getBitmap(filePath);
					saveFile(bitmap, fileName);
					mSaveMessage = getString(R.string.saveImgPath) + downloadPath;
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(downloadPath));
					intent.setData(uri);
					sendBroadcast(intent);
				}
			}catch (Exception e){
				mSaveMessage = getResources().getString(R.string.picSaveFailure);
				e.printStackTrace();
			}
			// Message 10 is sent in every case, so messageHandler shows whatever mSaveMessage
			// holds on the main thread.
			messageHandler.sendMessage(messageHandler.obtainMessage(10));
		}
	};	

	/**
	 * URL of the image chosen for download, set on the main thread by DownloadImgClick and read by
	 * saveFileRunnable.
	 */
	private String filePath;
	/**
	 * A named subfolder of DCIM on external storage, with a trailing separator so a file name can
	 * be appended directly.
	 */
	private String downloadPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "4493\u7f8e\u56fe" + File.separator;
	
	/**
	 * mkdir creates only the last directory level and its result is not checked. The bitmap is
	 * always written as JPEG at quality 100, whatever the source format. Any IOException reaches
	 * the runnable's catch, which sets the failure message.
	 */
	private void saveFile(Bitmap bm, String fileName) throws IOException
	{
		File dirFile = new File(downloadPath);
		if (!dirFile.exists())
		{
			dirFile.mkdir();
		}
		if (bm == null)
		{
			// a picture that could not be loaded is not saved as an empty file
			throw new IOException("no picture for " + fileName);
		}
		File myCaptureFile = new File(downloadPath + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		if(bm != null){
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}
		bos.flush();
		bos.close();
	}
	
	/**
	 * First real page; page 0 is the front edge page.
	 */
	private static final int START_NUM = 1;

	/**
	 * 0 means no switch, 1 means entered from the front edge (previous album), 2 means entered
	 * from the back edge (next album). It is set in onPageScrolled, read by displayRequestData and
	 * onPageSelected, and reset to 0 on the next real page.
	 */
	private int switchDirection = 0;
	private void displayRequestData(String json, boolean fromCache, int direction)
	{
		// Only network results (fromCache false) are written to the detail cache. Cached JSON passed
		// back in is not stored again.
		if(!fromCache){
			detailImageDao.insertImageDetail(mAlbumId, json);
		}
		if(mLoadingImg != null){
			mLoadingImg.cancelTimerTask();
		}
		/** 1.获取所有图片集合 */
		imageList = JsonTools.getImageUrl(json);
		// Counted before the cover fallback, so an album whose JSON lists no images keeps 0 here
		// while numImage becomes 1.
		item_num = imageList.size();
		if(imageList.size() == 0){
			Map<String, Object> coverEntry = new HashMap<String, Object>();
			coverEntry.put("image", mCoverUrl);
			imageList.add(coverEntry);
		}
		/** 2.获取图片的总张数 */
		numImage = imageList.size();
		/** 3.获取before和after的图集ID */
		albumInfo = JsonTools.getMapString(json);
		/** 保存当前编号,显示第一页 */
		mImgTitle = albumInfo.get("title");
		imageTitle.setVisibility(View.VISIBLE);
		pageText.setVisibility(View.VISIBLE);
		imageTitle.setText(mImgTitle);
		pageText.setText("1" + "/" + numImage);
		// Combined with POSITION_NONE in the adapter, every page is rebuilt for the new list.
		adapter.notifyDataSetChanged();
		// 从上一个图集切换过来时显示最后一页
		if(direction == 1){
			// Coming from the front edge, the previous album opens on its last page, so swiping on
			// continues backwards.
			viewPager.setCurrentItem(numImage, false);
		}else{
			viewPager.setCurrentItem(START_NUM, false);
		}
		viewPager.setEnabled(false);
		if(bottomWidget != null && bottomWidget.getBackground() != null){
			// Backgrounds set to alpha 100 out of 255, leaving them translucent over the images.
			bottomWidget.getBackground().setAlpha(100);
		}
		if(topMenu != null && topMenu.getBackground() != null){
			topMenu.getBackground().setAlpha(100);
		}
	}

	private Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Any message re-arms the album switch, including the save result 10.
			isLoadData = true;
			if (msg != null)
			{
				if(msg.what == 10){
					MyToast.showTextToast(ImageDetailsActivity.this, mSaveMessage);
				}else if (msg.what == HttpValue.SUCCESS)
				{
					if(msg.obj != null){
						String json = msg.obj.toString();
						// Network JSON goes through with fromCache false, so it is also written to
						// the detail cache.
						displayRequestData(json, false, switchDirection);
					}
					
				}
				else if(msg.what == HttpValue.FAIL){
					MyToast.showTextToast(getApplicationContext(), getString(R.string.operationError));
					if(mLoadingImg != null){
						mLoadingImg.cancelTimerTask();
					}
				}
			}
		}
	};

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg != null && msg.what == HttpValue.SUCCESS){
				String returnContent = msg.obj.toString();
				try{
					JSONObject jsonObject = new JSONObject(returnContent);
					// JSONObject.getString throws JSONException when the key is missing and never
					// returns null, so this branch runs exactly when the reply has an "error" key;
					// it then shows the reply's message and resets the heart.
					if(jsonObject.getString("error") != null){
						MyToast.showTextToast(ImageDetailsActivity.this, jsonObject.getString("message"));
						changeFavourColor(2);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}else{
				MyToast.showTextToast(ImageDetailsActivity.this, getString(R.string.operationError));
			}
		}
	};

	/**显示true隐藏false*/
	private class ShowOnclicklistenter implements View.OnClickListener
	{
		/**
		 * Tapping any image toggles the menus. The top menu becomes INVISIBLE and keeps its space,
		 * while the banner and the collect and heart buttons become GONE.
		 */
		@Override
		public void onClick(View v)
		{
			// menusShown is static, so the shown/hidden state of the menus is shared by every instance
			// of this screen.
			if(menusShown){
				mBannerLayout.setVisibility(View.GONE);
				topMenu.setVisibility(View.INVISIBLE);
				bottomWidget.getCollect().setVisibility(View.GONE);
				bottomWidget.getHeart().setVisibility(View.GONE);
				menusShown = false;
			}else{
				mBannerLayout.setVisibility(View.VISIBLE);
				topMenu.setVisibility(View.VISIBLE);
				bottomWidget.getCollect().setVisibility(View.VISIBLE);
				bottomWidget.getHeart().setVisibility(View.VISIBLE);
				menusShown = true;
			}
		}
	}

	/**
	 * 适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter
	{
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = null ;
			// Edge pages get no view and nothing is added to the container; they only exist so a
			// drag can reach them.
			if(position != 0 && position != (numImage + 1)){
				view = LayoutInflater.from( ImageDetailsActivity.this).inflate(R.layout.zoom_image_layout, null);
				TouchImageView imageView = (TouchImageView) view.findViewById(R.id.zoom_image_view);
				
				imageView.setOnClickListener(new ShowOnclicklistenter());
				LoadingImageView loadingImg = (LoadingImageView) view.findViewById(R.id.id_loadingDetail);
				loadingImg.startImgTask(imageView);
				// Page position shows imageList[position - 1], loaded by Glide with every cache
				// layer kept on disk.
				if(imageList != null && imageList.size() > position - 1){
					Glide.with(getApplicationContext())
					.load(Util.getString(imageList.get(position - 1).get("image"))).fitCenter()
					.placeholder(R.drawable.circle_collect_trans).diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(imageView);
					container.addView(view);
				}
			}
			return view;
		}
		public int getCount()
		{
			// Real pages plus the two edge pages, e.g. 5 images give 7 pages. The count is 0 until
			// an album is loaded.
			return numImage != 0 ? numImage + 2 : 0;
		}
		
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			View view = (View)object;
			container.removeView(view);
		}
		@Override
		public int getItemPosition(Object object)
		{
			// Every page is treated as changed on notifyDataSetChanged, because a new album puts
			// different images at the same positions.
			return POSITION_NONE;
		}
	}

	/**
	 * Stored state is looked up by album id but deleted by cover URL. The insert uses
	 * Integer.parseInt, so the id must be numeric or NumberFormatException is thrown.
	 */
	private void toggleCollect(String albumId)
	{
		if (collectDao.isAlbumExists(albumId))
		{
			collectDao.deletePic(mCoverUrl);
			changeColor(2);
			MyToast.showTextToast(ImageDetailsActivity.this, getResources().getString(R.string.alreadyCancelCollect));
		}
		else
		{
			CollectInfo cInfo = new CollectInfo(mCoverUrl, Integer.parseInt(albumId), item_num, -1);
			collectDao.insertPic(cInfo);
			changeColor(1);
			MyToast.showTextToast(ImageDetailsActivity.this, getResources().getString(R.string.alreadyCollect));
		}
	}

	/**
	 * The position argument is ignored; the click acts on mAlbumId at tap time, so it stays
	 * correct after an album switch.
	 */
	private class FavourImgClick implements View.OnClickListener
	{
		public FavourImgClick(int position)
		{
		}
		
		@Override
		public void onClick(View v)
		{
			toggleFavour(mAlbumId);
		}
	}

	/**
	 * position is a pager page number, mapped to imageList[position - 1]; nothing happens offline.
	 */
	private class CollectImgClick implements View.OnClickListener
	{
		private int position;
		
		public CollectImgClick(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View v)
		{
			if (BaseTools.isHasNetWork(ImageDetailsActivity.this)){
				StatisticsUtil.trace(getString(R.string.click_collect));
				StatisticsUtil.onEvent(ImageDetailsActivity.this, "click_collect");
				if(imageList != null && imageList.size() > 0){
					collectMap = imageList.get(position - 1);
				}
				toggleCollect(mAlbumId);
			}
		}
	}

	private class DownloadImgClick implements View.OnClickListener
	{
		private int position;
		public DownloadImgClick(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v)
		{
			if (BaseTools.isHasNetWork(ImageDetailsActivity.this))
			{
				StatisticsUtil.trace(getString(R.string.click_download));
				StatisticsUtil.onEvent(ImageDetailsActivity.this, "click_download");
				// filePath changes only when the page maps to an image with a URL; otherwise the
				// previous value stays.
				if (imageList != null && position - 1 >= 0 && imageList.size() > position - 1
						&& imageList.get(position - 1) != null && imageList.get(position - 1).get("image") != null)
				{
					filePath = imageList.get(position - 1).get("image").toString();
				}
				if (!isAlreadyDownloaded(filePath))
				{
					int downCount = mShareDao.getShareDownSize(mCurrentDate);
					int maxValue = mShareDao.getShareMax(mCurrentDate);
					// When the day's count has reached its allowance, the user is sent to share
					// instead, e.g. allowance 10 and count 10. A completed share raises the
					// allowance by 5 through mShareHandler.
					if(downCount >= maxValue){
						shareMethod(downCount);
					}else{
						AdvertisUtil.showDownAD(ImageDetailsActivity.this);
						StatisticsUtil.trace(getString(R.string.advertis_data),
								getString(R.string.advertisShowChance),getString(R.string.downloadAdvertis));
						StatisticsUtil.onEvent(ImageDetailsActivity.this.getApplicationContext(), "advertis_data",
								getString(R.string.advertisShowChance),getString(R.string.downloadAdvertis));
	    				new Thread(saveFileRunnable).start();
					}
				}
				else
				{
					MyToast.showTextToast(ImageDetailsActivity.this, getResources().getString(R.string.picAlreadyExit));
				}
			}
		}
	}

	/**
	 * 1 shows the collected look (red), 2 the uncollected look (white); other values change
	 * nothing.
	 */
	private void changeColor(int state)
	{
		switch (state)
		{
			case 1 :
				bottomWidget.getCollectFont().setImageDrawable(getResources().getDrawable(R.drawable.collect));
				bottomWidget.getCollectText().setTextColor(getResources().getColor(R.color.red));
				break;
			case 2 :
				bottomWidget.getCollectFont().setImageDrawable(getResources().getDrawable(R.drawable.iconfont_collection));
				bottomWidget.getCollectText().setTextColor(getResources().getColor(R.color.white));
				break;
			default :
				break;
		}
	}

	private void toggleFavour(String albumId)
	{
		StatisticsUtil.trace(getString(R.string.click_praise));
		StatisticsUtil.onEvent(ImageDetailsActivity.this, "click_praise");
		// An existing entry is updated with -1 rather than deleted, and a new one is added with 0.
		// ZAN_POSITION_CHANGE records the resulting liked state.
		if(favourDao.isAlbumExist(albumId)){
			favourDao.updateFavourPic(new FavourInfo(albumId, -1));
			changeFavourColor(2);
			SharePreUtil.saveBoolean(this, false, "ZAN_POSITION_CHANGE");
			MyToast.showTextToast(this, getString(R.string.unDigg));
		}else{
			favourDao.addFavourPicUrl(new FavourInfo(albumId, 0));
			changeFavourColor(1);
			SharePreUtil.saveBoolean(this, true, "ZAN_POSITION_CHANGE");
			MyToast.showTextToast(this, getString(R.string.digg));
		}
		// favourToggled flips on every tap and is reset to false whenever an album is loaded. It is
		// therefore true after an odd number of taps on the current album.
		favourToggled = !favourToggled;
		SharePreUtil.saveBoolean(this, favourToggled, "ZAN_CHANGE");
	}
	/**
	 * int state = 1 已赞状态； state = 2； 未赞状态
	 */
	private void changeFavourColor(int state){
		// Other values change nothing.
		switch (state)
        {
            case 1 :
            	bottomWidget.getHeartImage().setImageDrawable(getResources().getDrawable(R.drawable.red_heart));
                break;
            case 2 :
            	bottomWidget.getHeartImage().setImageDrawable(getResources().getDrawable(R.drawable.white_heart));
                break;
            default :
                break;
        }
	}
	
	/**
	 * Only the last URL segment is compared, so two URLs ending in the same file name count as one
	 * download. An empty path returns false.
	 */
	private boolean isAlreadyDownloaded(String imagePath)
	{
		if(!TextUtils.isEmpty(imagePath)){
			int lastSlashIndex = imagePath.lastIndexOf("/");
			String fileName = imagePath.substring(lastSlashIndex + 1);
			File file = new File(downloadPath + fileName);
			if (file.exists())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Case-insensitive linear search; returns -1 when the id is absent or the list is missing or
	 * empty.
	 */
	private int getCurrentPosition(String id){
		if(albumArr != null && albumArr.length > 0){
			for (int i = 0; i < albumArr.length; i++)
			{
				if(albumArr[i].equalsIgnoreCase(id)){
					return i;
				}
			}
		}
		return -1;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		StatisticsUtil.trace(getString(R.string.browseData), 
				getString(R.string.browseDataChange),getString(R.string.atlasClick));
		StatisticsUtil.onEvent(getApplicationContext(), "browse_data",
				getString(R.string.browseDataChange), getString(R.string.atlasClick));
		Intent intent = getIntent();
		boolean isNotifity = false ;
		if(intent != null){
			isNotifity = intent.getBooleanExtra("isNotifity", false);
		}
		// The first resume after onCreate has isPause false and loads the album. Later resumes
		// after a pause only clear the flag, unless the intent says it came from a notification.
		if (isPause && !isNotifity)
		{
			/** 重置 */
			isPause = !isPause;
		}else
		{
			try{
				initData();
				if(isNotifity){
					// The intent is replaced with one whose isNotifity is false, so the next
					// resume does not reload again.
					Intent intentNew = new Intent();
					intentNew.putExtra("isNotifity", false);
					setIntent(intentNew);
				}
			}catch (Exception e){}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Makes the next onResume skip the reload.
		isPause = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBool = false;
	    // Back on ACTION_DOWN finishes and returns false. Other keys, and Back with any other
	    // action, fall through to the default handling.
	    switch (keyCode){
	    	case KeyEvent.KEYCODE_BACK:
	    		if (event.getAction() == KeyEvent.ACTION_DOWN){
	    			if(isNotify){
	    				exitFinish();
	    			}else{
	    				finish();
	    			}
	    			break;
	    		}
	    	default:
	    		returnBool = super.onKeyDown(keyCode, event);
	     }
	     return returnBool;
	 }
	/**
	 * The intent is only handed back as result data with RESULT_OK; nothing is started here. Any
	 * exception is swallowed.
	 */
	private void exitFinish(){
		try{
			Intent intent = new Intent();
			intent.putExtra("isNotifity", false);
			intent.setClass(getApplicationContext(), MainActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		}catch (Exception e){
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}

/*
 * Builds the parameter map for each server call and starts a BaseAsynvTask with it and the
 * caller's Handler; no method here waits for or sees the response. TreeMap keeps the keys in
 * sorted order, whatever order they are put in. Home and channel requests also add the market
 * channel and version name read from the activity that ExitApplication reports as current, so a
 * current activity must exist when they are called.
 */
package com.norrono.girl.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.norrono.library.ExitApplication;
import com.norrono.library.util.BaseAsynvTask;
import com.norrono.library.util.Util;

import java.util.Map;
import java.util.TreeMap;

public class HttpRequest {
	/**
	 * Page size for the home list; topic requests send a fixed 18 instead.
	 */
	private static final int PAGESIZE = 20;

	public static void requestChannelData(String api, Handler mHandler) {
		Activity activity = ExitApplication.getInstance().currentActivity();
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		mMap.put("market", Util.getChannelNumber(activity));
		mMap.put("version", Util.getVersionName(activity));
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	/**
	 * 请求专题数据
	 * 
	 * @param api
	 * @param page
	 * @param mHandler
	 */
	public static void requestTopicData(String api, int page, Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		// The page number is sent as text, so page 2 becomes "2".
		mMap.put("page", page + "");
		mMap.put("pagesize", "18");
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	/**
	 * 请求首页数据接口
	 * 
	 * @param api
	 * @param currentPage
	 * @param keyword
	 * @param channelId
	 * @param mHandler
	 */
	public static void requestHomeData(String api, int currentPage,
			String keyword, String channelId, Handler mHandler) {
		Activity activity = ExitApplication.getInstance().currentActivity();
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		mMap.put("channel_id", channelId);
		// A null or empty keyword is sent as "", so the keyword key is always present.
		if (TextUtils.isEmpty(keyword))
			keyword = "";
		mMap.put("keyword", keyword);
		mMap.put("page", currentPage + "");
		mMap.put("pagesize", PAGESIZE + "");
		mMap.put("market", Util.getChannelNumber(activity));
		mMap.put("version", Util.getVersionName(activity));
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	/**
	 * 提交反馈意见接口
	 * 
	 * @param api
	 * @param content
	 * @param contact
	 * @param mHandler
	 */
	public static void requestFeedBackCommit(String api, String content,
			String contact, Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		mMap.put("content", content);
		mMap.put("contact", contact);
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	public static void requestAlbumDetail(String api, String mAlbumId,
			Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		mMap.put("album_id", mAlbumId);
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	public static void requestCheckupdate(String api, String versionName,
			int versioncode, String market, Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		mMap.put("os", "android");
		mMap.put("v", versionName);
		mMap.put("market", market);
		mMap.put("versioncode", versioncode + "");
		// Only this request passes "get" to execute; every other request here calls execute with
		// no argument.
		new BaseAsynvTask(mHandler, mMap).execute("get");
	}

	/**
	 * 请求热门专辑
	 * 
	 * @param api
	 * @param mHandler
	 */
	public static void requestAlbumHot(String api, Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	public static void requestNotice(String api, Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	public static void requestAlbumDigg(String api, String albumIdzan,
			String albumIdcai, Handler mHandler) {
		Map<String, String> mMap = new TreeMap<String, String>();
		mMap.put("api", api);
		mMap.put("zan", albumIdzan);
		mMap.put("cai", albumIdcai);
		new BaseAsynvTask(mHandler, mMap).execute();
	}

	/**
	 * 请求用户信息
	 * @param userId
	 * @param deviceId
	 * @param mHandler
     */
	public static void requestUserInfo(String userId, String deviceId, Handler mHandler) {
		Map<String, String> mMap = new TreeMap();
		mMap.put("userid", Util.getString(userId));
		mMap.put("deviceid", deviceId);
		// The key is the MD5 of userId, deviceId and MD5_KEY joined in that order. String
		// concatenation turns a null userId into the text "null" here, while the userid parameter
		// goes through Util.getString.
		String key = userId+deviceId+ Constant.MD5_KEY;
		key = Util.getMD5Str(key);
		mMap.put("key",key);
		// Unlike the other requests, app and api are fixed values here rather than arguments.
		mMap.put("app","4493");
		mMap.put("api","SHARE_LAIZHUAN");
		new BaseAsynvTask(mHandler,mMap).execute();
	}
}

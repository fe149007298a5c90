/*
 * Fetches a notice from "album.notice" and posts it as a system notification that opens
 * MainActivity. It is a lazy singleton: the first call to instance keeps that context and the
 * NotificationManager in static fields and ignores later contexts. getRequestData must run before
 * any notification is sent, because it builds mBuilder through initNotify. A reply flows from
 * noticeHandler to sendNotification, which takes the "data" object, then to sendNotificationInfo,
 * which fills in the builder and uses setIntent to attach the tap action.
 */
package com.norrono.girl.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.util.Constant;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.StatisticsUtil;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;

import java.util.Map;

import org.json.JSONObject;

public class NotificationService {

	private static Context mContext;
	private static NotificationService service = null;
	private static NotificationManager mNotificationManager;
	/**
	 * Created once by initNotify and reused for every later notification, so settings from earlier
	 * calls carry over unless overwritten.
	 */
	private NotificationCompat.Builder mBuilder;

	/**
	 * Only the first call sets the context and manager; later calls return the same instance
	 * whatever context they pass.
	 */
	public static NotificationService instance(Context context) {
		if (service == null) {
			service = new NotificationService();
			mContext = context;
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return service;
	}
	
	/**
	 * Creates the builder only once; each call resets title, ticker, time, sound and vibration.
	 */
	private void initNotify()throws Exception {
		if (mBuilder == null) {
			mBuilder = new NotificationCompat.Builder(mContext);
		}
		mBuilder.setContentTitle(mContext.getString(R.string.beautiful_pic))
				.setTicker(mContext.getString(R.string.beautiful_pic))
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 0, 10 })
				.setSmallIcon(R.drawable.logo);
	}
	
	/**
	 * Any exception from initNotify or the request is dropped without a log, and no notification
	 * follows.
	 */
	public void getRequestData(){
		try {
			initNotify();
			HttpRequest.requestNotice("album.notice", noticeHandler);
		} catch (Exception e) {
			
		}
	}
	
	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// Only a SUCCESS reply with a body is used; every other code is ignored.
				case HttpValue.SUCCESS:
					if (msg.obj != null) {
						sendNotification(msg.obj.toString());
					}
					break;
				default:
					break;
				}
			}
		};
	};
	
	private void sendNotification(String strData){
		try {
			JSONObject json = new JSONObject(strData);
			// Goes on only when the reply has a "data" key; that value is read as a string and
			// turned into a map.
			if(json != null && json.has("data")){
				strData = json.getString("data");
				Map<String,Object> jsonMap = JsonConvertor.getMap(strData);
				sendNotificationInfo(jsonMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires mBuilder to be set by an earlier getRequestData call. The "title" value is used for
	 * both the ticker and the text, and priority 2 is the maximum level in NotificationCompat.
	 */
	public void sendNotificationInfo(Map<String,Object> mapInfo) {		
		mBuilder.setContentTitle(mContext.getString(R.string.beautiful_pic))
				.setTicker(Util.getString(mapInfo.get("title")))
				.setContentText(Util.getString(mapInfo.get("title")))
				.setPriority(2)
				.setLargeIcon(
						BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.logo)).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setOngoing(false).setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 0, 10 });
		setIntent(mBuilder, mapInfo);
		// A fixed id is used, so each new notice replaces the one already shown.
		mNotificationManager.notify(Constant.TUISONG_ID, mBuilder.build());
		// Both preference flags are set to true only after the notification is posted.
		SharePreUtil.saveBoolean(mContext, true, "isNotifity");
		SharePreUtil.saveBoolean(mContext, true, "isFirst");
	}

	private void setIntent(NotificationCompat.Builder mBuilder, Map<String, Object> mapInfo) {
		// Logs the send through StatisticsUtil on every notification.
		StatisticsUtil.onEvent(mContext, "notification_send");
		StatisticsUtil.trace(mContext.getString(R.string.notification_send));
		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("albumId", Util.getString(mapInfo.get("album_id")));
		bundle.putString("itemNum", Util.getString(mapInfo.get("item_num")));
		bundle.putBoolean("isNotifity", true);
		String coverUrl = null;
		// coverUrl is media followed by image only when both are non-empty, for example "m/" and
		// "a.jpg" give "m/a.jpg"; otherwise it stays null.
		if(!TextUtils.isEmpty(Util.getString(mapInfo.get("media"))) && !TextUtils.isEmpty(Util.getString(mapInfo.get("image")))){
			coverUrl = Util.getString(mapInfo.get("media"))+Util.getString(mapInfo.get("image"));
		}
		bundle.putString("coverUrl",coverUrl);
		bundle.putString("CHANNELID",Util.getString(mapInfo.get("CHANNELID")));
		bundle.putString("media", Util.getString(mapInfo.get("media")));
		notificationIntent.putExtras(bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the latest notice's.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
	}
}

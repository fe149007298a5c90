/*
 * Thin static wrappers over the analytics calls. The four-argument forms attach exactly one
 * key-value pair to the event.
 */
package com.norrono.girl.util;

import android.content.Context;

import com.cnzz.sdk.dplus.Dplus;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to the two analytics services: onEvent to Umeng, trace to Dplus.
 */
public class StatisticsUtil {

	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	public static void onEvent(Context context, String id, String key, String value) {
		// A fresh map per call, so nothing is shared between events.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, id, map);
	}

	public static void trace(String event) {
		Dplus.track(event);
	}

	public static void trace(String event, String key, String value) {
		try {
			JSONObject properties = new JSONObject();
			properties.put(key, value);
			// If building the properties fails, the exception is only printed and the event is not
			// sent.
			Dplus.track(event, properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

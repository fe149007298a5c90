/*
 * Static helpers that store and read single values in Android SharedPreferences, where the tag
 * argument names the preferences file and the key names the entry inside it. Each save opens that
 * file in private mode and writes with apply(), so the value is visible in memory at once and
 * reaches disk in the background. Reads return "", 0, 0L or false when the entry is missing. The
 * boolean helpers use the key as both file name and entry name. The two delete helpers remove one
 * entry with a synchronous commit() and print and swallow any exception.
 */
package com.norrono.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {

	/**
	 * Name of the preferences file that deleteAuth removes entries from; it is not used as an
	 * entry key.
	 */
	public static final String SHARE_OBJECT_TAG = "base64";

	// 保存本地的key 标记
	public static final String FIRST_KEY = "FIRST_KEY";

	// 喜欢频道
	public static final String ZAN_CHANNEL_TAG = "ZAN_CHANNEL_TAG";
	public static final String ZAN_CHANNEL_KEY = "ZAN_CHANNEL_KEY";

	// 喜欢位置
	public static final String ZAN_POSITION_TAG = "ZAN_POSITION_TAG";
	public static final String ZAN_POSITION_KEY = "ZAN_POSITION_KEY";
	public static final String ZAN_CHANGE = "ZAN_CHANGE";
	public static final String ZAN_POSITION_CHANGE = "ZAN_POSITION_CHANGE";

	// 插屏广告
	public static final String INTERAD_TAG = "INTERAD_TAG";
	public static final String INTERAD_KEY = "INTERAD_KEY";

	// 原生广告
	public static final String NATIVE_TAG = "NATIVE_TAG";
	public static final String NATIVE_KEY = "NATIVE_KEY";

	// 广告配置
	public static final String AD_PLACE_TAG = "AD_PLACE_TAG";
	public static final String AD_PLACE_KEY = "AD_PLACE_KEY";

	// 广告更新
	public static final String AD_UPDATE_TAG = "AD_UPDATE_TAG";
	public static final String AD_UPDATE_KEY = "AD_UPDATE_KEY";

	// 用户更新
	public static final String UPDATE_USER_TAG = "UPDATE_USER_TAG";
	public static final String UPDATE_USER_KEY = "UPDATE_USER_KEY";

	public static void saveString(Context context, String tag, String key,
			String value) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		// apply() returns before the disk write finishes, so a getString call right after this one
		// in the same process already sees the new value.
		share.edit().putString(key, value).apply();
	}

	public static String getString(Context context, String tag, String key) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		// A missing key and a stored empty string both come back as "", so callers cannot tell
		// them apart.
		return share.getString(key, "");
	}

	public static void saveInt(Context context, String tag, String key,
			int value) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		share.edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String tag, String key) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		// A missing key reads as 0, the same as a stored 0.
		return share.getInt(key, 0);
	}

	/**
	 * The int is widened and stored as a long, so it must be read back with getLong; getInt on the
	 * same key throws ClassCastException because the stored type is Long.
	 */
	public static void saveLong(Context context, String tag, String key,
			int value) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		share.edit().putLong(key, value).apply();
	}

	public static void saveLong(Context context, String tag, String key,
			long value) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		share.edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String tag, String key) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		return share.getLong(key, 0l);
	}

	/**
	 * The key also names the file: saveBoolean(ctx, true, "FIRST_KEY") writes entry FIRST_KEY into
	 * a file named FIRST_KEY, and getBoolean must be given the same key to find it.
	 */
	public static void saveBoolean(Context context, boolean value, String key) {
		SharedPreferences share = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		share.edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		return share.getBoolean(key, false);
	}

	/**
	 * Works like saveString, but takes the value before the tag and key.
	 */
	public static void saveData(Context context, String jsonStr, String tag,
			String key) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		share.edit().putString(key, jsonStr).apply();
	}

	public static String getData(Context context, String tag,
			String key) {
		SharedPreferences share = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE);
		return share.getString(key, "");
	}

	/* 删除权限信息 */
	public static void deleteAuth(Context context, String key) {
		// Always targets the SHARE_OBJECT_TAG file, whatever file the key was written to.
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					SHARE_OBJECT_TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			// commit() writes synchronously on the calling thread; its boolean result is ignored.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 删除所存在的内容 */
	public static void deleteAll(Context context, String tag, String key) {
		// Unlike its name, this removes only the one key from the tag file, not the whole file.
		try {
			SharedPreferences preferences = context.getSharedPreferences(tag,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

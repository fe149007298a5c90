package com.norrono.girl.util;

import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an album.detail reply: {"data":{"title","media","before","after","beforeUrl","afterUrl",
 * "list":[{"image"},...]}}.
 */
public class JsonTools {
	private static final String[] KEYS = {"title", "media", "before", "after", "beforeUrl", "afterUrl"};

	/**
	 * The album's pictures in order, each a map whose "image" is the full URL (media + image). An
	 * unreadable reply gives an empty list.
	 */
	public static List<Map<String, Object>> getImageUrl(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject data = new JSONObject(json).getJSONObject("data");
			String media = data.isNull("media") ? "" : data.getString("media");
			list = JsonConvertor.getList(data.toString(), "list");
			for (Map<String, Object> map : list) {
				map.put("image", media + Util.getString(map.get("image")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * title, media, before, after, beforeUrl and afterUrl as strings, "" for a missing one. An
	 * unreadable reply gives an empty map.
	 */
	public static Map<String, String> getMapString(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject data = new JSONObject(json).getJSONObject("data");
			for (String key : KEYS) {
				map.put(key, data.isNull(key) ? "" : data.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}

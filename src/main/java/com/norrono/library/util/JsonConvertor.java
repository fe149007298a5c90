/*
 * Converts JSON text into Gson-mapped objects or into plain Maps and Lists built with org.json.
 * The map helpers copy only one level of keys per object, so nested objects and arrays stay as
 * JSONObject and JSONArray values. getList, jsonArray2List and both searchJsonConvertor variants
 * build on getMap and jsonArray2List. Most failures are caught and printed, and depending on the
 * method they yield null, an empty collection, or whatever was collected before the error.
 */
package com.norrono.library.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConvertor {
    final static String TAG = "JsonConvertor";
    /**
     * One shared Gson instance, reused by getObject.
     */
    private static Gson gson = new Gson();

    /**
     * Returns null when Gson cannot parse or map the text, because the exception is printed and
     * swallowed.
     */
    public static <T> T getObject(String jsonString, Class<T> cls) {
        T t = null;
        try {
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> ArrayList<T> jsonToList(String json, Class<T> classOfT) {
        // The array is first read as generic JsonObject elements, and each element is then mapped
        // to classOfT on its own, since a generic List type loses its element class at runtime.
        // Parse errors are not caught here.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjs = new Gson().fromJson(json, type);
        ArrayList<T> listOfT = new ArrayList<T>();
        for (JsonObject jsonObj : jsonObjs) {
            listOfT.add(new Gson().fromJson(jsonObj, classOfT));
        }
        return listOfT;
    }

    /**
     * JSONObject to Map
     *
     * @param jsonString
     * @return Map
     */
    public static Map<String, Object> getMap(String jsonString) {
        // Copies the top-level keys of one JSON object into a HashMap; for example
        // {"a":1,"b":{"c":2}} gives a=1 and b as a JSONObject, and JSON null values are stored as
        // JSONObject.NULL. Returns null when the text is not a valid JSON object.
        JSONObject jsonObject;
        Map<String, Object> map = null;
        try {

            jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            map = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            Log.i(TAG, "can not parse json:" + jsonString);
            e.printStackTrace();
            map = null;
        }

        return map;
    }

    /**
     * JSONObject to Map
     *
     * @param jsonString
     * @return Map
     */
    public static HashMap<String, Map<String, Object>> getMapInMapInMap(String jsonString, String keyword) {
        // Reads the object under keyword and, for each of its entries, copies that entry's own
        // object fields into a map; for example {"k":{"a":{"x":1}}} with keyword "k" gives a →
        // {x=1}. Returns null when the keyword is missing or any level fails to parse, including
        // an entry whose value is not an object.
        JSONObject jsonObject0;
        try {
            jsonObject0 = new JSONObject(jsonString);
            if (jsonObject0.has(keyword)) {
                String jsonString0 = jsonObject0.get(keyword).toString();
                JSONObject innerJsonObject = new JSONObject(jsonString0);
                Iterator<String> keyIter0 = innerJsonObject.keys();
                String key0;
                String value0;

                HashMap<String, Map<String, Object>> value = new HashMap<String, Map<String, Object>>();
                while (keyIter0.hasNext()) {
                    key0 = keyIter0.next();
                    value0 = innerJsonObject.get(key0).toString();

                    JSONObject innerJsonObject1 = new JSONObject(value0);
                    Iterator<String> keyIter1 = innerJsonObject1.keys();
                    String key1;
                    Object value1;

                    Map<String, Object> innerValue = new HashMap<String, Object>();
                    while (keyIter1.hasNext()) {
                        key1 = keyIter1.next();
                        value1 = innerJsonObject1.get(key1);
                        innerValue.put(key1, value1);
                    }
                    value.put(key0, innerValue);
                }
                return value;
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return null;
    }


    /**
     * Collects the objects in the array under key as maps. An error stops the loop but the list is
     * still returned, so a missing key gives an empty list and a non-object element keeps only the
     * items before it.
     */
    public static List<Map<String, Object>> getList(String jsonString, String key) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Map<String, Object> map = getMap(item.toString());
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * JSONArray To List<Map>
     *
     * @param jsonArrayString
     * @return List<Map>
     */
    public static List<Map<String, Object>> jsonArray2List(String jsonArrayString) {

        // The same per-element conversion for a bare JSON array; the result is empty when the text
        // is not an array, and partial when an element is not an object.
        JSONObject item;
        Map<String, Object> map;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);

            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.getJSONObject(i);
                map = getMap(item.toString());
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /***
     * json “{“key1”:[{},{}], jsonObject
     *
     * @param jsonString
     * @return
     */
    public static Map<String, List<Map<String, Object>>> searchJsonConvertor(String jsonString) {
        // Treats every top-level value as an array of objects; for example {"a":[{"x":1}],"b":"t"}
        // gives a → [{x=1}] and b → an empty list, because jsonArray2List swallows the parse error
        // for "t". Invalid outer JSON yields an empty map, never null.
        JSONObject jsonObject;
        Map<String, List<Map<String, Object>>> value = new HashMap<String, List<Map<String, Object>>>();
        try {
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            List<Map<String, Object>> itemList;

            String key;
            String arrayText;

            while (keyIter.hasNext()) {
                key = keyIter.next();
                arrayText = jsonObject.get(key).toString();
                itemList = jsonArray2List(arrayText);//jsonArray到List<Map>
                value.put(key, itemList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Map<String, List<Map<String, Object>>> searchJsonConvertor(String jsonString, String keyWord) {
        // Applies the same conversion to the object stored under keyWord; a missing keyWord or
        // invalid JSON gives an empty map.
        JSONObject rootObject;
        Map<String, List<Map<String, Object>>> value = new HashMap<String, List<Map<String, Object>>>();
        try {
            rootObject = new JSONObject(jsonString);
            if (rootObject.has(keyWord)) {
                String jsonString0 = rootObject.get(keyWord).toString();
                JSONObject jsonObject;
                jsonObject = new JSONObject(jsonString0);
                Iterator<String> keyIter = jsonObject.keys();
                List<Map<String, Object>> itemList;

                String key;
                String arrayText;

                while (keyIter.hasNext()) {
                    key = keyIter.next();
                    arrayText = jsonObject.get(key).toString();
                    itemList = jsonArray2List(arrayText);//jsonArray到List<Map>
                    value.put(key, itemList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * json "{"key1":{ [{},{},{}], [{},{},{}], [{},{},{}]}
     *
     * @param jsonString
     * @return Map
     */
    public static HashMap<String, Map<String, Object>> getMapInMapMap(String jsonString, String keyword) {
        // Reads the object under keyword, whose values are arrays of objects, builds a map from
        // each array element's fields, and stores it under that value's key. Returns null when the
        // keyword is missing or any part fails to parse.
        JSONObject jsonObject0;
        try {
            jsonObject0 = new JSONObject(jsonString);

            if (jsonObject0.has(keyword)) {
                String jsonString0 = jsonObject0.get(keyword).toString();
                JSONObject innerJsonObject = new JSONObject(jsonString0);
                Iterator<String> keyIter0 = innerJsonObject.keys();
                String key0;
                String value0;

                HashMap<String, Map<String, Object>> value = new HashMap<String, Map<String, Object>>();
                while (keyIter0.hasNext()) {
                    key0 = keyIter0.next();
                    value0 = innerJsonObject.get(key0).toString();

                    // Each value must itself be a JSON array; a plain object here throws and makes
                    // the whole result null.
                    JSONArray innerJsonArr = new JSONArray(value0);
                    Object obj;

                    String key1;
                    Object value1;
                    Map<String, Object> innerValue;
                    for (int i = 0; i < innerJsonArr.length(); i++) {
                        obj = innerJsonArr.get(i);

                        JSONObject innerJsonObject1 = new JSONObject(obj.toString());
                        Iterator<String> keyIter1 = innerJsonObject1.keys();

                        innerValue = new HashMap<String, Object>();
                        while (keyIter1.hasNext()) {
                            key1 = keyIter1.next();
                            value1 = innerJsonObject1.get(key1);
                            innerValue.put(key1, value1);
                        }
                        value.put(key0, innerValue);
                    }
                }
                return value;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getHeadImage(final String headImages) {
        // Walks data, then userInfo, then face, parsing each step's text again as JSON; face must
        // be a JSON array of image paths.
        String faceUrl = null;
        try {
            String dataText = new JSONObject(headImages).getString("data");
            JSONObject data = new JSONObject(dataText);
            String userInfoText = data.getString("userInfo");
            JSONObject userInfo = new JSONObject(userInfoText);
            String face = userInfo.getString("face");

            // Default host, used when data carries no imageUrl field.
            String host = "192.168.0.193";
            if (data.has("imageUrl"))
                host = data.getString("imageUrl");

            JSONArray faceContent = new JSONArray(face);
            // only the first face image is used
            if (faceContent.length() > 0) {
                faceUrl = "http://" + host + "/" + faceContent.getString(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return faceUrl;
    }


}

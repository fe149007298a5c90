/* Stand-in for the CNZZ Dplus analytics SDK's Dplus (the SDK is not served here): records each call in the log. */
package com.cnzz.sdk.dplus;

import android.util.Log;

import org.json.JSONObject;

public class Dplus {

    private static final String TAG = "Dplus";

    public static void track(String event) {
        Log.i(TAG, "track " + event);
    }

    public static void track(String event, JSONObject properties) {
        Log.i(TAG, "track " + event + " " + properties);
    }

    public static void registerSuperProperty(String key, Object value) {
        Log.i(TAG, "registerSuperProperty " + key + "=" + value);
    }

    public static void onKillProcess() {
        Log.i(TAG, "onKillProcess");
    }
}

/* Stand-in for the CNZZ Dplus analytics SDK's DplusConfig (the SDK is not served here): records each call in the log. */
package com.cnzz.sdk.dplus;

import android.content.Context;
import android.util.Log;

public class DplusConfig {

    private static final String TAG = "DplusConfig";

    public static void setToken(Context context, String token) {
        Log.i(TAG, "setToken " + token);
    }

    public static void setChannel(String channel) {
        Log.i(TAG, "setChannel " + channel);
    }

    public static void setSession_timeout(long seconds) {
        Log.i(TAG, "setSession_timeout " + seconds);
    }
}

/* Stand-in for the Umeng analytics SDK's AnalyticsConfig (the SDK is not served here): records each call in the log. */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
        Log.i("AnalyticsConfig", "setChannel " + channel);
    }
}

/* Stand-in for the Baidu ad SDK's NativeResponse (the SDK is not served here): a placeholder native ad without an image. */
package com.baidu.mobad.feeds;

import android.util.Log;
import android.view.View;

public class NativeResponse {

    private final String title;

    NativeResponse(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return "";
    }

    public void recordImpression(View view) {
        Log.i("NativeResponse", "impression " + title);
    }

    // a click opens nothing here
    public void handleClick(View view) {
        Log.i("NativeResponse", "click " + title);
    }
}

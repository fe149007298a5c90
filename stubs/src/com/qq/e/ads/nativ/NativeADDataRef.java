/* Stand-in for the GDT ad SDK's NativeADDataRef (the SDK is not served here): a placeholder native ad without an image. */
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

public class NativeADDataRef {

    private final String title;

    NativeADDataRef(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return "";
    }

    public void onExposured(View view) {
        Log.i("NativeADDataRef", "exposure " + title);
    }

    // a click opens nothing here
    public void onClicked(View view) {
        Log.i("NativeADDataRef", "click " + title);
    }
}

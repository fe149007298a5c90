/* Stand-in for the Baidu ad SDK's BaiduNative (the SDK is not served here): every request is filled with a few placeholder native ads. */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each makeRequest only logs its keywords and then, on the main thread, hands the listener three
 * placeholder ads; nothing here calls onNativeFail.
 */
public class BaiduNative {

    public interface BaiduNativeNetworkListener {

        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode reason);
    }

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        Log.i("BaiduNative", "request " + adPlaceId + " keywords " + parameters.keywords);
        final List<NativeResponse> list = new ArrayList<NativeResponse>();
        for (int i = 1; i <= 3; i++) {
            list.add(new NativeResponse("AD " + i));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeLoad(list);
            }
        });
    }
}

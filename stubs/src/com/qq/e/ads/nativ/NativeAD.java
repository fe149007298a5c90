/* Stand-in for the GDT ad SDK's NativeAD (the SDK is not served here): every request is filled with a few placeholder native ads. */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real SDK, this loads nothing from the network: loadAD gives at most three
 * placeholders and never calls onNoAD.
 */
public class NativeAD {

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);
    }

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        Log.i("NativeAD", "request " + posId + " count " + count);
        final List<NativeADDataRef> list = new ArrayList<NativeADDataRef>();
        for (int i = 1; i <= Math.min(count, 3); i++) {
            list.add(new NativeADDataRef("AD " + i));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(list);
            }
        });
    }
}

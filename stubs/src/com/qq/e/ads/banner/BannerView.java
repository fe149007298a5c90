/* Stand-in for the GDT ad SDK's BannerView (the SDK is not served here): shows a plain placeholder banner. */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    private final String posId;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
        float density = activity.getResources().getDisplayMetrics().density;
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinWidth((int) (320 * density));
        setMinHeight((int) (50 * density));
    }

    // the placeholder never changes, so there is nothing to refresh
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("BannerView", "show " + posId);
                listener.onADReceiv();
            }
        });
    }
}

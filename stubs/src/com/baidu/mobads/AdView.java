/* Stand-in for the Baidu ad SDK's AdView (the SDK is not served here): shows a plain placeholder banner. */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {

    private AdViewListener listener;

    public AdView(Context context, final String adPlaceId) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinWidth((int) (320 * density));
        setMinHeight((int) (48 * density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AdView", "click " + adPlaceId);
                listener.onAdClick(new JSONObject());
            }
        });
        // the ad "arrives" once the caller has set its listener and added the view
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("AdView", "show " + adPlaceId);
                listener.onAdReady(AdView.this);
                listener.onAdShow(new JSONObject());
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }
}

/* Stand-in for the GDT ad SDK's InterstitialAD (the SDK is not served here): a placeholder ad, received after loadAD, shown in a plain dialog. */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * loadAD here fetches nothing and always reports onADReceive on the main thread, never onNoAD,
 * whereas the real SDK requests an ad from its network; each load then allows one show, a plain
 * dialog reading AD.
 */
public class InterstitialAD {

    private final Activity activity;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.i("InterstitialAD", "not loaded yet " + posId);
            return;
        }
        Log.i("InterstitialAD", "show " + posId);
        loaded = false;
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(activity.getResources().getDisplayMetrics().heightPixels / 3);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADOpened();
    }

    public void closePopupWindow() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // (sic) the SDK's spelling
    public void destory() {
        loaded = false;
    }
}

/* Stand-in for the GDT ad SDK's AbstractInterstitialADListener (the SDK is not served here). */
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceive();

    public void onADOpened() {
    }

    public void onADClosed() {
    }
}

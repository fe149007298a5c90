/* Stand-in for the GDT ad SDK's AbstractBannerADListener (the SDK is not served here). */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}

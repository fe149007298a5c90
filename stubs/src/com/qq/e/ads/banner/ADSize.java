/* Stand-in for the GDT ad SDK's ADSize (the SDK is not served here). */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}

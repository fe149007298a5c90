/* Stand-in for the Baidu ad SDK's NativeErrorCode (the SDK is not served here). */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}

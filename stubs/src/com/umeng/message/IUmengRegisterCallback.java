/* Stand-in for the Umeng push SDK's IUmengRegisterCallback (the SDK is not served here). */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}

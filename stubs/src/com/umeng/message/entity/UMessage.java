/* Stand-in for the Umeng push SDK's UMessage (the SDK is not served here): a push message's title, text and custom payload. */
package com.umeng.message.entity;

public class UMessage {

    public String title;
    public String text;
    // set for a custom (silent) message, null for a notification
    public String custom;

    public UMessage(String title, String text, String custom) {
        this.title = title;
        this.text = text;
        this.custom = custom;
    }
}

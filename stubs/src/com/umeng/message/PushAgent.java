/* Stand-in for the Umeng push SDK's PushAgent (the SDK is not served here): registers with a token made from the device id and hands delivered messages to the message handler. */
package com.umeng.message;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart");
    }

    public void enable(final IUmengRegisterCallback callback) {
        final String token = "umeng-"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "registered " + token);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(token);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    // notifications posted here carry no tap action, so the click handler is only recorded
    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
        Log.i(TAG, "setNotificationClickHandler");
    }

    /** What the push service does when a message arrives. */
    public void deliver(final UMessage msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (msg.custom != null) {
                    messageHandler.dealWithCustomMessage(context, msg);
                } else {
                    NotificationManager manager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(msg.hashCode(), messageHandler.getNotification(context, msg));
                }
            }
        });
    }
}

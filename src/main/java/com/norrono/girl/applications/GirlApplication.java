/*
 * Subclass of the application object that starts the Umeng push agent when the process is created
 * and routes incoming push traffic. onCreate gets the PushAgent, records the app start, enables
 * registration with mRegisterCallback, and then installs the message and click handlers in
 * pushYoumeng. A custom push message triggers statistics logging and a data request through
 * NotificationService.
 */
package com.norrono.girl.applications;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.norrono.girl.service.NotificationService;
import com.norrono.girl.util.StatisticsUtil;
import com.norrono.library.ExitApplication;
import com.elvetec.girl.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class GirlApplication extends ExitApplication {

	public Handler handler = new Handler();
	private PushAgent mPushAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mPushAgent = PushAgent.getInstance(GirlApplication.this);
		mPushAgent.onAppStart();
        //注册推送服务
		mPushAgent.enable(mRegisterCallback);
		// This must run after mPushAgent is assigned above, because pushYoumeng calls setters on
		// it.
		pushYoumeng();
	}

	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			handler.post(new Runnable() {

				@Override
				public void run() {

				}
			});
		}
	};

	private void pushYoumeng() {
		//在用户定制的handler里处理自定义消息
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// A Handler built with no arguments binds to the Looper of the thread that
				// delivers the message, so the work runs later on that thread instead of inside
				// this callback.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// Any failure in the logging or in the data request is caught and dropped,
						// so one bad message does not throw out of the posted runnable.
						try {
							 // 友盟统计用户发送了通知
							StatisticsUtil.onEvent(context, "notification_send");
							StatisticsUtil.trace(context.getString(R.string.notification_send));

							NotificationService.instance(context)
									.getRequestData();
						} catch (Exception e) {
						}
					}
				});
			}
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				return super.getNotification(context, msg);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
}

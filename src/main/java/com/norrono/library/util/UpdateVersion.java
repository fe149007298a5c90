/*
 * Runs the app-update flow: a confirm dialog either reports a declined update to the caller's
 * Handler or starts an APK download into external storage. When the download starts, the Handler
 * receives a message whose what is Constant.NOTIF_SUCCESS. When it finishes, the file goes to the
 * system installer only if it passes the package and signature check; otherwise the Handler gets
 * an empty message with what 0. Separate helpers post a notification that opens MainActivity and
 * show a dialog that calls Util.uninstall for a given package.
 */
package com.norrono.library.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norrono.girl.util.BaseTools;
import com.norrono.library.MainActivity;
import com.norrono.library.R;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpdateVersion {


	/**
	 * 显示升级dialog
	 * 
	 * @param context
	 * @param handler
	 * @param apkurl
	 */
	public static void showUpdateDialog(final Context context,
			final Handler handler, final String apkurl) {
		// Message.obtain() leaves what at 0, so cancelling or declining sends the Handler a
		// message with what 0, the same value a rejected download sends.
		final Message updatemsg = Message.obtain();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.versionUpdate));
		builder.setMessage(context.getString(R.string.updateNewVersion));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendMessage(updatemsg);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(context.getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Any exception from downloadApk is swallowed, and in that case the
							// Handler receives no message.
							downloadApk(context, handler, apkurl);
						} catch (Exception e) {
						}
					}
				});
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendMessage(updatemsg);
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 下载应用
	 */
	public static void downloadApk(final Context context,
			final Handler handler, String apkurl) throws Exception {
		final Message updatemsg = new Message();
		FinalHttp finalHttp = new FinalHttp();

		// Fallback name when the URL has no "/": "/4493_" plus the version name plus ".apk", for
		// example "/4493_2.1.apk".
		StringBuffer sb = new StringBuffer();
		sb.append("/4493_");
		sb.append(Util.getVersionName(context));
		sb.append(".apk");
		String apkName = sb.toString();

		if (!TextUtils.isEmpty(apkurl) && apkurl.contains("/")) {
			apkName = apkurl.substring(apkurl.lastIndexOf("/"), apkurl.length());
		}

		// The file is saved directly in the external storage root, not in an app-specific folder.
		finalHttp.download(
				apkurl,
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ apkName, new AjaxCallBack<File>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						t.printStackTrace();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onStart() {
						try {
							// This fires when the download begins, not when it completes, so
							// NOTIF_SUCCESS means "download started".
							updatemsg.what = Constant.NOTIF_SUCCESS;
							handler.sendMessage(updatemsg);
						} catch (Exception e) {
						}
						super.onStart();
					}

					@Override
					public void onSuccess(File t) {
						// Installation is attempted before the superclass callback runs.
						installApk(t);
						super.onSuccess(t);
					}

					private void installApk(File apkFile) {
						try {
							// Only a file with this app's package name and signatures goes to the
							// installer.
							if (apkFile.exists() && BaseTools.isSameSignedPackage(context, apkFile)) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.addCategory("android.intent.category.DEFAULT");
								intent.setDataAndType(Uri.fromFile(apkFile),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							} else {
								// updatemsg was sent at onStart and can't be sent again
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 发送通知
	 * 
	 * @param context
	 */
	public static void sendNotification(Context context,
			NotificationManager notificationManager) {
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 100 with flags 0; tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100,
				intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		// The text is fixed and no progress is shown; auto-cancel removes the notification when it
		// is tapped.
		builder.setContentTitle(context.getString(R.string.loading))
				.setContentText(context.getString(R.string.loadingForYou))
				.setTicker(context.getString(R.string.loadingForYou))
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.logo))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent).setPriority(0)
				.setAutoCancel(true).setOngoing(false);
		Notification notification = builder.build();
		// Because the ID is fixed, a repeated call replaces the earlier notification instead of
		// adding another.
		notificationManager.notify(Constant.NOTIFICATION_ID, notification);
	}

	/**
	 * 卸载
	 * 
	 * @param context
	 * @param apkPackageName
	 */
	public static void unInstallDialog(final Context context,
			final String apkPackageName) {
		// Only a positive button is set, so dismissing the dialog any other way does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.checkOldVersion));
		builder.setPositiveButton(context.getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.uninstall(context, apkPackageName);
						dialog.dismiss();
					}
				});
		builder.show();
	}

}

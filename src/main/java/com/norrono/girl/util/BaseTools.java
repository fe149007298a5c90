/*
 * Static helpers shared by the app's screens: display width, installed version name, network
 * checks, device and action-bar probes by reflection, a download notification, a running-service
 * lookup and the in-app update flow. The update flow runs from showUpdateDialog. When the user
 * confirms, it downloads an APK to external storage and passes it to the package installer only
 * after isSameSignedPackage confirms the archive carries this app's package name and signatures.
 * Progress and outcome are reported to the caller's Handler. setImageZan applies a like count
 * changed on another screen, using flags left in shared preferences, and may start a fresh
 * home-page request through HttpRequest.
 */
package com.norrono.girl.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.adapter.ImageGridAdapter;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class BaseTools {
	/**
	 * Version name used to build the download file name. It is filled from getVersionName on a
	 * confirmed download and then reused.
	 */
	private static String version;
	/**
	 * Source URL handed to the download; it is read at the moment the user confirms the update.
	 */
	private static String apkurl;
	private static int apkSize;
	/**
	 * 获取屏幕宽度
	 * @param activity
	 * @return
	 */
	public static final int getWindowsWidth(Activity activity) {
		// Reads the default display's metrics into dm. widthPixels follows the current
		// orientation, so the result changes when the device rotates.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * 获取版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		// Starts empty, so a failed lookup returns "" rather than null.
		String versionName = "";
		// The lookup uses a fixed package name rather than context.getPackageName(), so the result
		// is "" whenever the running package has a different name.
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo("com.elvetec.girl", 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static void checkUpdateInfo(final Context context,
			final Handler handler) {
	}

	/**
	 * 提示更新
	 * 
	 * @param context
	 * @param handler
	 */
	@SuppressWarnings("deprecation")
	public static void showUpdateDialog(final Context context, final Handler handler) {
		// updatemsg carries the dialog's first send: what 0 on cancel, or SHOWPROGRESS when the
		// download starts. A sent Message can't be sent again, so a failure or a rejected file
		// after that start sends a new what 0. A what of 0 means the flow ended without an install.
		final Message updatemsg = Message.obtain();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.versionUpdate));
		builder.setMessage(context.getString(R.string.updateNewVersion));
		// Dismissing the dialog with back is handled like the cancel button, so the handler gets
		// what 0 on both exits that don't start a download.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				updatemsg.what = 0;
				handler.sendMessage(updatemsg);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A new FinalHttp client is made per confirmation; the download runs
				// asynchronously and reports through the AjaxCallBack below.
				FinalHttp finals = new FinalHttp();
				StringBuffer sb = new StringBuffer();
				// The target is the external storage root plus a fixed prefix, the version and
				// ".apk". For version "2.1" the file is the storage root followed by /mntp2.1.apk,
				// so each version gets its own file name.
				sb.append("/mntp");
				// The version is fetched only while the cache is null or empty, so a failed
				// lookup, which returns "", is tried again on the next confirmation.
				if(version==null||"".equals(version)){
					version = BaseTools.getVersionName(context);
				}
				sb.append(version);
				sb.append(".apk");
                finals.download(apkurl,
                                Environment.getExternalStorageDirectory().getAbsolutePath() + sb.toString(),
                                new AjaxCallBack<File>() {

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        t.printStackTrace();
                                        MyToast.showTextToast(context, context.getString(R.string.loadFailure));
                                        handler.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void onLoading(long count, long current) {
                                        super.onLoading(count, current);
                                    }

                                    @Override
                                    public void onStart() {
                                        updatemsg.what = Constant.SHOWPROGRESS;
                                        handler.sendMessage(updatemsg);
                                        super.onStart();
                                    }

                                    @Override
                                    public void onSuccess(File t) {
                                        // The downloaded file goes through the signature check
                                        // before the base callback runs.
                                        installApk(t);
                                        super.onSuccess(t);
                                    }

                                    // 安装
                                    private void installApk(File file) {
                                        // The file is installed only if it exists and
                                        // isSameSignedPackage accepts it. Otherwise what 0 is sent
                                        // and the file stays on disk.
                                        if (file.exists() && isSameSignedPackage(context, file)) {
                                            Intent intent = new Intent();
                                            // 执行动作
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.addCategory("android.intent.category.DEFAULT");
                                            // 执行的数据类型
                                            intent.setDataAndType(Uri.fromFile(file),
                                                    "application/vnd.android.package-archive");
                                            // ACTION_VIEW with a file URI and the APK MIME type
                                            // hands the file to the system installer through the
                                            // dialog's context.
                                            context.startActivity(intent);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                });
			}
		});
		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updatemsg.what = 0;
				handler.sendMessage(updatemsg);
				dialog.dismiss();
			}
		});
		// Nothing blocks here; the download starts only from the positive button's callback.
		builder.show();
	}

	public static boolean isSameSignedPackage(Context context, File file) {
		PackageManager pm = context.getPackageManager();
		// Reads the archive's manifest and signatures without installing it; null means the file
		// could not be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// The archive must declare the running app's package name. An archive for any other
		// package returns false before signatures are compared.
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both signature arrays must be present, the archive's must be non-empty, and the two
			// must match element by element in the same order. An archive signed with an extra or
			// a different certificate is therefore rejected.
			return installed.signatures != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发起Notification后震动手机,千万要注意加上权限<uses-permission
	 * name="android.permission.VIBRATE"/>，
	 * 
	 * @param context
	 * @param mNotificationManager
	 */
	@SuppressWarnings("deprecation")
	public static void sendNotification(Context context, NotificationManager mNotificationManager) {
		// 点击Notification后启动进入的页面
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 100 with flags 0: an existing PendingIntent for the same intent and code is
		// returned as it is.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100,
				intent, 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setContentTitle(context.getString(R.string.loadApk))// 设置通知栏标题
				.setContentText(context.getString(R.string.downloadApk)) // 设置通知栏显示内容
				.setTicker(context.getString(R.string.downloadApk))// 通知首次出现在通知栏，带上升动画效果的
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo)) // 设置通知大图标
				.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
				.setContentIntent(contentIntent).setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
				.setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
				.setOngoing(false)// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)而不是等待着做某事，他们同时也是表示耗时间的一些操作
				.setDefaults(Notification.DEFAULT_VIBRATE);// 向通知添加振动效果
		Notification notification = mBuilder.build();
		// Posting under NOTIFICATION_ID replaces any earlier notification with that id instead of
		// adding another.
		mNotificationManager.notify(Constant.NOTIFICATION_ID, notification);
	}

	
	public static boolean isOnline(Context context) {
		// Starts true. It is cleared only when neither Wi-Fi nor mobile reports connected, when
		// the service is missing, or when an exception occurs; other network types are not
		// checked.
		boolean online = true;
		try{
			ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr != null) {
				NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Example: Wi-Fi info null and mobile disconnected gives false, while mobile
				// connected alone gives true.
				if ((null == wifiNetInfo || !wifiNetInfo.isConnected())
						&& (null == mobNetInfo || !mobNetInfo.isConnected())) {
					online = false;
				}
			} else {
				online = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			online = false;
		}
		return online;
	}
	/**
	 * 检查网络，没有网络提示信息
	 * 
	 * @param cx
	 * @return 有网络返回true，否则返回false
	 */
	public static boolean isHasNetWork(Context cx) {
		// Gives the same result as isOnline and also shows a no-network toast in the false case,
		// so callers need not show their own message.
		if (isOnline(cx)) {
			return true;
		} else {
			MyToast.showTextToast(cx, cx.getResources().getString(R.string.no_network));
			return false;
		}
	}
	/**
	 * 检查是否有smartBar
	 * @return
	 */
	public static boolean hasSmartBar() {
		// First asks Build.hasSmartBar by reflection; its answer is used whenever that method
		// exists and returns.
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        	// Fallback when the method is absent or the call fails: device "mx2" gives true and
        	// every other device false. The "mx"/"m9" branch gives the same false as the final
        	// return.
        	if (Build.DEVICE.equals("mx2")){
				return true;
			}else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")){
				return false;
			}
		}
		  
		  return false;
	}
	/**
	 * 设置ActionBar的顶部navigation、tab等部分是否隐藏，因系统权限方法是隐藏的，这里使用反射进行调用
	 * @param actionbar
	 * @param hidden
	 */
	public static void setActionModeHeaderHidden(ActionBar actionbar,boolean hidden){
		// Every reflection and invocation failure is printed and swallowed, so on a platform
		// without this method the call does nothing.
		try {
			Method method = Class.forName("android.app.ActionBar").getMethod(
					"setActionModeHeaderHidden",boolean.class);
			try {
				method.invoke(actionbar,hidden);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void setImageZan(Context context, String mId, ImageGridAdapter mAdapter, Handler mZanHandler) {
		// Nothing happens unless ZAN_CHANGE is set. The flag is cleared only when the stored
		// channel id matches mId, ignoring case, so a list for another channel leaves the flag for
		// the matching one.
		boolean zanChange = SharePreUtil.getBoolean(context,"ZAN_CHANGE");
		if(zanChange){
			String mChannelId = SharePreUtil.getString(context, "ZAN_CHANNEL_TAG", "ZAN_CHANNEL_KEY");
			if(!TextUtils.isEmpty(mChannelId)){
				if(mId.equalsIgnoreCase(mChannelId)){
					// The flag is cleared before the position bounds check, so an out-of-range
					// position uses up the change without updating any item.
					SharePreUtil.saveBoolean(context, false, "ZAN_CHANGE");
					//这里判斷當前修改後的圖集是哪一個，并替換
					int position = SharePreUtil.getInt(context, "ZAN_POSITION_TAG", "ZAN_POSITION_KEY");
					// The position must index the adapter's current list; with 5 items, a stored
					// position of 5 is skipped.
					if(mAdapter!=null && mAdapter.getmImageList()!=null && mAdapter.getmImageList().size()>position){
						Map<String, Object> map = mAdapter.getmImageList().get(position);
						boolean zanPositionChange = SharePreUtil.getBoolean(context, "ZAN_POSITION_CHANGE");
						// Util.getInt parses the stored count. A like turns "7" into "8" and an
						// unlike turns it into "6"; the result is written back as a string.
						int zanNum = Util.getInt(map.get("zan"));
						if(zanPositionChange){//点赞
							zanNum = zanNum+1;
							map.put("zan", ""+zanNum);
						}else{//取消点赞
							zanNum = zanNum-1;
							map.put("zan", ""+zanNum);
						}
						// Positions 0 to 20 re-request page 0 of the home list for this channel
						// with an empty keyword, with results going to mZanHandler. Later
						// positions keep only the local edit.
						if(position<=20){//只重新请求首页前面的数据
							HttpRequest.requestHomeData(Constant.ALBUM_HOME, 0, "",mId, mZanHandler);
						}
						// Sets the same list instance back on the adapter; its map was already
						// changed in place.
						mAdapter.setmImageList(mAdapter.getmImageList());
					}
				}
			}
		}
	}

	/**
	 * 检测服务是否启动
	 * @param cxt
	 * @param serviceClassName
	 * @return
	 */
	public static boolean isServiceRunning(Context cxt, final String serviceClassName){
		final ActivityManager activityManager = (ActivityManager) cxt.getSystemService
				(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system reports. The match is on the
		// exact, case-sensitive class name.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices
				(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
				return true;
			}
		}
		return false;
	}
}

/*
 * Robolectric tests that start the app through AppDriver and check what happens around home. They
 * cover a push becoming notification 2 whose tap opens an album, and the back key's exit dialog
 * with its like upload and cache clearing. They also cover the prompt to uninstall an older
 * package, the start-up user report and the crash handler. Each test first sets the device id to
 * dev8, and the helpers read results back from the shadow notification manager, the latest dialog
 * and the shares and album.home replies of AppDriver.SERVER. Anything asynchronous is polled with
 * AppDriver.idleUntil, mostly for up to 5000 ms.
 */
package com.norrono.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elvetec.girl.R;
import com.norrono.girl.activites.ImageDetailsActivity;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.bean.FavourInfo;
import com.norrono.girl.database.FavourDao;
import com.norrono.girl.service.NotificationService;
import com.norrono.girl.util.HttpRequest;
import com.norrono.library.util.FileUtils;
import com.norrono.library.util.SharePreUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Push notice, exit, old version removal, user report and crash log, with their rules. */
@RunWith(RobolectricTestRunner.class)
public class NoticeExitReportTest {
	/**
	 * The application context every test uses for preferences, the push agent, the package manager
	 * and the notification manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	@Before
	public void device() {
		// Runs before each test; reported() only counts shares whose deviceid is dev8, so the two
		// values have to stay equal.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev8");
	}

	@Test
	public void pushNoticeOpensItsAlbumAndBackReturnsHome() {
		AppDriver.start(AppDriver.launchIntent());
		// The message body is an empty JSON object with no album id, yet the test expects
		// notification 2 to point at album 117.
		PushAgent.getInstance(app).deliver(new UMessage(null, null, "{}"));
		Intent tap = notice();
		assertEquals("117", tap.getStringExtra("albumId"));
		// Home is built from the notification's tap intent and is expected to start the viewer at
		// once; that started intent is handed to a real ImageDetailsActivity.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, tap).setup();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, open).setup().get();
		assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(viewer.getWindow().getDecorView()).contains("樱花季节"), 5000));
		// Opening the pushed album stores channel 3 under ZAN_CHANNEL_TAG / ZAN_CHANNEL_KEY.
		assertEquals("3", SharePreUtil.getString(app, "ZAN_CHANNEL_TAG", "ZAN_CHANNEL_KEY"));
		// Home goes to the background as it would while the viewer covers it, so the back press
		// and the result arrive in their real order.
		home.pause().stop();
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
		// The two controllers do not pass results to each other, so the viewer's result code and
		// intent are given to home by hand before home returns to the front.
		shadowOf(home.get()).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		home.restart().start().resume();
		// Back from a pushed album must land on home without home starting the viewer again or
		// closing.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		assertFalse(home.get().isFinishing());
	}

	@Test
	public void backKeyOpensExitDialogWithBannerCancelStaysOkClosesAndClearsCache() throws Exception {
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		// 101 * 1024 * 1024 = 105,906,176 bytes, over 100 MiB, in Glide's photo cache directory;
		// setLength only extends the file, and confirming exit is expected to delete it.
		File big = new File(Glide.getPhotoCacheDir(main), "big");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(101L * 1024 * 1024);
		}
		Dialog dialog = back(main);
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.sureExit)));
		assertTrue(((ViewGroup) dialog.findViewById(R.id.dialog_ad)).getChildCount() > 0);
		// ne_b closes only the dialog and leaves home open.
		dialog.findViewById(R.id.ne_b).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		// A second back press opens a new dialog, and its re_b button finishes home.
		back(main).findViewById(R.id.re_b).performClick();
		assertTrue(main.isFinishing());
		// The deletion runs in the background, hence the wait for the file to disappear.
		assertTrue(AppDriver.idleUntil(() -> !big.exists(), 5000));
	}

	@Test
	public void oldVersionIsOfferedForUninstall() {
		PackageInfo old = new PackageInfo();
		// Registering a package under the unInstallPackageName string before start is what makes
		// home show the checkOldVersion alert.
		old.packageName = app.getString(R.string.unInstallPackageName);
		shadowOf(app.getPackageManager()).installPackage(old);
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.checkOldVersion)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is never true, so this only lets queued work run for 100 ms before the
		// started intent is read.
		AppDriver.idleUntil(() -> false, 100);
		Intent delete = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + old.packageName, delete.getData().toString());
	}

	@Test
	public void userReportOfALaterStartReachesTheShareServer() {
		// FIRST_KEY true marks a later start; with a non-empty user id, a share with userid
		// u-later and deviceid dev8 must reach the server.
		SharePreUtil.saveBoolean(app, true, "FIRST_KEY");
		SharePreUtil.saveString(app, "user_id", "user_id", "u-later");
		AppDriver.start(AppDriver.launchIntent());
		assertTrue(AppDriver.idleUntil(() -> reported("u-later"), 5000));
	}

	@Test
	public void crashAfterHomeLeavesACrashFileAndHandsOn() {
		// The process-wide handler is replaced by a recorder and restored in finally, so a failed
		// assertion cannot leave the recorder in place.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			AppDriver.start(AppDriver.launchIntent());
			RuntimeException boom = new RuntimeException("boom");
			// Calls whichever handler is default after start: it must write one crash file and
			// pass the same throwable on to the recorder it replaced.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(Arrays.asList(boom), handedOn);
			assertEquals(1, new File(new FileUtils().getCrashPath()).list().length);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Likes (0) are sent and marked sent (1), unlikes (-1) sent and deleted, sent ones (1) not again. */
	@Test
	public void exitDialogSendsLikesOnce() throws Exception {
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		FavourDao dao = new FavourDao(main);
		// One row per state: 101 liked but unsent (0), 102 unliked (-1), 103 already sent (1).
		dao.addFavourPicUrl(new FavourInfo("101", 0));
		dao.addFavourPicUrl(new FavourInfo("102", -1));
		dao.addFavourPicUrl(new FavourInfo("103", 1));
		Map<String, Integer> was = zans();
		back(main).findViewById(R.id.ne_b).performClick();
		Map<String, Integer> now = zans();
		// Counts are compared as differences from the earlier read, so the server's absolute
		// numbers don't matter: 101 +1, 102 -1, 103 unchanged.
		assertEquals(Arrays.asList(1, -1, 0), Arrays.asList(now.get("101") - was.get("101"),
				now.get("102") - was.get("102"), now.get("103") - was.get("103")));
		// Afterwards no row is left in state 0 or -1: 101 moved to 1, 102 is gone, and state 1
		// lists 101 then 103.
		assertEquals(0, dao.getFavourData(0).length);
		assertEquals(0, dao.getFavourData(-1).length);
		assertEquals(Arrays.asList("101", "103"), Arrays.asList(dao.getFavourData(1)));
		// Opening the dialog again must send nothing more.
		back(main);
		assertEquals(now, zans());
	}

	/** A notice opens its album in MainActivity; the cover only when media and image are both given. */
	@Test
	public void noticeIntentCarriesTheAlbum() {
		AppDriver.start(AppDriver.launchIntent());
		NotificationService service = NotificationService.instance(app);
		// getRequestData posts notification 2 first; notice() waits for it, so the later call
		// reads notification 2 again after sendNotificationInfo.
		service.getRequestData();
		notice();
		// The map has no image key, so coverUrl must stay null although media is set; item_num is
		// an Integer and must come out as the string "6".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "T");
		map.put("album_id", "120");
		map.put("item_num", 6);
		map.put("media", "http://m/");
		map.put("CHANNELID", "4");
		service.sendNotificationInfo(map);
		Intent tap = notice();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		Bundle b = tap.getExtras();
		assertEquals(Arrays.asList("120", "6", "4", "http://m/", null, true), Arrays.asList(b.getString("albumId"),
				b.getString("itemNum"), b.getString("CHANNELID"), b.getString("media"), b.getString("coverUrl"),
				b.getBoolean("isNotifity")));
	}

	@Test
	public void noUninstallPromptWithoutTheOldPackage() {
		// Without the old package home shows no alert and starts no other screen.
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** No report on the first start, nor on a later one without a user id. */
	@Test
	public void userReportNeedsALaterStartAndAUserId() {
		// First start: FIRST_KEY is not set yet, so u-first must not be reported, and FIRST_KEY is
		// true afterwards.
		SharePreUtil.saveString(app, "user_id", "user_id", "u-first");
		AppDriver.start(AppDriver.launchIntent());
		SharePreUtil.saveString(app, "user_id", "user_id", "");
		AppDriver.start(AppDriver.launchIntent());
		// Lets pending requests finish, so the negative checks below cannot pass merely because a
		// report had not arrived yet.
		AppDriver.settle();
		assertTrue(SharePreUtil.getBoolean(app, "FIRST_KEY"));
		assertFalse(reported("u-first"));
		assertFalse(reported(""));
	}

	/** The tap intent of notification 2, once posted. */
	private Intent notice() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 5000 ms for notification id 2, then returns the Intent stored in its content
		// PendingIntent, the one a tap would send.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(nm).getNotification(2) != null, 5000));
		Notification n = shadowOf(nm).getNotification(2);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static Dialog back(MainActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog that the back key opened is the latest one recorded, and it must be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static boolean reported(String userId) {
		for (Map<String, String> share : AppDriver.SERVER.shares()) {
			if (share.get("userid").equals(userId) && share.get("deviceid").equals("dev8")) {
				return true;
			}
		}
		return false;
	}

	/** The like counts of channel 1's albums, as album.home gives them. */
	private static Map<String, Integer> zans() throws Exception {
		// Earlier uploads finish first, so the counts include them.
		AppDriver.settle();
		AtomicReference<String> reply = new AtomicReference<String>();
		// The handler runs on the main looper and stores the reply text from msg.obj; the wait
		// below polls for it.
		HttpRequest.requestHomeData("album.home", 1, "", "1", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply.set(msg.obj.toString());
			}
		});
		assertTrue(AppDriver.idleUntil(() -> reply.get() != null, 5000));
		// Each entry of data.list gives an album id and its zan count, collected here by id.
		JSONArray list = new JSONObject(reply.get()).getJSONObject("data").getJSONArray("list");
		Map<String, Integer> zans = new HashMap<String, Integer>();
		for (int i = 0; i < list.length(); i++) {
			zans.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i).getInt("zan"));
		}
		return zans;
	}
}

package com.norrono.girl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.StartActivity;
import com.norrono.girl.database.DbHelp;
import com.norrono.girl.database.MainContentDao;
import com.norrono.girl.service.NotificationService;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.BaiduAdvertis;
import com.norrono.girl.util.GdtAdvertis;
import com.norrono.girl.util.ImageLoader;
import com.norrono.girl.util.MyToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ApiServer;

/** Drives the app as a user would: the server stand-in, the launcher intent, the looper. */
public final class AppDriver {
	public static final ApiServer SERVER = ApiServer.startShared();

	private AppDriver() {
	}

	/** As a @Rule: each test starts as in a new process (freshProcess) and ends settled (settle). */
	public static TestRule freshProcessEachTest() {
		return new ExternalResource() {
			protected void before() {
				freshProcess();
			}

			protected void after() {
				settle();
			}
		};
	}

	/**
	 * As a new process (Robolectric gives each test a new app and folders): the singletons the app
	 * makes later (database helper, notice service, Glide and its disk cache, ...) are made again for
	 * this test's app; ad settings as at start; the server answers as data.json says (likes included).
	 */
	public static void freshProcess() {
		forget(DbHelp.class, "dbhelp");
		forget(MainContentDao.class, "dbHelp");
		forget(NotificationService.class, "service");
		forget(Glide.class, "glide");
		forget(DiskLruCacheWrapper.class, "wrapper");
		forget(ImageLoader.class, "instance");
		forget(MyToast.class, "toast");
		forget(AdvertisUtil.class, "mAlbumBanner", "mClickScreen", "mBanner", "mScreen", "mStream");
		forget(GdtAdvertis.class, "bv", "iad", "downIad", "nativeAD", "nativeAdList", "albumBv");
		forget(BaiduAdvertis.class, "BaiduinterAd", "downInterAd");
		AdvertisUtil.setmType(AdvertisUtil.TYPE_BAIDU);
		BaiduAdvertis.setNrAdList(new ArrayList<NativeResponse>());
		SERVER.reset();
	}

	private static void forget(Class<?> type, String... statics) {
		try {
			for (String name : statics) {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the requests started so far, and those their replies start, are answered (and shown). */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			Assert.assertTrue("requests still running", idleUntil(done::get, 10000));
			idleUntil(() -> false, 50);
		}
	}

	/** Runs the main looper until done answers true; false after timeoutMs. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The launcher intent of the package, as the home screen sends it. */
	public static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Starts the splash with the given intent and follows it to the home screen. */
	public static MainActivity start(Intent intent) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Follows the activity that the given one started last. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The texts of the shown TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}

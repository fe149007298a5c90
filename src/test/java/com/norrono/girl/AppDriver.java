package com.norrono.girl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.StartActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ApiServer;

/** Drives the app as a user would: the server stand-in, the launcher intent, the looper. */
public final class AppDriver {
	public static final ApiServer SERVER = ApiServer.startShared();

	private AppDriver() {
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

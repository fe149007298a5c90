package com.norrono.girl;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.elvetec.girl.R;
import com.norrono.girl.activites.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): launches the app as the home screen does, against the server
 * stand-in, prints what the home screen shows and saves a screenshot to target/start-screen.png.
 * Not part of the normal test run (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + AppDriver.SERVER.getApiUrl());
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
		AppDriver.idleUntil(() -> tabs.getChildCount() > 0
				&& main.findViewById(R.id.layout_noResult).getVisibility() != View.VISIBLE, 5000);
		AppDriver.idleUntil(() -> false, 1500);
		System.out.println("screen: " + main.getClass().getName());
		System.out.println("tabs: " + AppDriver.texts(tabs));
		System.out.println("shown: " + AppDriver.texts(main.getWindow().getDecorView()));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
		}
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}

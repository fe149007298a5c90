/*
 * Opens the app with the launcher intent, which must target StartActivity, and lets AppDriver
 * carry it through to MainActivity. The test then waits up to 5 s for the channel strip to hold
 * exactly four tabs, whose texts must equal the server's channel list in order. After that the
 * no-result layout must be GONE. The rule gives the test fresh process state.
 */
package com.norrono.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvetec.girl.R;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.StartActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	@Test
	public void launcherOpensHomeWithTheServersChannels() {
		Intent launch = AppDriver.launchIntent();
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = AppDriver.start(launch);
		final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
		assertTrue(AppDriver.idleUntil(() -> tabs.getChildCount() == 4, 5000));
		// the channels of stubs/server/data.json
		assertEquals(Arrays.asList("清新", "时尚", "旅行", "萌宠"), AppDriver.texts(tabs));
		assertEquals(View.GONE, main.findViewById(R.id.layout_noResult).getVisibility());
	}
}

/*
 * Robolectric tests of the settings screen, the feedback and about screens it opens, and the
 * update check run at home and from settings. settings() starts home and waits for AdvertisUtil's
 * banner slot, which is set from the update reply, before opening SettingActivity. Update tests
 * set the newest version or an error on AppDriver.SERVER. An unsigned download is expected to
 * start no install, so signed() gives girl.apk the installed app's package name and signature.
 * Results are read from toasts, the latest showing dialog, notification 1 and intents started from
 * the application.
 */
package com.norrono.girl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.elvetec.girl.R;
import com.norrono.girl.activites.AboutActivity;
import com.norrono.girl.activites.FeedBackActivity;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.SettingActivity;
import com.norrono.girl.util.AdvertisUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, about and the app update, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateFeedbackTest {

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	@Test
	public void settingsShowVersionClearCacheAndOpenTheirScreens() {
		SettingActivity settings = settings();
		// The version shown must read V1.0.
		assertTrue(AppDriver.texts(settings.getWindow().getDecorView()).containsAll(Arrays.asList("V1.0", "清除缓存")));
		File cache = Glide.getPhotoCacheDir(settings);
		AppDriver.idleUntil(() -> false, 2000); // home's covers loaded
		// cached() counts only names ending in .0; at least one cover must be there before
		// clearing.
		assertTrue(cached(cache) > 0);
		settings.findViewById(R.id.id_clearCache).performClick();
		// Clearing runs in the background; the toast marks its end, after which no .0 file
		// remains.
		assertTrue(AppDriver.idleUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, cached(cache));
		settings.findViewById(R.id.tvset2).performClick();
		// The share item starts a chooser; the ACTION_SEND intent with the share_content text is
		// inside its EXTRA_INTENT.
		Intent share = (Intent) next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(settings.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
		settings.findViewById(R.id.tvset3).performClick();
		assertEquals(FeedBackActivity.class.getName(), next(settings).getComponent().getClassName());
		settings.findViewById(R.id.tvset4).performClick();
		assertEquals(AboutActivity.class.getName(), next(settings).getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentWithTheContactAndCloses() {
		FeedBackActivity feedback = feedback();
		type(feedback, R.id.id_feedbackEdit, "图片很好看，希望多更新一些");
		type(feedback, R.id.id_contactEdit, "qq 12345");
		feedback.findViewById(R.id.commit).performClick();
		// Sending is asynchronous; the screen closes after success, and the server's newest
		// comment holds both fields.
		assertTrue(AppDriver.idleUntil(feedback::isFinishing, 5000));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> comments = AppDriver.SERVER.comments();
		assertEquals("qq 12345", comments.get(comments.size() - 1).get("contact"));
		assertEquals("图片很好看，希望多更新一些", comments.get(comments.size() - 1).get("content"));
	}

	@Test
	public void aboutShowsNameAndVersionAndBackCloses() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tvset4).performClick();
		AboutActivity about = AppDriver.follow(settings, AboutActivity.class);
		// The about screen's texts, in layout order, are exactly these four.
		assertEquals(Arrays.asList("返回", "关于", "美图相册", "V1.0"), AppDriver.texts(about.getWindow().getDecorView()));
		about.findViewById(R.id.id_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateAtHomeDownloadsTheApkAndStartsItsInstall() throws Exception {
		// Version 2 with 0 as the last argument: the reply waits for the user in a dialog.
		AppDriver.SERVER.setNewestVersion(2, "2.0", 0);
		File downloaded = new File(Environment.getExternalStorageDirectory(), "girl.apk");
		AppDriver.start(AppDriver.launchIntent());
		assertTrue(AppDriver.idleUntil(() -> showing() != null, 5000));
		// a file that is not this app signed as installed is not installed
		((AlertDialog) showing()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download is done once girl.apk reaches 16 bytes.
		assertTrue(AppDriver.idleUntil(() -> downloaded.length() == 16, 5000));
		AppDriver.idleUntil(() -> false, 300);
		// Not yet signed, so the finished download starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		signed();
		// After signing, a new start asks again, and confirming now ends in an install.
		AppDriver.start(AppDriver.launchIntent());
		assertTrue(AppDriver.idleUntil(() -> showing() != null, 5000));
		assertTrue(AppDriver.texts(showing().getWindow().getDecorView()).contains("发现新版本，是否更新？"));
		((AlertDialog) showing()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = install();
		// The install opens girl.apk in external storage as an Android package archive; its bytes
		// must equal the server's media file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "girl.apk"), apk);
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/girl.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// Notification 1 has the title 正在下载 while downloading.
		assertEquals("正在下载", loading().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void updateReplyBranchesInSettings() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tvset1).performClick(); // none
		assertTrue(AppDriver.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// No newer version: a toast and no dialog.
		assertNull(showing());
		AppDriver.SERVER.setNewestVersion(2, "2.0", 0); // dialog; cancel only closes it
		settings.findViewById(R.id.tvset1).performClick();
		assertTrue(AppDriver.idleUntil(() -> showing() != null, 5000));
		((AlertDialog) showing()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Half a second shows that cancel started neither a download notification nor an install.
		AppDriver.idleUntil(() -> false, 500);
		assertNull(showing());
		assertNull(loading());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppDriver.SERVER.setNewestVersion(2, "2.0", 1); // download at once
		// Signed before the check, so the immediate download ends in an install.
		signed();
		settings.findViewById(R.id.tvset1).performClick();
		assertNotNull(install());
		assertNotNull(loading());
		assertNull(showing());
		// An error reply to mobi.checkupdate gives the 检查更新失败 toast.
		AppDriver.SERVER.setError("mobi.checkupdate", "busy");
		settings.findViewById(R.id.tvset1).performClick();
		assertTrue(AppDriver.idleUntil(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void updateReplyBranchesAtHome() {
		settings(); // none: no dialog, the ad slots set from the reply
		assertNull(showing());
		// Each ad slot takes its id from the reply, such as banner-1.
		assertEquals(Arrays.asList("banner-1", "stream-1", "screen-1", "click-1"), Arrays.asList(AdvertisUtil.getmBanner().getId(),
				AdvertisUtil.getmStream().getId(), AdvertisUtil.getmScreen().getId(), AdvertisUtil.getmClickScreen().getId()));
		AppDriver.SERVER.setNewestVersion(2, "2.0", 1); // download at once
		signed();
		AppDriver.start(AppDriver.launchIntent());
		assertNotNull(install());
		assertNotNull(loading());
		assertNull(showing());
		AppDriver.SERVER.setError("mobi.checkupdate", "busy"); // nothing shown, the slots stay
		// The banner is cleared before the failing start; it stays null, so an error reply fills
		// no slot and shows no dialog.
		AdvertisUtil.setmBanner(null);
		AppDriver.start(AppDriver.launchIntent());
		AppDriver.idleUntil(() -> false, 1500);
		assertNull(showing());
		assertNull(AdvertisUtil.getmBanner());
	}

	@Test
	public void feedbackChecksAndServerError() {
		FeedBackActivity feedback = feedback();
		int sent = AppDriver.SERVER.comments().size();
		feedback.findViewById(R.id.commit).performClick();
		// Empty feedback is rejected with a toast and sends nothing.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.id_feedbackEdit, "123456789");
		feedback.findViewById(R.id.commit).performClick();
		// Nine characters are rejected; ten is the shortest length accepted.
		assertEquals("反馈内容至少十个字", ShadowToast.getTextOfLatestToast());
		AppDriver.SERVER.setError("comment.comment", "服务器繁忙");
		type(feedback, R.id.id_feedbackEdit, "1234567890");
		feedback.findViewById(R.id.commit).performClick();
		// The server's own error message is toasted, the screen stays open and no comment is
		// recorded.
		assertTrue(AppDriver.idleUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(feedback.isFinishing());
		assertEquals(sent, AppDriver.SERVER.comments().size());
	}

	/** The downloaded girl.apk reads as this app with the installed app's signature. */
	private static void signed() {
		Context app = RuntimeEnvironment.getApplication();
		// One signature goes both to the installed package and to the archive info of girl.apk,
		// along with this app's package name, so the two compare equal.
		Signature[] key = { new Signature("a1b2c3") };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
		PackageInfo apk = new PackageInfo();
		apk.packageName = app.getPackageName();
		apk.signatures = key;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(
				new File(Environment.getExternalStorageDirectory(), "girl.apk").getAbsolutePath(), apk);
	}

	/** Home, its update check answered, then its settings button. */
	private static SettingActivity settings() {
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		// Waiting for the banner slot means home's update check has been answered before settings
		// open.
		assertTrue(AppDriver.idleUntil(() -> AdvertisUtil.getmBanner() != null, 5000));
		main.findViewById(R.id.tv_setting).performClick();
		return AppDriver.follow(main, SettingActivity.class);
	}

	private static FeedBackActivity feedback() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tvset3).performClick();
		return AppDriver.follow(settings, FeedBackActivity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Dialog showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts; a dismissed latest dialog reads as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static int cached(File dir) {
		String[] names = dir.list();
		// A missing directory lists as null and counts 0.
		return names == null ? 0 : (int) Arrays.stream(names).filter(n -> n.endsWith(".0")).count();
	}

	/** The install intent the download ends in (other started screens skipped). */
	private static Intent install() {
		final Intent[] found = new Intent[1];
		AppDriver.idleUntil(() -> {
			// Drains the intents the application started, dropping each one that is not
			// ACTION_VIEW, until a VIEW intent turns up or none are left; polled up to 5000 ms, it
			// returns null if none is found.
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				found[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	/** The "loading" notification (id 1) of the download. */
	private static Notification loading() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with id 1 has been posted.
		return shadowOf(manager).getNotification(1);
	}
}
